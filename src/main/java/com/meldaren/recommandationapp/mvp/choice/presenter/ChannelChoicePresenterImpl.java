/*
 * Builds the item list for one category page by merging operation cards with the feed items that
 * carry a large image. It draws first on locally stored copies and then on network queries.
 * startLoadData fills the list from storage when anything is stored, then asks the view to
 * pull-refresh. Each network response goes through fillRecData, which rebuilds the newest batch in
 * mListRec and merges it into mListRecWithPopItem, the list the view reads through getDatas. The
 * stamp and opStamp values kept from a response go out on the next query that is not a pull-down.
 */
package com.meldaren.recommandationapp.mvp.choice.presenter;

import android.text.TextUtils;

import com.meldaren.recommandationapp.controller.FusionBus;
import com.meldaren.recommandationapp.controller.FusionCallBack;
import com.meldaren.recommandationapp.controller.FusionMessage;
import com.meldaren.recommandationapp.data.SearchCategory;
import com.meldaren.recommandationapp.http.impl.NetTaskMessage;
import com.meldaren.recommandationapp.mvp.choice.model.ChoiceItem;
import com.meldaren.recommandationapp.mvp.choice.model.ChoiceOperationItem;
import com.meldaren.recommandationapp.mvp.choice.view.IFragmentView;
import com.meldaren.recommandationapp.persistent.AppPrefs;
import com.meldaren.recommandationapp.service.homepage.WordMouthMessage2;
import com.meldaren.recommandationapp.ui.JianjianApplication;

import java.util.ArrayList;

/**
 * 功能描述： 任何主题下的首页列表
 */
public class ChannelChoicePresenterImpl implements IHomeChoicePresenter {
    /**
     * Holds only the batch built by the latest fillRecData call. It is cleared at the start of
     * each call, and its size is the count that refreshData passes on.
     */
    private ArrayList<ChoiceItem> mListRec = new ArrayList<ChoiceItem>();
    /**
     * Accumulated list handed to the view. Pull-down batches replace its contents; other batches
     * are appended at the end.
     */
    private ArrayList<ChoiceItem> mListRecWithPopItem = new ArrayList<ChoiceItem>();
    private IFragmentView mFragmentView;
    private SearchCategory mCatagory; // 对应的主题实例
    /**
     * Paging markers taken from the last successful response. They are sent only on queries that
     * are not pull-downs, and every success overwrites them, pull-downs included.
     */
    private String stamp;
    private String opStamp;

    public ChannelChoicePresenterImpl(IFragmentView mFragmentView, SearchCategory category) {
        this.mFragmentView = mFragmentView;
        this.mCatagory = category;
    }

    /**
     * Reads the cached feed and operation lists for the category's tagId. It fills the list only
     * when at least one of them is non-empty, as a non-pull-down batch, and then always asks the
     * view to pull-refresh. Unlike startQuery, it does not check mCatagory for null.
     */
    @Override
    public void startLoadData() {
        // 首先取本地存储的数据
        ArrayList<ChoiceItem> tempFeedList = (ArrayList) WordMouthMessage2
                .getLocalParseNetTaskResponseFeedList(mFragmentView.getContext(), mCatagory.tagId);
        ArrayList<ChoiceOperationItem> tempOperatorList = (ArrayList) WordMouthMessage2
                .getLocalParseNetTaskResponseOperatorList(mFragmentView.getContext(), mCatagory.tagId);
        if ((tempFeedList != null && tempFeedList.size() > 0)
                || (tempOperatorList != null && tempOperatorList.size() > 0)) {
            fillRecData(false, tempFeedList, tempOperatorList);
        }
        mFragmentView.doPullrefresh(); // 拉取最新数据
    }

    /**
     * 填充数据
     * 
     * @param isPullDown 是否是下拉刷新
     * @param data 好物转手数据
     * @param operatorDatas 运营推荐数据
     */
    private void fillRecData(boolean isPullDown, ArrayList<ChoiceItem> data,
            ArrayList<ChoiceOperationItem> operatorDatas) {
        mListRec.clear();
        // Emptying the accumulated list on pull-down makes the new batch replace everything; the
        // addAll at index 0 further down then inserts into an empty list.
        if (isPullDown) { // 下拉刷新时清空已有数据
            mListRecWithPopItem.clear();
        }
        // 插入前三个运营位的数据
        try {
            // The first three operation cards lead the batch. A null or short card list throws
            // here and the exception is swallowed, so with two cards both are added and the third
            // lookup ends the block.
            mListRec.add(operatorDatas.get(0));
            mListRec.add(operatorDatas.get(1));
            mListRec.add(operatorDatas.get(2));
        } catch (Exception e) {

        }
        // 1.插入包含大图的数据
        int orgCount = data == null ? 0 : data.size();
        for (int i = 0; i < orgCount; i++) {
            // Only feed items with a non-empty largeEntityImage are kept. Each kept item gets
            // contentType 3 set on the same object the caller passed in.
            if (!TextUtils.isEmpty(data.get(i).largeEntityImage)) {
                data.get(i).contentType = 3;
                mListRec.add(data.get(i));
            }
        }
        // 2.插入其余运营位的数据
        try {
            // Adds the cards from index 3 onward; with three or fewer cards the loop never runs.
            // Example: five cards plus feed items A (large image) and B (none) give card0, card1,
            // card2, A, card3, card4.
            for (int i = 3, size = operatorDatas.size(); i < size; i++) {
                mListRec.add(operatorDatas.get(i));
            }
        } catch (Exception e) {
        }

        // 3.整合两部分数据
        if (isPullDown) {
            // Pull-down inserts the batch at the front; loading more appends it.
            mListRecWithPopItem.addAll(0, mListRec);
        } else {
            mListRecWithPopItem.addAll(mListRec);
        }
        // 刷新页面
        refreshData(mListRec.size(), isPullDown);
    }

    /**
     * No observers are registered for category pages, so deleteObserver has nothing to remove
     * either.
     */
    @Override
    public void addObserver() {

    }

    @Override
    public void deleteObserver() {

    }

    /**
     * Sends a GET for 30 items with the session token and, when a category is set, its tagId. The
     * callback fills the list and then stores the paging markers from the response.
     */
    @Override
    public void startQuery(final boolean isPullDown) {
        WordMouthMessage2 entityMessage = new WordMouthMessage2(NetTaskMessage.HTTP_TYPE.HTTP_TYPE_GET);
        entityMessage.setContext(mFragmentView.getContext());
        entityMessage.setParam("size", 30);
        entityMessage.setParam("token",
                AppPrefs.getInstance(JianjianApplication.getInstance()).getSessionId());
        if (mCatagory != null) {
            entityMessage.setParam("tagId", mCatagory.tagId);
        }
        // Paging markers go out only when loading more and only if non-empty, so a pull-down
        // request carries none.
        if (!isPullDown && !TextUtils.isEmpty(stamp)) {
            entityMessage.setParam("stamp", stamp);
        }
        if (!isPullDown && !TextUtils.isEmpty(opStamp)) {
            entityMessage.setParam("opStamp", opStamp);
        }
        entityMessage.setFusionCallBack(new FusionCallBack() {
            @Override
            public void onFinish(FusionMessage message) {
                super.onFinish(message);
                ArrayList<ChoiceItem> data = (ArrayList<ChoiceItem>) message.getResponseData();
                ArrayList<ChoiceOperationItem> operatorDatas = ((WordMouthMessage2) message)
                        .getOperationCardList();
                fillRecData(isPullDown, data, operatorDatas);

                // 记录分页标记
                stamp = ((WordMouthMessage2) message).getStamp();
                opStamp = ((WordMouthMessage2) message).getOpStamp();
            }

            // On failure the list and paging markers stay unchanged and the view is not told.
            @Override
            public void onFailed(FusionMessage message) {
                super.onFailed(message);
            }
        });
        FusionBus.getInstance(mFragmentView.getContext()).sendMessage(entityMessage);
    }

    @Override
    public void click() {

    }

    /**
     * Passes the batch size to the view but always with insertTop false, whatever flag it is
     * given.
     */
    @Override
    public void refreshData(final int dataUpdate, final boolean insertTop) {
        mFragmentView.fillListView(dataUpdate, false);
    }

    @Override
    public ArrayList<ChoiceItem> getDatas() {
        return mListRecWithPopItem;
    }

    @Override
    public SearchCategory getChannelInfo() {
        return mCatagory;
    }

}
