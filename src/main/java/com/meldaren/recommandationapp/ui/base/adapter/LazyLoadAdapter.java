package com.meldaren.recommandationapp.ui.base.adapter;

import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.BaseAdapter;

import com.meldaren.recommandationapp.util.ImageLoader;

/**
 * All of BaseAdapter of android in BraleNex should inherit this class.It provides control method
 * for list view when scrolling.It can only have one OnAdapterScrollListener at the same time.
 */
public abstract class LazyLoadAdapter extends BaseAdapter implements OnScrollListener {

    @SuppressWarnings("unused")
    private static final String TAG = "com.bralenex";

    /**
     * Both extra callbacks fire only when scrolling stops, and they are posted to the view's
     * message queue, so they run after onScrollStateChanged has returned.
     */
    public static interface OnAdapterScrollListener extends OnScrollListener {

        public void onTopWhenScrollIdle(final AbsListView view);

        public void onBottomWhenScrollIdle(final AbsListView view);
    }

    protected final ImageLoader mImageLoader;

    private OnAdapterScrollListener onAdapterScrollListener;

    private boolean isScrolling;

    /**
     * Registers the adapter as the list's scroll listener. A later setOnScrollListener on the same
     * list replaces it, and isScrolling then stops updating, so other code should listen through
     * setOnAdapterScrollListener.
     */
    protected LazyLoadAdapter(final AbsListView listView) {
        super();
        mImageLoader = new ImageLoader();
        listView.setOnScrollListener(this);
    }
    
    /**
     * True from the first non-idle scroll state until the next idle state.
     */
    public boolean isScrolling(){
        return isScrolling;
    }

    public void setOnAdapterScrollListener(final OnAdapterScrollListener listener) {
        this.onAdapterScrollListener = listener;
    }

    @Override
    public void onScroll(final AbsListView view, final int firstVisibleItem, final int visibleItemCount, final int totalItemCount) {
        if (null != onAdapterScrollListener) {
            onAdapterScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }

    @Override
    public void onScrollStateChanged(final AbsListView view, final int scrollState) {

        if (null != onAdapterScrollListener) {
            onAdapterScrollListener.onScrollStateChanged(view, scrollState);
        }

        // On idle the whole list is rebound, so rows bound while isScrolling was true get drawn
        // again.
        if (OnScrollListener.SCROLL_STATE_IDLE == scrollState) {
            isScrolling = false;
            notifyDataSetChanged();

            if (null != onAdapterScrollListener) {
                checkTopWhenScrollIdle(view);

                checkBottomWhenScrollIdle(view);
            }
            
        } else {
            isScrolling = true;
        }
    }

    private void checkTopWhenScrollIdle(final AbsListView absListView) {
        if (0 >= absListView.getFirstVisiblePosition()) {
            if (null != onAdapterScrollListener) {
                absListView.post(new Runnable() {
                    @Override
                    public void run() {
                        onAdapterScrollListener.onTopWhenScrollIdle(absListView);
                    }
                });
            }
        }
    }

    private void checkBottomWhenScrollIdle(final AbsListView absListView) {
        // On an empty list the last visible position is -1 and getCount() - 1 is -1, so the bottom
        // callback fires, and the top one too.
        if (absListView.getLastVisiblePosition() >= absListView.getCount() - 1) {
            if (null != onAdapterScrollListener) {
                absListView.post(new Runnable() {
                    @Override
                    public void run() {
                        onAdapterScrollListener.onBottomWhenScrollIdle(absListView);
                    }
                });
            }
        }
    }
}
