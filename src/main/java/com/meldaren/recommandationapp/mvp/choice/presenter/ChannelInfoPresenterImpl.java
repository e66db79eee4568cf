/*
 * Prepares the channel tabs: up to four categories, followed by a 更多 entry when extra channel
 * groups exist. loadChannelData starts from the locally stored channel lists. When none are
 * stored, it falls back to a built-in list chosen by the account's gender. It shows the tabs and
 * then sends a network query, whose response repeats the split-and-show steps. The view reads
 * mSearchCategorys and mMoreSearchCatagorys through getDatas and getMoreDatas.
 */
package com.meldaren.recommandationapp.mvp.choice.presenter;

import com.meldaren.recommandationapp.app.UserAccountInfo;
import com.meldaren.recommandationapp.controller.FusionBus;
import com.meldaren.recommandationapp.controller.FusionCallBack;
import com.meldaren.recommandationapp.controller.FusionMessage;
import com.meldaren.recommandationapp.data.SearchCategory;
import com.meldaren.recommandationapp.http.impl.NetTaskMessage;
import com.meldaren.recommandationapp.model.ChannelClassifydata;
import com.meldaren.recommandationapp.mvp.choice.view.IFragmentView;
import com.meldaren.recommandationapp.persistent.AppPrefs;
import com.meldaren.recommandationapp.service.homepage.TopChoiceChannelMessage;

import java.util.ArrayList;

/**
 * 频道数据处理类
 */
public class ChannelInfoPresenterImpl implements IChannelInfoPresenter {
    /**
     * The same list object is cleared and refilled each time, so a reference from getDatas sees
     * every update.
     */
    private ArrayList<SearchCategory> mSearchCategorys = new ArrayList<SearchCategory>();
    /**
     * Replaced by a new list object on each load or response, and may become null if the stored or
     * returned value is null.
     */
    private ArrayList<ChannelClassifydata> mMoreSearchCatagorys = new ArrayList<ChannelClassifydata>();
    private IFragmentView mFragmentView;
    private SearchCategory mCatagory; // 对应的主题实例

    public ChannelInfoPresenterImpl(IFragmentView mFragmentView, SearchCategory category) {
        this.mFragmentView = mFragmentView;
        this.mCatagory = category;
    }

    @Override
    public void loadChannelData() {
        ArrayList<SearchCategory> tempList = (ArrayList<SearchCategory>) TopChoiceChannelMessage
                .getLocalParseNetTaskResponse();
        mMoreSearchCatagorys = (ArrayList<ChannelClassifydata>) TopChoiceChannelMessage
                .getLocalMoreChannelParseNetTaskResponse();
        // The built-in fallback is used only when nothing is stored. Gender 1 picks getTopTagList;
        // any other value picks the female list.
        if (tempList == null || tempList.size() == 0) {
            if (UserAccountInfo.getInstance().getGender() == 1) {
                tempList = SearchCategory.getTopTagList();
            } else {
                tempList = SearchCategory.getTopTagListForFamale();
            }
        }
        // The more-list is read before this call because spliteTagList decides from it whether to
        // add the 更多 tab.
        spliteTagList(tempList);
        fillChannelData();
        startChannelQuery();
    }

    @Override
    public void fillChannelData() {
        mFragmentView.fillChannalListView();
    }

    @Override
    public ArrayList<SearchCategory> getDatas() {
        return mSearchCategorys;
    }

    @Override
    public ArrayList<ChannelClassifydata> getMoreDatas() {
        return mMoreSearchCatagorys;
    }

    @Override
    public SearchCategory getChannelInfo() {
        return mCatagory;
    }

    /**
     * Sends a GET with the session token. On success the response overwrites both lists and the
     * view redraws; on failure the locally loaded tabs remain.
     */
    private void startChannelQuery() {
        TopChoiceChannelMessage entityMessage = new TopChoiceChannelMessage(NetTaskMessage.HTTP_TYPE.HTTP_TYPE_GET);
        entityMessage.setParam("token",
                AppPrefs.getInstance(mFragmentView.getContext()).getSessionId());
        entityMessage.setFusionCallBack(new FusionCallBack() {
            @Override
            public void onFinish(FusionMessage message) {
                super.onFinish(message);
                ArrayList<SearchCategory> tempList = (ArrayList<SearchCategory>) message
                        .getResponseData();
                // The more-list is set before spliteTagList, for the same reason as in
                // loadChannelData.
                mMoreSearchCatagorys = (ArrayList<ChannelClassifydata>) ((TopChoiceChannelMessage) message).moreChannelList;
                spliteTagList(tempList);
                fillChannelData();
            }

            @Override
            public void onFailed(FusionMessage message) {
                super.onFailed(message);
            }
        });
        FusionBus.getInstance(mFragmentView.getContext()).sendMessage(entityMessage);
    }

    /**
     * 注释：处理tag跟更多的转化
     */
    private void spliteTagList(ArrayList<SearchCategory> tagList) {
        // Keeps at most the first four categories. Six tags give tabs 0 to 3, two tags give both,
        // and null gives none.
        if (tagList == null || tagList.size() < 4) {
            // 如果不够4个,直接全部拿来.
            mSearchCategorys.clear();
            if (tagList != null) {
                mSearchCategorys.addAll(tagList);
            }
        } else {
            mSearchCategorys.clear();
            for (int i = 0; i < tagList.size(); i++) {
                if (i < 4) {
                    mSearchCategorys.add(tagList.get(i));
                }
            }
        }

        // The 更多 entry, with id -1, is appended only when extra channel groups exist, so there are
        // at most five tabs.
        if (mMoreSearchCatagorys != null && mMoreSearchCatagorys.size() > 0) {
            mSearchCategorys.add(new SearchCategory("更多", "", "-1"));
        }
    }
}
