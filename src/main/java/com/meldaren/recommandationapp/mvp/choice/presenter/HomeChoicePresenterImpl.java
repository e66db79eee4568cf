/*
 * Builds the main home list from operation cards and large-image feed items, first from stored
 * copies and then from paged network queries, in the same order as the category presenter.
 * Differences from it: cards from index 3 onward get a contentType from showWay, and a pull-down
 * batch is inserted at the front without clearing earlier items. addObserver also listens for
 * favorite changes, which update matching items in place, and for three broadcast actions, which
 * empty the list and trigger a pull-refresh. A failed query reports -1 to the view.
 */
package com.meldaren.recommandationapp.mvp.choice.presenter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import com.meldaren.recommandationapp.app.JianjianObserableCenter;
import com.meldaren.recommandationapp.app.JianjianObservable;
import com.meldaren.recommandationapp.app.JianjianObserver;
import com.meldaren.recommandationapp.controller.FusionBus;
import com.meldaren.recommandationapp.controller.FusionCallBack;
import com.meldaren.recommandationapp.controller.FusionMessage;
import com.meldaren.recommandationapp.data.SearchCategory;
import com.meldaren.recommandationapp.http.impl.NetTaskMessage;
import com.meldaren.recommandationapp.model.Recommendation;
import com.meldaren.recommandationapp.mvp.choice.model.ChoiceItem;
import com.meldaren.recommandationapp.mvp.choice.model.ChoiceOperationItem;
import com.meldaren.recommandationapp.mvp.choice.view.IFragmentView;
import com.meldaren.recommandationapp.persistent.AppPrefs;
import com.meldaren.recommandationapp.service.homepage.WordMouthMessage2;
import com.meldaren.recommandationapp.ui.JianjianApplication;
import com.meldaren.recommandationapp.ui.webview.StringUtils;

import java.util.ArrayList;
import java.util.Observable;

/**
 * 功能描述： 首页列表数据 精选及好物转手
 */
public class HomeChoicePresenterImpl implements IHomeChoicePresenter {
    private ArrayList<ChoiceItem> mListRec = new ArrayList<ChoiceItem>();
    /**
     * Accumulated list the view reads. Batches are added at the front on pull-down and at the end
     * otherwise; only the broadcast receiver clears it.
     */
    private ArrayList<ChoiceItem> mListRecWithPopItem = new ArrayList<ChoiceItem>();
    private IFragmentView mFragmentView;
    private SearchCategory mCatagory; // 对应的主题实例
    /**
     * Paging markers from the last successful response, sent only on non-pull-down queries.
     */
    private String stamp;
    private String opStamp;

    public HomeChoicePresenterImpl(IFragmentView mFragmentView, SearchCategory category) {
        this.mFragmentView = mFragmentView;
        this.mCatagory = category;
    }

    /**
     * Reads the cached lists for the category's tagId, fills them as an appended batch if either
     * is non-empty, then always asks the view to pull-refresh; mCatagory must be non-null.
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
        // Only the batch list is cleared; the accumulated list keeps its items, so a pull-down
        // batch stacks in front of them.
        mListRec.clear();
        // 插入前三个运营位的数据
        try {
            // The first three cards lead the batch. A null or short list throws and the exception
            // is swallowed, ending the block early.
            mListRec.add(operatorDatas.get(0));
            mListRec.add(operatorDatas.get(1));
            mListRec.add(operatorDatas.get(2));
        } catch (Exception e) {

        }
        // 1.插入包含大图的数据
        int orgCount = data == null ? 0 : data.size();
        for (int i = 0; i < orgCount; i++) {
            // Keeps only feed items with a non-empty largeEntityImage, setting contentType 3 on
            // each.
            if (!TextUtils.isEmpty(data.get(i).largeEntityImage)) {
                data.get(i).contentType = 3;
                mListRec.add(data.get(i));
            }
        }
        // 2.插入其余运营位的数据
        try {
            for (int i = 3, size = operatorDatas.size(); i < size; i++) {
                // Cards from index 3 onward: showWay 0 gives contentType 1, and any other value
                // gives 2. For example, card3 with showWay 1 becomes type 2.
                if (operatorDatas.get(i).showWay == 0) {
                    operatorDatas.get(i).contentType = 1;
                } else {
                    operatorDatas.get(i).contentType = 2;
                }
                mListRec.add(operatorDatas.get(i));
            }
        } catch (Exception e) {
        }

        // 3.整合两部分数据
        if (isPullDown) {
            // Pull-down inserts the batch at index 0; loading more appends it.
            mListRecWithPopItem.addAll(0, mListRec);
        } else {
            mListRecWithPopItem.addAll(mListRec);
        }
        // 刷新页面
        refreshData(mListRec.size(), isPullDown);
    }

    /**
     * Registers the favorite observer for type 9 and a receiver for three actions. Call
     * deleteObserver once for each addObserver, since Android throws when unregistering a receiver
     * that is not registered.
     */
    @Override
    public void addObserver() {
        // 点赞逻辑处理
        JianjianObserableCenter.getInstance().addObserver(observer, 9);
        // 新消息提醒
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.bralenex.force_refresh");
        filter.addAction("com.bralenex.login.success");
        filter.addAction("com.bralenex.logout");
        mFragmentView.getContext().registerReceiver(newMessageReceiver, filter);
    }

    @Override
    public void deleteObserver() {
        mFragmentView.getContext().unregisterReceiver(newMessageReceiver);
        JianjianObserableCenter.getInstance().deleteObserver(observer);
    }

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
        // Pull-down requests carry no paging markers; load-more sends them only if non-empty.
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
                // Markers are replaced after every success, pull-downs included.
                opStamp = ((WordMouthMessage2) message).getOpStamp();
            }

            // On failure the view gets -1 as the update count, and the list and markers stay
            // unchanged.
            @Override
            public void onFailed(FusionMessage message) {
                super.onFailed(message);
                mFragmentView.fillListView(-1, false);
            }
        });
        FusionBus.getInstance(mFragmentView.getContext()).sendMessage(entityMessage);
    }

    @Override
    public void click() {

    }

    @Override
    public void refreshData(final int dataUpdate, final boolean insertTop) {
        // Passes insertTop through, so the view knows whether the batch went to the front.
        mFragmentView.fillListView(dataUpdate, insertTop);
    }

    /**
     * 注释：监听点赞被修改的消息
     */
    private JianjianObserver observer = new JianjianObserver() {
        @Override
        public void update(Observable observable, Object data) {
            // Only type 9 events are handled. data is read as an Intent carrying contentId and
            // favorite/add extras, with 0 and false as defaults.
            if (((JianjianObservable) observable).getObservableType() == 9) {
                long id = ((Intent) data).getLongExtra("contentId", 0l);
                boolean isFavorite = ((Intent) data).getBooleanExtra("favorite/add", false);
                if (mListRecWithPopItem != null) {
                    for (int i = 0; i < mListRecWithPopItem.size(); i++) {
                        Recommendation r = (Recommendation) mListRecWithPopItem.get(i);
                        // Items whose entity is null are skipped.
                        if (r.entity != null) {
                            if (id == r.getContentId()) {
                                r.favorite = isFavorite;
                                // Adding a favorite raises the count by one. Removing lowers it
                                // but not below zero, so 0 stays 0. Each matching item triggers a
                                // redraw with count 0.
                                if (isFavorite)
                                    r.favoriteCount++;
                                else {
                                    r.favoriteCount--;
                                    if (r.favoriteCount < 0)
                                        r.favoriteCount = 0;
                                }
                                refreshData(0, false);
                            }
                        }
                    }
                }
            }
        }
    };

    @Override
    public ArrayList<ChoiceItem> getDatas() {
        return mListRecWithPopItem;
    }

    private BroadcastReceiver newMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Any of the three registered actions empties the list and asks the view to
            // pull-refresh; a logout also calls showNewMessage(0, 0) first.
            if (intent != null) {
                String action = intent.getAction();
                if (StringUtils.isStringEqual("com.bralenex.logout", action)) {
                    mFragmentView.showNewMessage(0, 0);
                }
                // Clearing first means the pull-down batch that follows, inserted at index 0,
                // becomes the whole list.
                mListRecWithPopItem.clear();
                mFragmentView.doPullrefresh();
            }
        }
    };

    @Override
    public SearchCategory getChannelInfo() {
        return mCatagory;
    }

}
