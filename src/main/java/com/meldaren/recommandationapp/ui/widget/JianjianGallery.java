package com.meldaren.recommandationapp.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Gallery;

/**
 * Banner gallery. After startAutoSlide it moves to the next item every few seconds; a touch
 * restarts the wait.
 */
@SuppressWarnings("deprecation")
public class JianjianGallery extends Gallery {

    /** Time each item stays before the gallery moves on */
    private static final long SLIDE_INTERVAL = 4000;

    private boolean mAutoSlide;

    private final Runnable mSlideRunnable = new Runnable() {
        @Override
        public void run() {
            if (getCount() > 0 && getSelectedItemPosition() < getCount() - 1) {
                // A plain selection change, not Gallery's fling animation: that animation
                // re-posts itself with no delay and so never ends on a clock that only moves
                // between messages, as in Robolectric.
                setSelection(getSelectedItemPosition() + 1);
            }
            scheduleSlide();
        }
    };

    public JianjianGallery(Context context) {
        super(context);
    }

    public JianjianGallery(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public JianjianGallery(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Starts moving to the next item every few seconds. Calling it again only restarts the wait.
     */
    public void startAutoSlide() {
        mAutoSlide = true;
        scheduleSlide();
    }

    private void scheduleSlide() {
        removeCallbacks(mSlideRunnable);
        if (mAutoSlide) {
            postDelayed(mSlideRunnable, SLIDE_INTERVAL);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        if (action == MotionEvent.ACTION_DOWN) {
            removeCallbacks(mSlideRunnable);
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            scheduleSlide();
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        scheduleSlide();
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(mSlideRunnable);
        super.onDetachedFromWindow();
    }
}
