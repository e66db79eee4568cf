package com.meldaren.recommandationapp.ui.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meldaren.recommandationapp.model.Recommendation;

/**
 * Shows a recommendation's description cut to a few lines, with a "全文" / "收起" toggle under
 * it when the text is longer than that. The expanded state is kept while the view shows the same
 * recommendation, so a list may rebind the row after the toggle.
 */
public class CollapsibleTextView2 extends LinearLayout implements View.OnClickListener {

    /** Lines shown while collapsed */
    private static final int COLLAPSED_MAX_LINES = 5;

    private TextView mDescView;

    private TextView mToggleView;

    private Recommendation mRecommendation;

    private boolean mExpanded;

    /** Set when the text or the state changed and the line count has to be checked again */
    private boolean mNeedsCheck;

    /** Label of the screen showing the text, as passed by the list */
    private String mFromSpace;

    private View.OnClickListener mListener;

    public CollapsibleTextView2(Context context) {
        super(context);
        init(context);
    }

    public CollapsibleTextView2(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        setOrientation(LinearLayout.VERTICAL);
        float density = getResources().getDisplayMetrics().density;

        mDescView = new TextView(context);
        mDescView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        mDescView.setTextColor(0xFF333333);
        mDescView.setLineSpacing(3 * density, 1.0f);
        mDescView.setEllipsize(TextUtils.TruncateAt.END);
        addView(mDescView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        mToggleView = new TextView(context);
        mToggleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        mToggleView.setTextColor(0xFF4187E7);
        mToggleView.setPadding(0, (int) (4 * density), (int) (8 * density), (int) (4 * density));
        mToggleView.setText("全文");
        mToggleView.setVisibility(View.GONE);
        mToggleView.setOnClickListener(this);
        addView(mToggleView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /**
     * Shows the recommendation's description. The view is hidden when there is none. A different
     * recommendation starts collapsed.
     */
    public void setDesc(Recommendation recommendation, TextView.BufferType bufferType) {
        if (recommendation != mRecommendation) {
            mRecommendation = recommendation;
            mExpanded = false;
        }
        String desc = recommendation == null ? null : recommendation.getDescription();
        if (TextUtils.isEmpty(desc)) {
            mDescView.setText("", bufferType);
            setVisibility(View.GONE);
            return;
        }
        setVisibility(View.VISIBLE);
        mDescView.setText(desc, bufferType);
        mNeedsCheck = true;
        requestLayout();
    }

    public void setIsFromSpace(String fromSpace) {
        mFromSpace = fromSpace;
    }

    /**
     * Called after the toggle has expanded or collapsed the text.
     */
    public void setListener(View.OnClickListener listener) {
        mListener = listener;
    }

    @Override
    public void onClick(View v) {
        mExpanded = !mExpanded;
        mNeedsCheck = true;
        requestLayout();
        if (mListener != null) {
            mListener.onClick(this);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (mNeedsCheck) {
            mNeedsCheck = false;
            // Measure the full text first to learn whether it needs the toggle.
            mDescView.setMaxLines(Integer.MAX_VALUE);
            mToggleView.setVisibility(View.GONE);
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            if (mDescView.getLineCount() > COLLAPSED_MAX_LINES) {
                mToggleView.setVisibility(View.VISIBLE);
                mToggleView.setText(mExpanded ? "收起" : "全文");
                if (!mExpanded) {
                    mDescView.setMaxLines(COLLAPSED_MAX_LINES);
                }
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
