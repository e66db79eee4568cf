/*
 * Receives the find screen's rows, banners, recommended users and topics from its presenter, plus
 * whether the load was a pull-down.
 */
package com.meldaren.recommandationapp.mvp.find.view;

import java.util.ArrayList;

public interface IFindFragmentView {

    public void fillData(boolean isPullDown, ArrayList<? extends Object> groupList, ArrayList<? extends Object> bannerList, ArrayList<? extends Object> recommendUserList, ArrayList<? extends Object> topicList);
}
