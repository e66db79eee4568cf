package com.meldaren.recommandationapp.ui.widget.pulltorefresh;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.LinearLayout;
import android.widget.Scroller;

import com.meldaren.recommandationapp.ui.widget.pulltorefresh.ILoadingLayout.State;

/**
 * A container that puts a header above and a footer below a refreshable view. Pulling the
 * refreshable view down past its top shows the header and, on release, starts a refresh; pulling
 * it up past its end shows the footer and starts loading more. The whole container is scrolled
 * (getScrollY &lt; 0 shows the header, &gt; 0 the footer); the refreshable view itself stays put.
 *
 * @param <T> the type of the refreshable view
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    /**
     * Receives the refresh (pull down) and load-more (pull up or scroll to the end) requests.
     */
    public interface OnRefreshListener<V extends View> {

        void onPullDownToRefresh(final PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(final PullToRefreshBase<V> refreshView);
    }

    /** Duration of the header/footer scroll animations, and the delay before the listener runs */
    private static final int SCROLL_DURATION = 150;

    /** Finger movement is divided by this, so the header follows the finger with resistance */
    private static final float OFFSET_RADIO = 2.5f;

    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private OnRefreshListener<T> mRefreshListener;

    private LoadingLayout mHeaderLayout;

    private LoadingLayout mFooterLayout;

    private T mRefreshableView;

    private int mHeaderHeight;

    private int mFooterHeight;

    private boolean mPullRefreshEnabled = true;

    private boolean mPullLoadEnabled = false;

    private boolean mScrollLoadEnabled = false;

    private boolean mHasMoreData = true;

    private boolean mIsHandledTouchEvent = false;

    private int mTouchSlop;

    private float mLastMotionY = -1;

    private State mPullDownState = State.NONE;

    private State mPullUpState = State.NONE;

    private Scroller mScroller;

    private final Runnable mScrollRunnable = new Runnable() {
        @Override
        public void run() {
            if (mScroller.computeScrollOffset()) {
                scrollTo(0, mScroller.getCurrY());
                mHandler.postDelayed(this, 16);
            }
        }
    };

    public PullToRefreshBase(Context context) {
        super(context);
        init(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        setOrientation(LinearLayout.VERTICAL);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mScroller = new Scroller(context, new DecelerateInterpolator());

        mHeaderLayout = createHeaderLoadingLayout(context);
        mFooterLayout = createFooterLoadingLayout(context);
        mRefreshableView = createRefreshableView(context, attrs);

        addView(mHeaderLayout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        addView(mRefreshableView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        addView(mFooterLayout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        // Before the first layout these are the layouts' default heights.
        mHeaderHeight = mHeaderLayout.getContentSize();
        mFooterHeight = mFooterLayout.getContentSize();
        mHeaderLayout.setVisibility(mPullRefreshEnabled ? View.VISIBLE : View.INVISIBLE);
        mFooterLayout.setVisibility(mPullLoadEnabled ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Creates the refreshable view. Called from the constructor, before the subclass's own
     * fields are initialised.
     */
    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /** True when the refreshable view shows its top, so pulling down would reveal the header */
    protected abstract boolean isReadyForPullDown();

    /** True when the refreshable view shows its end, so pulling up would reveal the footer */
    protected abstract boolean isReadyForPullUp();

    protected LoadingLayout createHeaderLoadingLayout(Context context) {
        return new HeaderLoadingLayout(context);
    }

    protected LoadingLayout createFooterLoadingLayout(Context context) {
        return new FooterLoadingLayout(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The refreshable view takes the whole area; header and footer take their own height
        // and are placed outside it.
        int hPadding = getPaddingLeft() + getPaddingRight();
        int vPadding = getPaddingTop() + getPaddingBottom();
        int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        int childWidthSpec = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED
                ? unspecified
                : MeasureSpec.makeMeasureSpec(Math.max(0, MeasureSpec.getSize(widthMeasureSpec) - hPadding),
                        MeasureSpec.EXACTLY);
        int childHeightSpec = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED
                ? unspecified
                : MeasureSpec.makeMeasureSpec(Math.max(0, MeasureSpec.getSize(heightMeasureSpec) - vPadding),
                        MeasureSpec.EXACTLY);
        mRefreshableView.measure(childWidthSpec, childHeightSpec);

        int loadingWidthSpec = MeasureSpec.makeMeasureSpec(mRefreshableView.getMeasuredWidth(),
                MeasureSpec.EXACTLY);
        mHeaderLayout.measure(loadingWidthSpec, unspecified);
        mFooterLayout.measure(loadingWidthSpec, unspecified);

        setMeasuredDimension(resolveSize(mRefreshableView.getMeasuredWidth() + hPadding, widthMeasureSpec),
                resolveSize(mRefreshableView.getMeasuredHeight() + vPadding, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = getPaddingLeft();
        int top = getPaddingTop();
        int right = left + mRefreshableView.getMeasuredWidth();
        int bottom = top + mRefreshableView.getMeasuredHeight();
        mRefreshableView.layout(left, top, right, bottom);
        mHeaderLayout.layout(left, top - mHeaderLayout.getMeasuredHeight(), right, top);
        mFooterLayout.layout(left, bottom, right, bottom + mFooterLayout.getMeasuredHeight());

        int headerHeight = mHeaderLayout.getContentSize();
        mFooterHeight = mFooterLayout.getContentSize();
        if (headerHeight != mHeaderHeight) {
            mHeaderHeight = headerHeight;
            // A refresh started before the first layout used the default height.
            if (isPullRefreshing() && mScroller.isFinished()) {
                scrollTo(0, -mHeaderHeight);
            }
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (!isPullLoadEnabled() && !isPullRefreshEnabled()) {
            return false;
        }
        final int action = event.getAction() & MotionEvent.ACTION_MASK;
        if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
            mIsHandledTouchEvent = false;
            return false;
        }
        if (action != MotionEvent.ACTION_DOWN && mIsHandledTouchEvent) {
            return true;
        }
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                mLastMotionY = event.getY();
                mIsHandledTouchEvent = false;
                break;
            case MotionEvent.ACTION_MOVE:
                final float deltaY = event.getY() - mLastMotionY;
                // While the header or footer shows, any move is taken over so it can be pushed back.
                if (Math.abs(deltaY) > mTouchSlop || getScrollY() != 0) {
                    mLastMotionY = event.getY();
                    mIsHandledTouchEvent = isPullingDown(deltaY) || isPullingUp(deltaY);
                }
                break;
            default:
                break;
        }
        return mIsHandledTouchEvent;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean handled = false;
        switch (ev.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                // Only reached when the refreshable view did not take the touch.
                mLastMotionY = ev.getY();
                mIsHandledTouchEvent = false;
                handled = isPullRefreshEnabled() || isPullLoadEnabled();
                break;
            case MotionEvent.ACTION_MOVE:
                final float deltaY = ev.getY() - mLastMotionY;
                final int scrollDelta = (int) (deltaY / OFFSET_RADIO);
                if (isPullingDown(deltaY)) {
                    mIsHandledTouchEvent = true;
                    handled = true;
                    if (scrollDelta != 0) {
                        mLastMotionY = ev.getY();
                        pullHeaderLayout(scrollDelta);
                    }
                } else if (isPullingUp(deltaY)) {
                    mIsHandledTouchEvent = true;
                    handled = true;
                    if (scrollDelta != 0) {
                        mLastMotionY = ev.getY();
                        pullFooterLayout(scrollDelta);
                    }
                } else {
                    mLastMotionY = ev.getY();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mIsHandledTouchEvent) {
                    mIsHandledTouchEvent = false;
                    if (getScrollY() < 0) {
                        if (mPullDownState == State.RELEASE_TO_REFRESH) {
                            startRefreshing();
                            handled = true;
                        }
                        resetHeaderLayout();
                    } else if (getScrollY() > 0) {
                        if (mPullUpState == State.RELEASE_TO_REFRESH) {
                            startLoading();
                            handled = true;
                        }
                        resetFooterLayout();
                    }
                }
                break;
            default:
                break;
        }
        return handled;
    }

    private boolean isPullingDown(float deltaY) {
        return getScrollY() < 0
                || (getScrollY() == 0 && deltaY > 0.5f && isPullRefreshEnabled() && isReadyForPullDown());
    }

    private boolean isPullingUp(float deltaY) {
        return getScrollY() > 0
                || (getScrollY() == 0 && deltaY < -0.5f && isPullLoadEnabled() && isReadyForPullUp());
    }

    /**
     * Moves the header by delta pixels (positive shows more of it) and updates its state.
     */
    protected void pullHeaderLayout(int delta) {
        if (delta < 0 && getScrollY() - delta >= 0) {
            scrollTo(0, 0);
            return;
        }
        scrollBy(0, -delta);
        int scrollY = Math.abs(getScrollY());
        if (mHeaderHeight > 0) {
            mHeaderLayout.onPull(scrollY / (float) mHeaderHeight);
        }
        if (isPullRefreshEnabled() && !isPullRefreshing()) {
            mPullDownState = scrollY > mHeaderHeight ? State.RELEASE_TO_REFRESH : State.PULL_TO_REFRESH;
            mHeaderLayout.setState(mPullDownState);
        }
    }

    /**
     * Moves the footer by delta pixels (negative shows more of it) and updates its state.
     */
    protected void pullFooterLayout(int delta) {
        if (delta > 0 && getScrollY() - delta <= 0) {
            scrollTo(0, 0);
            return;
        }
        scrollBy(0, -delta);
        int scrollY = Math.abs(getScrollY());
        if (mFooterHeight > 0) {
            mFooterLayout.onPull(scrollY / (float) mFooterHeight);
        }
        if (isPullLoadEnabled() && !isPullLoading()) {
            if (!mHasMoreData) {
                mPullUpState = State.NO_MORE_DATA;
            } else {
                mPullUpState = scrollY > mFooterHeight ? State.RELEASE_TO_REFRESH : State.PULL_TO_REFRESH;
            }
            mFooterLayout.setState(mPullUpState);
        }
    }

    /** Scrolls the header to fully shown while refreshing, otherwise hides it */
    protected void resetHeaderLayout() {
        if (!isPullRefreshing()) {
            mPullDownState = State.RESET;
            mHeaderLayout.setState(State.RESET);
        }
        smoothScrollTo(isPullRefreshing() ? -mHeaderHeight : 0, SCROLL_DURATION);
    }

    /** Scrolls the footer to fully shown while loading, otherwise hides it */
    protected void resetFooterLayout() {
        if (!isPullLoading()) {
            mPullUpState = State.RESET;
            mFooterLayout.setState(mHasMoreData ? State.RESET : State.NO_MORE_DATA);
        }
        smoothScrollTo(isPullLoading() ? mFooterHeight : 0, SCROLL_DURATION);
    }

    private void smoothScrollTo(int y, int duration) {
        mHandler.removeCallbacks(mScrollRunnable);
        mScroller.forceFinished(true);
        int oldY = getScrollY();
        if (duration <= 0 || oldY == y) {
            scrollTo(0, y);
            return;
        }
        mScroller.startScroll(0, oldY, 0, y - oldY, duration);
        mHandler.post(mScrollRunnable);
    }

    /**
     * Puts the header in the refreshing state and calls onPullDownToRefresh once the header has
     * had time to scroll in.
     */
    protected void startRefreshing() {
        if (isPullRefreshing()) {
            return;
        }
        mPullDownState = State.REFRESHING;
        mHeaderLayout.setState(State.REFRESHING);
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mRefreshListener != null) {
                    mRefreshListener.onPullDownToRefresh(PullToRefreshBase.this);
                }
            }
        }, SCROLL_DURATION);
    }

    /**
     * Puts the footer in the loading state and calls onPullUpToRefresh. Does nothing while a load
     * runs or after setHasMoreData(false).
     */
    protected void startLoading() {
        if (isPullLoading() || !mHasMoreData) {
            return;
        }
        mPullUpState = State.REFRESHING;
        mFooterLayout.setState(State.REFRESHING);
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mRefreshListener != null) {
                    mRefreshListener.onPullUpToRefresh(PullToRefreshBase.this);
                }
            }
        }, SCROLL_DURATION);
    }

    /**
     * After delayMillis, shows the header in the refreshing state and calls the listener's
     * onPullDownToRefresh, as if the user had pulled the view down.
     */
    public void doPullRefreshing(final boolean smoothScroll, final long delayMillis) {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                startRefreshing();
                smoothScrollTo(-mHeaderHeight, smoothScroll ? SCROLL_DURATION : 0);
            }
        }, delayMillis);
    }

    /** Ends a pull-down refresh and hides the header */
    public void onPullDownRefreshComplete() {
        if (isPullRefreshing()) {
            mPullDownState = State.RESET;
            resetHeaderLayout();
        }
    }

    /** Ends a load-more and hides the footer */
    public void onPullUpRefreshComplete() {
        if (isPullLoading()) {
            mPullUpState = State.RESET;
            resetFooterLayout();
        }
    }

    public T getRefreshableView() {
        return mRefreshableView;
    }

    public LoadingLayout getHeaderLoadingLayout() {
        return mHeaderLayout;
    }

    public LoadingLayout getFooterLoadingLayout() {
        return mFooterLayout;
    }

    public void setOnRefreshListener(OnRefreshListener<T> refreshListener) {
        mRefreshListener = refreshListener;
    }

    public void setPullRefreshEnabled(boolean pullRefreshEnabled) {
        mPullRefreshEnabled = pullRefreshEnabled;
        mHeaderLayout.setVisibility(pullRefreshEnabled ? View.VISIBLE : View.INVISIBLE);
    }

    public void setPullLoadEnabled(boolean pullLoadEnabled) {
        mPullLoadEnabled = pullLoadEnabled;
        mFooterLayout.setVisibility(pullLoadEnabled ? View.VISIBLE : View.INVISIBLE);
    }

    /** Enables loading more as soon as the refreshable view is scrolled to its end */
    public void setScrollLoadEnabled(boolean scrollLoadEnabled) {
        mScrollLoadEnabled = scrollLoadEnabled;
    }

    public boolean isPullRefreshEnabled() {
        return mPullRefreshEnabled;
    }

    public boolean isPullLoadEnabled() {
        return mPullLoadEnabled;
    }

    public boolean isScrollLoadEnabled() {
        return mScrollLoadEnabled;
    }

    public boolean isPullRefreshing() {
        return mPullDownState == State.REFRESHING;
    }

    public boolean isPullLoading() {
        return mPullUpState == State.REFRESHING;
    }

    /**
     * false stops further loading (the footer says there is no more data); true allows it again.
     */
    public void setHasMoreData(boolean hasMoreData) {
        mHasMoreData = hasMoreData;
        if (!isPullLoading()) {
            mFooterLayout.setState(hasMoreData ? State.RESET : State.NO_MORE_DATA);
        }
    }

    public boolean hasMoreData() {
        return mHasMoreData;
    }

    /** Sets the "last updated" text shown in the header */
    public void setLastUpdatedLabel(CharSequence label) {
        mHeaderLayout.setLastUpdatedLabel(label);
    }
}
