package com.meldaren.recommandationapp.ui.widget.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

/**
 * Pull-to-refresh around a ScrollView. Add the content to getRefreshableView().
 */
public class PullToRefreshScrollView extends PullToRefreshBase<ScrollView> {

    private boolean mIsCanPullDown = true;

    public PullToRefreshScrollView(Context context) {
        super(context);
    }

    public PullToRefreshScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PullToRefreshScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected ScrollView createRefreshableView(Context context, AttributeSet attrs) {
        return new ScrollView(context);
    }

    /**
     * false keeps the header from being pulled down; the content still scrolls.
     */
    public void setIsCanPullDown(boolean isCanPullDown) {
        mIsCanPullDown = isCanPullDown;
    }

    @Override
    protected boolean isReadyForPullDown() {
        return mIsCanPullDown && getRefreshableView().getScrollY() == 0;
    }

    @Override
    protected boolean isReadyForPullUp() {
        ScrollView scrollView = getRefreshableView();
        View child = scrollView.getChildAt(0);
        if (child != null) {
            return scrollView.getScrollY() >= child.getHeight() - scrollView.getHeight();
        }
        return false;
    }
}
