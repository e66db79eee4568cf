package com.meldaren.recommandationapp.ui.widget.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Base of the header and footer shown by PullToRefreshBase. It holds the view built by
 * createLoadingView and turns every state change into one of the onXxx hooks.
 */
public abstract class LoadingLayout extends FrameLayout implements ILoadingLayout {

    private View mContainer;

    private State mCurState = State.NONE;

    private State mPreState = State.NONE;

    public LoadingLayout(Context context) {
        this(context, null);
    }

    public LoadingLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContainer = createLoadingView(context, attrs);
        if (mContainer.getLayoutParams() == null) {
            mContainer.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        addView(mContainer);
    }

    /**
     * Shows or hides the content. A hidden layout takes no height, which matters when it sits in a
     * ListView as a footer view.
     */
    public void show(boolean show) {
        if (show == (mContainer.getVisibility() == View.VISIBLE)) {
            return;
        }
        mContainer.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * Sets the text that tells when the content was last refreshed. Layouts without such a label
     * ignore it.
     */
    public void setLastUpdatedLabel(CharSequence label) {
    }

    @Override
    public void setState(State state) {
        if (mCurState != state) {
            mPreState = mCurState;
            mCurState = state;
            onStateChanged(state, mPreState);
        }
    }

    @Override
    public State getState() {
        return mCurState;
    }

    protected State getPreState() {
        return mPreState;
    }

    @Override
    public void onPull(float scale) {
    }

    protected void onStateChanged(State curState, State oldState) {
        switch (curState) {
            case RESET:
                onReset();
                break;
            case PULL_TO_REFRESH:
                onPullToRefresh();
                break;
            case RELEASE_TO_REFRESH:
                onReleaseToRefresh();
                break;
            case REFRESHING:
            case LOADING:
                onRefreshing();
                break;
            case NO_MORE_DATA:
                onNoMoreData();
                break;
            default:
                break;
        }
    }

    protected void onReset() {
    }

    protected void onPullToRefresh() {
    }

    protected void onReleaseToRefresh() {
    }

    protected void onRefreshing() {
    }

    protected void onNoMoreData() {
    }

    /**
     * Builds the content view. Called from the constructor, before subclass fields are set, so
     * implementations should only create the view and look up their children afterwards.
     */
    protected abstract View createLoadingView(Context context, AttributeSet attrs);

    @Override
    public abstract int getContentSize();
}
