package com.meldaren.recommandationapp.ui.widget.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The pull-to-refresh list used by the message and activity screens. It behaves as
 * PullToRefreshListView: a ListView with pull-down refresh, pull-up or scroll load, the "no more
 * data" footer (setHasMoreData) and the header's "last updated" line (setLastUpdatedLabel).
 */
public class PullToRefreshSwipeListView extends PullToRefreshListView {

    public PullToRefreshSwipeListView(Context context) {
        super(context);
    }

    public PullToRefreshSwipeListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PullToRefreshSwipeListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
