/*
 * Contract for a profile screen's presenter. Tab constants 0 to 2 select the column, photo-list
 * and favorite data. Callers set the user, load cached and server data, switch tabs, and pair
 * addObserver with deleteObserver.
 */
package com.meldaren.recommandationapp.mvp.profile.presenter;

import com.meldaren.recommandationapp.mvp.profile.mode.ProfileBean;

import java.util.ArrayList;

public interface IProfilePresenter {
    int COLUMN_TAB = 0;
    int PHOTOLIST_TAB = 1;
    int FAVORITE_TAB = 2;

    int getCurTab();

    boolean changeTab(int tabNum);

    ArrayList<? extends Object> getTabListDatas(int curTabNum);

    void setUser(long userId);

    void startLoadData(boolean loadTabData);

    void startQuery(boolean loadTabData);

    ProfileBean getProfileBean();

    void clearData();

    void createColumn();

    void addObserver();

    void deleteObserver();

    void refreshData();
}
