/*
 * Contract for a list fragment: fill a list by type and refresh mode, trigger pull refresh, show
 * message counts, fill the channel bar, expose its activity.
 */
package com.meldaren.recommandationapp.mvp.choice.view;

import com.meldaren.recommandationapp.ui.BaseActivity;

public interface IFragmentView {
    //获取数据List
    public void fillListView(int listType, boolean isPullRefresh);

    public void doPullrefresh();

    public void showNewMessage(int messageCount, int cmd);

    // 获取频道栏
    public void fillChannalListView();

    public BaseActivity getContext();
}
