/*
 * Contract for a home list presenter: load cached and then fresh data, page with startQuery, pair
 * addObserver with deleteObserver, and read the accumulated list through getDatas.
 */
package com.meldaren.recommandationapp.mvp.choice.presenter;

import com.meldaren.recommandationapp.data.SearchCategory;
import com.meldaren.recommandationapp.mvp.choice.model.ChoiceItem;

import java.util.ArrayList;

/**
 * 功能描述： 首页列表数据 精选及好物转手
 */
public interface IHomeChoicePresenter {
    void startLoadData();

    void addObserver();

    void deleteObserver();

    void startQuery(boolean isPullToRefresh);

    void click();

    void refreshData(int dataUpdate, boolean insertTop);

    ArrayList<ChoiceItem> getDatas();

    SearchCategory getChannelInfo();
}
