package com.meldaren.recommandationapp.ui.widget.pulltorefresh;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.bralenex.R;

/**
 * Pull-down header: an arrow that flips when releasing would refresh, a spinner while refreshing,
 * a hint and an optional "last updated" line.
 */
public class HeaderLoadingLayout extends LoadingLayout {

    private static final int ROTATE_ANIM_DURATION = 150;

    private View mHeaderContainer;

    private ImageView mArrowImageView;

    private View mProgressBar;

    private TextView mHintTextView;

    private View mTimeLayout;

    private TextView mTimeTextView;

    private Animation mRotateUpAnim;

    private Animation mRotateDownAnim;

    public HeaderLoadingLayout(Context context) {
        this(context, null);
    }

    public HeaderLoadingLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mHeaderContainer = findViewById(R.id.pull_to_refresh_header_content);
        mArrowImageView = (ImageView) findViewById(R.id.pull_to_refresh_header_arrow);
        mProgressBar = findViewById(R.id.pull_to_refresh_header_progressbar);
        mHintTextView = (TextView) findViewById(R.id.pull_to_refresh_header_hint_textview);
        mTimeLayout = findViewById(R.id.pull_to_refresh_header_time_layout);
        mTimeTextView = (TextView) findViewById(R.id.pull_to_refresh_header_time);

        mRotateUpAnim = new RotateAnimation(0.0f, -180.0f, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        mRotateUpAnim.setDuration(ROTATE_ANIM_DURATION);
        mRotateUpAnim.setFillAfter(true);
        mRotateDownAnim = new RotateAnimation(-180.0f, 0.0f, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        mRotateDownAnim.setDuration(ROTATE_ANIM_DURATION);
        mRotateDownAnim.setFillAfter(true);
        setState(State.RESET);
    }

    @Override
    protected View createLoadingView(Context context, AttributeSet attrs) {
        return LayoutInflater.from(context).inflate(R.layout.pull_to_refresh_header, this, false);
    }

    @Override
    public void setLastUpdatedLabel(CharSequence label) {
        mTimeLayout.setVisibility(TextUtils.isEmpty(label) ? View.GONE : View.VISIBLE);
        mTimeTextView.setText(label);
    }

    @Override
    public int getContentSize() {
        if (mHeaderContainer != null && mHeaderContainer.getHeight() > 0) {
            return mHeaderContainer.getHeight();
        }
        return (int) (getResources().getDisplayMetrics().density * 60);
    }

    @Override
    protected void onStateChanged(State curState, State oldState) {
        mArrowImageView.setVisibility(View.VISIBLE);
        mProgressBar.setVisibility(View.INVISIBLE);
        super.onStateChanged(curState, oldState);
    }

    @Override
    protected void onReset() {
        mArrowImageView.clearAnimation();
        mHintTextView.setText("下拉刷新");
    }

    @Override
    protected void onPullToRefresh() {
        if (getPreState() == State.RELEASE_TO_REFRESH) {
            mArrowImageView.clearAnimation();
            mArrowImageView.startAnimation(mRotateDownAnim);
        }
        mHintTextView.setText("下拉刷新");
    }

    @Override
    protected void onReleaseToRefresh() {
        mArrowImageView.clearAnimation();
        mArrowImageView.startAnimation(mRotateUpAnim);
        mHintTextView.setText("松开刷新");
    }

    @Override
    protected void onRefreshing() {
        mArrowImageView.clearAnimation();
        mArrowImageView.setVisibility(View.INVISIBLE);
        mProgressBar.setVisibility(View.VISIBLE);
        mHintTextView.setText("正在刷新...");
    }
}
