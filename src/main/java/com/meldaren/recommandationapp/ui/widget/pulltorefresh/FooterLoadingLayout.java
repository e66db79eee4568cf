package com.meldaren.recommandationapp.ui.widget.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.bralenex.R;

/**
 * Pull-up / scroll-load footer: a spinner while loading and a hint for the other states.
 */
public class FooterLoadingLayout extends LoadingLayout {

    private View mFooterContainer;

    private View mProgressBar;

    private TextView mHintView;

    public FooterLoadingLayout(Context context) {
        this(context, null);
    }

    public FooterLoadingLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mFooterContainer = findViewById(R.id.pull_to_refresh_footer_content);
        mProgressBar = findViewById(R.id.pull_to_refresh_footer_progressbar);
        mHintView = (TextView) findViewById(R.id.pull_to_refresh_footer_hint_textview);
        setState(State.RESET);
    }

    @Override
    protected View createLoadingView(Context context, AttributeSet attrs) {
        return LayoutInflater.from(context).inflate(R.layout.pull_to_refresh_footer, this, false);
    }

    @Override
    public int getContentSize() {
        if (mFooterContainer != null && mFooterContainer.getHeight() > 0) {
            return mFooterContainer.getHeight();
        }
        return (int) (getResources().getDisplayMetrics().density * 50);
    }

    @Override
    protected void onStateChanged(State curState, State oldState) {
        mProgressBar.setVisibility(View.GONE);
        super.onStateChanged(curState, oldState);
    }

    @Override
    protected void onReset() {
        mHintView.setText("上拉加载更多");
    }

    @Override
    protected void onPullToRefresh() {
        mHintView.setText("上拉加载更多");
    }

    @Override
    protected void onReleaseToRefresh() {
        mHintView.setText("松开加载更多");
    }

    @Override
    protected void onRefreshing() {
        mProgressBar.setVisibility(View.VISIBLE);
        mHintView.setText("正在加载...");
    }

    @Override
    protected void onNoMoreData() {
        mHintView.setText("没有更多数据了");
    }
}
