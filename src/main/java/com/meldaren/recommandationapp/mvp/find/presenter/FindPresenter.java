/*
 * Feeds the community find screen from four sources: banners, the paged find list, recommended
 * users and a topic slot. It pushes data to the view only once every source has reported back.
 * Each query clears its own return flag before sending and sets it again in both onFinish and
 * onFailed, then calls fillData. fillData checks all the flags and, once they are all set, pairs
 * the list into rows of two before handing everything to IFindFragmentView. loadData reads the
 * cached lists first and then starts a full pull-down query.
 */
package com.meldaren.recommandationapp.mvp.find.presenter;

import android.text.TextUtils;

import com.meldaren.recommandationapp.controller.FusionBus;
import com.meldaren.recommandationapp.controller.FusionCallBack;
import com.meldaren.recommandationapp.controller.FusionMessage;
import com.meldaren.recommandationapp.controller.JianjianFusionCallBack;
import com.meldaren.recommandationapp.data.RecommendUserItemData;
import com.meldaren.recommandationapp.http.impl.NetTaskMessage;
import com.meldaren.recommandationapp.mvp.choice.model.ChoiceOperationItem;
import com.meldaren.recommandationapp.mvp.find.model.FindData;
import com.meldaren.recommandationapp.mvp.find.netmessage.HomeFindBannerListMessage;
import com.meldaren.recommandationapp.mvp.find.netmessage.HomeFindListMessage;
import com.meldaren.recommandationapp.mvp.find.view.IFindFragmentView;
import com.meldaren.recommandationapp.persistent.AppPrefs;
import com.meldaren.recommandationapp.service.friends.RecommendUserMessage;
import com.meldaren.recommandationapp.ui.BaseActivity;

import java.util.ArrayList;

public class FindPresenter implements IFindPresenter {
    private BaseActivity mContext;
    IFindFragmentView mFindView;

    /**
     * Flat list accumulated across pages. Every render rebuilds mFindGroupList from it.
     */
    private ArrayList<FindData> mFindList = new ArrayList<>();
    /**
     * Rows of at most two items, rebuilt from mFindList on each render.
     */
    private ArrayList<ArrayList<FindData>> mFindGroupList = new ArrayList<ArrayList<FindData>>();
    private ArrayList<ChoiceOperationItem> mBannerList = new ArrayList<ChoiceOperationItem>();
    private ArrayList<RecommendUserItemData> mRecommendUserList = new ArrayList<>();
    /**
     * Next page to request. It is reset to 1 on pull-down and advanced only after a successful
     * list reply.
     */
    private int mListPage = 1;

    /**
     * Stamp from the latest list reply, sent with the next load-more request. Pull-down clears it,
     * so the first page is requested without a stamp.
     */
    private String mStamp;

    /**
     * Gate flags for fillData. isRecommendUserReturn starts false and only the recommend-user
     * callbacks set it, so nothing reaches the view until that request has answered.
     */
    private boolean isBannerReturn, isListReturn, isRecommendUserReturn;
    /**
     * Starts true and no code clears it, so the topic slot never holds up fillData.
     */
    private boolean isTopicReturn = true;

    public FindPresenter(BaseActivity context, IFindFragmentView view) {
        mContext = context;
        mFindView = view;
    }

    @Override
    public void loadData() {
        loadLocalData();
        startQuery(true);
    }

    /**
     * The recommend-user flag is still false here, so this fillData call does not reach the view.
     * loadData then starts the network queries, which clear the banner and list flags. A
     * successful pull-down reply clears its cached items before the view sees them.
     */
    private void loadLocalData() {
        ArrayList<FindData> temp = HomeFindListMessage.getLocalData();
        ArrayList<ChoiceOperationItem> tempBanner = HomeFindBannerListMessage.getLocalData();
        if (temp != null) {
            mFindList.addAll(temp);
        }
        if (tempBanner != null) {
            mBannerList.addAll(HomeFindBannerListMessage.getLocalData());
        }
        isBannerReturn = true;
        isListReturn = true;
        fillData(true);
    }

    @Override
    public void fillData(boolean isPullDown) {
        // The rows are rebuilt from the whole accumulated mFindList each time. isPullDown tells
        // the view which kind of load this was, and the topic list is passed as null.
        if (isBannerReturn && isListReturn && isTopicReturn && isRecommendUserReturn) {
            arrageFavoriteData();
            mFindView.fillData(isPullDown, mFindGroupList, mBannerList, mRecommendUserList, null);
        }
    }

    @Override
    public void startQuery(boolean isPullDown) {
        // Banners and recommended users are fetched only on pull-down; load-more requests just the
        // next list page.
        if (isPullDown) {
            startQueryBanner();
            startQueryTopic();
            startQueryRecommendUser();
        }
        startQueryFindList(isPullDown);
    }

    public void startQueryBanner() {
        isBannerReturn = false;
        HomeFindBannerListMessage msg = new HomeFindBannerListMessage();
        msg.setFusionCallBack(new FusionCallBack() {
            @Override
            public void onFinish(FusionMessage msg) {
                super.onFinish(msg);
                // Cleared first so that each reply replaces the cached or earlier banners instead
                // of appending to them.
                mBannerList.clear();
                isBannerReturn = true;
                mBannerList.addAll((ArrayList<ChoiceOperationItem>) msg.getResponseData());
                fillData(true);
            }

            @Override
            public void onFailed(FusionMessage msg) {
                super.onFailed(msg);
                // A failure still sets the flag so that the other sources can render, and the
                // earlier banners are kept.
                isBannerReturn = true;
                fillData(true);
            }

        });
        FusionBus.getInstance(mContext).sendMessage(msg);
    }

    public void startQueryRecommendUser() {
        isRecommendUserReturn = false;
        RecommendUserMessage msg = new RecommendUserMessage(NetTaskMessage.HTTP_TYPE.HTTP_TYPE_GET);
        msg.setParam("token", AppPrefs.getInstance(mContext).getSessionId());

        msg.setFusionCallBack(new JianjianFusionCallBack(mContext, false) {

            @Override
            public void onFinish(FusionMessage msg) {
                super.onFinish(msg);
                ArrayList<RecommendUserItemData> lst = (ArrayList<RecommendUserItemData>) msg.getResponseData();
                // Replaced on each reply, as the banners are, so a refresh does not repeat users.
                mRecommendUserList.clear();
                if (lst != null && lst.size() > 0) {
                    mRecommendUserList.addAll(lst);
                }
                isRecommendUserReturn = true;
                fillData(true);

            }

            @Override
            public void onFailed(FusionMessage msg) {
                super.onFailed(msg);
                isRecommendUserReturn = true;
                fillData(true);
            }

        });
        FusionBus.getInstance(mContext).sendMessage(msg);
    }

    public void startQueryFindList(final boolean isPullDown) {
        isListReturn = false;
        HomeFindListMessage msg = new HomeFindListMessage();
        // Pull-down restarts paging at page 1 with no stamp. Otherwise the previous reply's stamp
        // and page go out. For example, after the first page's reply mListPage is 2, so the next
        // load-more sends page=2 together with that stamp.
        if (isPullDown) {
            mListPage = 1;
            mStamp = null;
        }
        if (!TextUtils.isEmpty(mStamp)) {
            msg.setParam("stamp",mStamp);
        }
        msg.setParam("page",mListPage);
        msg.setFusionCallBack(new FusionCallBack() {
            @Override
            public void onFinish(FusionMessage msg) {
                super.onFinish(msg);
                // Only pull-down drops earlier pages; load-more appends to them.
                if (isPullDown) {
                    mFindList.clear();
                }
                mStamp = ((HomeFindListMessage) msg).mStamp;
                isListReturn = true;
                mFindList.addAll((ArrayList<FindData>) msg.getResponseData());
                fillData(isPullDown);
                // The page counter advances only here, after the render, so a failed request asks
                // for the same page the next time.
                ++mListPage;
            }

            @Override
            public void onFailed(FusionMessage msg) {
                super.onFailed(msg);
                // On failure, mStamp, mListPage and the items already loaded all stay as they
                // were.
                isListReturn = true;
                fillData(isPullDown);
            }

        });
        FusionBus.getInstance(mContext).sendMessage(msg);
    }

    public void startQueryTopic() {

    }

    /**
     * Pairs mFindList into rows of two, in order, and adds each row before fetching its second
     * item. With an even count the loop ends when i reaches the size. With an odd count, get(i)
     * throws past the end and the method returns, leaving a one-item last row. For example, five
     * items give [0,1], [2,3], [4]: the row [4] is added, i becomes 5, and get(5) throws.
     */
    public void arrageFavoriteData() {
        mFindGroupList.clear();
        if (mFindList != null) {
            for (int i = 0, size = mFindList.size(); i < size; ) {
                ArrayList<FindData> temp = new ArrayList<FindData>();
                try {
                    temp.add(mFindList.get(i));
                } catch (Exception e) {
                    return;
                }
                mFindGroupList.add(temp);
                ++i;
                try {
                    temp.add(mFindList.get(i));
                } catch (Exception e) {
                    return;
                }
                ++i;
            }
        }
    }
}
