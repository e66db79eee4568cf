/*
 * A RelativeLayout that tells one optional listener about every layout pass and passes along the
 * changed flag. The listener runs before super.onLayout positions the children, so their bounds
 * are not yet updated during the callback.
 */
package com.meldaren.recommandationapp.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class CommentDialogRelativeLayout extends RelativeLayout {


    private LayoutChangeListener mLayoutChangeListener;

    public CommentDialogRelativeLayout(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
    }

    public CommentDialogRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CommentDialogRelativeLayout(Context context) {
        super(context);
    }
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {

     if (mLayoutChangeListener!=null)
     {
         mLayoutChangeListener.onLayoutChange(changed);
     }
        super.onLayout(changed, l, t, r, b);
    }
    /**
     * Only one listener is kept. Passing null stops the callbacks.
     */
    public void setLayoutListener(LayoutChangeListener l)
    {
        mLayoutChangeListener = l;
    }

    public  interface  LayoutChangeListener
    {
         void   onLayoutChange(boolean changed);
    }
}
