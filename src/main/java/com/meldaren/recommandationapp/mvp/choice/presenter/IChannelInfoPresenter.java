/*
 * Contract a channel view uses to load channel categories and to read the visible tabs and the
 * extra channel groups.
 */
package com.meldaren.recommandationapp.mvp.choice.presenter;

import com.meldaren.recommandationapp.data.SearchCategory;
import com.meldaren.recommandationapp.model.ChannelClassifydata;

import java.util.ArrayList;

public interface IChannelInfoPresenter {
    void loadChannelData();
    void fillChannelData();
    ArrayList<SearchCategory> getDatas();
    ArrayList<ChannelClassifydata> getMoreDatas();
    SearchCategory getChannelInfo();
}
