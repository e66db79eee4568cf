package com.meldaren.recommandationapp.ui.widget.pulltorefresh;

/**
 * Define the behavior of Loading Layout
 *
 */
public interface ILoadingLayout {
    /**
     * setState moves the layout between these values. LOADING is deprecated. NO_MORE_DATA marks
     * content that has nothing further to load.
     */
    public static enum State {
        NONE, RESET, PULL_TO_REFRESH, RELEASE_TO_REFRESH, REFRESHING, @Deprecated LOADING, NO_MORE_DATA
    }

    /**
     * Returns the content view's height. e.g. If the LoadingLayout is the LoadingLayout of ListView, the returned height should be the
     * height of ListView
     *
     * @return
     */
    public int getContentSize();

    /**
     * Set the state of LoadingLayout
     * When state is changed, the drawings in LoadingLayout will be changed.
     *
     * Please call this method at the time you want to change state.
     */
    public void setState(State state);

    /**
     * Get current state of LoadingLayout.
     *
     * @return State - Current state
     */
    public State getState();

    /**
     * Allow showing some drawing effects when user is pulling.
     *
     * @param scaleOfLayout
     */
    public void onPull(float scaleOfLayout);
}
