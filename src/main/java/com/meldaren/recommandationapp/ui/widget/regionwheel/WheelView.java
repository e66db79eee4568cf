package com.meldaren.recommandationapp.ui.widget.regionwheel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical wheel picker. The item in the middle row is the current item; dragging or flinging
 * scrolls the items and the wheel always settles on a whole item.
 */
public class WheelView extends View {

    /** Duration of the settle animation */
    private static final int SCROLLING_DURATION = 400;

    private static final int DEF_VISIBLE_ITEMS = 5;

    private static final int ITEM_TEXT_COLOR = 0xFF999999;

    private static final int SELECTED_TEXT_COLOR = 0xFF333333;

    private static final int LINE_COLOR = 0xFFDDDDDD;

    private WheelAdapter adapter;

    private int currentItem;

    private int visibleItems = DEF_VISIBLE_ITEMS;

    private boolean isCyclic;

    /** Pixels the items are moved down from their rest position (negative: moved up) */
    private int scrollingOffset;

    private boolean isScrollingPerformed;

    /** True while the settle animation runs, false during a fling */
    private boolean isJustifying;

    private int lastScrollY;

    private int itemHeight;

    private int textPadding;

    private TextPaint itemPaint;

    private TextPaint selectedPaint;

    private Paint linePaint;

    private GradientDrawable topShadow;

    private GradientDrawable bottomShadow;

    private GestureDetector gestureDetector;

    private Scroller scroller;

    private final Handler animationHandler = new Handler(Looper.getMainLooper());

    private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();

    private final List<OnWheelScrollListener> scrollingListeners = new ArrayList<OnWheelScrollListener>();

    public WheelView(Context context) {
        super(context);
        init(context);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public WheelView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16,
                getResources().getDisplayMetrics());
        float density = getResources().getDisplayMetrics().density;
        itemHeight = (int) (40 * density);
        textPadding = (int) (10 * density);

        itemPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        itemPaint.setTextSize(textSize);
        itemPaint.setColor(ITEM_TEXT_COLOR);
        itemPaint.setTextAlign(Paint.Align.CENTER);
        selectedPaint = new TextPaint(itemPaint);
        selectedPaint.setColor(SELECTED_TEXT_COLOR);
        linePaint = new Paint();
        linePaint.setColor(LINE_COLOR);
        linePaint.setStrokeWidth(Math.max(1, density));

        int[] shadowColors = new int[] { 0xEEFFFFFF, 0x00FFFFFF };
        topShadow = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, shadowColors);
        bottomShadow = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, shadowColors);

        gestureDetector = new GestureDetector(context, gestureListener);
        gestureDetector.setIsLongpressEnabled(false);
        scroller = new Scroller(context, new DecelerateInterpolator());
    }

    public WheelAdapter getAdapter() {
        return adapter;
    }

    /**
     * Sets the items. The current index is kept if the new adapter has that many items, otherwise
     * it falls back to the last item.
     */
    public void setAdapter(WheelAdapter adapter) {
        this.adapter = adapter;
        int count = getItemsCount();
        if (currentItem >= count) {
            currentItem = Math.max(0, count - 1);
        }
        scrollingOffset = 0;
        requestLayout();
        invalidate();
    }

    public void setVisibleItems(int count) {
        visibleItems = count;
        requestLayout();
        invalidate();
    }

    public void setCyclic(boolean isCyclic) {
        this.isCyclic = isCyclic;
        invalidate();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    /**
     * Selects the item at index and tells the changing listeners. Out-of-range indexes wrap on a
     * cyclic wheel and are ignored otherwise.
     */
    public void setCurrentItem(int index) {
        int count = getItemsCount();
        if (count == 0) {
            return;
        }
        if (index < 0 || index >= count) {
            if (!isCyclic) {
                return;
            }
            index = ((index % count) + count) % count;
        }
        if (index != currentItem) {
            int old = currentItem;
            currentItem = index;
            for (OnWheelChangedListener listener : new ArrayList<OnWheelChangedListener>(changingListeners)) {
                listener.onChanged(this, old, currentItem);
            }
            invalidate();
        }
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    public void addScrollingListener(OnWheelScrollListener listener) {
        scrollingListeners.add(listener);
    }

    private int getItemsCount() {
        return adapter == null ? 0 : adapter.getItemsCount();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int textWidth = 0;
        if (adapter != null && adapter.getMaximumLength() > 0) {
            // Sized for CJK text: one full-width character per item character.
            textWidth = (int) Math.ceil(selectedPaint.measureText("中") * adapter.getMaximumLength());
        }
        int width = Math.max(textWidth + 2 * textPadding + getPaddingLeft() + getPaddingRight(),
                getSuggestedMinimumWidth());
        int height = itemHeight * visibleItems + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int left = getPaddingLeft();
        int right = getWidth() - getPaddingRight();
        int centerY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2;
        int count = getItemsCount();

        if (count > 0) {
            float textWidth = Math.max(0, right - left - 2 * textPadding);
            float centerX = (left + right) / 2f;
            int half = visibleItems / 2 + 1;
            canvas.save();
            canvas.clipRect(left, getPaddingTop(), right, getHeight() - getPaddingBottom());
            for (int i = -half; i <= half; i++) {
                int index = currentItem + i;
                if (isCyclic) {
                    index = ((index % count) + count) % count;
                } else if (index < 0 || index >= count) {
                    continue;
                }
                String item = adapter.getItem(index);
                if (item == null) {
                    continue;
                }
                int itemCenter = centerY + i * itemHeight + scrollingOffset;
                TextPaint paint = Math.abs(itemCenter - centerY) < itemHeight / 2 ? selectedPaint : itemPaint;
                CharSequence text = TextUtils.ellipsize(item, paint, textWidth, TextUtils.TruncateAt.END);
                Paint.FontMetrics fm = paint.getFontMetrics();
                float baseline = itemCenter - (fm.ascent + fm.descent) / 2;
                canvas.drawText(text.toString(), centerX, baseline, paint);
            }
            canvas.restore();
        }

        // Fade the outer rows and frame the middle one.
        int selectionTop = centerY - itemHeight / 2;
        int selectionBottom = centerY + itemHeight / 2;
        topShadow.setBounds(left, getPaddingTop(), right, selectionTop);
        topShadow.draw(canvas);
        bottomShadow.setBounds(left, selectionBottom, right, getHeight() - getPaddingBottom());
        bottomShadow.draw(canvas);
        canvas.drawLine(left, selectionTop, right, selectionTop, linePaint);
        canvas.drawLine(left, selectionBottom, right, selectionBottom, linePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (getItemsCount() == 0) {
            return true;
        }
        if (event.getAction() == MotionEvent.ACTION_DOWN && getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        if (!gestureDetector.onTouchEvent(event) && event.getAction() == MotionEvent.ACTION_UP) {
            justify();
        }
        return true;
    }

    private final GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onDown(MotionEvent e) {
            stopAnimation();
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            startScrolling();
            doScroll((int) -distanceY);
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            startScrolling();
            int count = getItemsCount();
            int minY;
            int maxY;
            if (isCyclic) {
                minY = -Integer.MAX_VALUE / 2;
                maxY = Integer.MAX_VALUE / 2;
            } else {
                // Offsets that bring the first or the last item to the middle.
                maxY = currentItem * itemHeight - scrollingOffset;
                minY = -(count - 1 - currentItem) * itemHeight - scrollingOffset;
            }
            lastScrollY = 0;
            isJustifying = false;
            scroller.fling(0, 0, 0, (int) (velocityY / 2), 0, 0, minY, maxY);
            animationHandler.post(animationStep);
            return true;
        }
    };

    private final Runnable animationStep = new Runnable() {
        @Override
        public void run() {
            scroller.computeScrollOffset();
            int currY = scroller.getCurrY();
            int delta = currY - lastScrollY;
            lastScrollY = currY;
            if (delta != 0) {
                doScroll(delta);
            }
            if (!scroller.isFinished()) {
                animationHandler.postDelayed(this, 16);
            } else if (isJustifying) {
                finishScrolling();
            } else {
                justify();
            }
        }
    };

    private void stopAnimation() {
        animationHandler.removeCallbacks(animationStep);
        scroller.forceFinished(true);
    }

    /**
     * Moves the items by delta pixels, changing the current item for every whole row passed.
     */
    private void doScroll(int delta) {
        int count = getItemsCount();
        if (count == 0 || itemHeight == 0) {
            return;
        }
        scrollingOffset += delta;
        int rows = scrollingOffset / itemHeight;
        int pos = currentItem - rows;
        if (isCyclic) {
            pos = ((pos % count) + count) % count;
        } else if (pos < 0) {
            rows = currentItem;
            pos = 0;
        } else if (pos >= count) {
            rows = currentItem - count + 1;
            pos = count - 1;
        }
        int offset = scrollingOffset - rows * itemHeight;
        if (!isCyclic) {
            // Past either end the wheel stretches by at most half a row.
            if (pos == 0 && offset > itemHeight / 2) {
                offset = itemHeight / 2;
            } else if (pos == count - 1 && offset < -itemHeight / 2) {
                offset = -itemHeight / 2;
            }
        }
        scrollingOffset = offset;
        if (pos != currentItem) {
            setCurrentItem(pos);
        } else {
            invalidate();
        }
    }

    /**
     * Animates the nearest item into the middle row.
     */
    private void justify() {
        stopAnimation();
        int count = getItemsCount();
        int target = 0;
        if (scrollingOffset > itemHeight / 2 && (isCyclic || currentItem > 0)) {
            target = itemHeight;
        } else if (scrollingOffset < -itemHeight / 2 && (isCyclic || currentItem < count - 1)) {
            target = -itemHeight;
        }
        int distance = target - scrollingOffset;
        if (distance == 0) {
            finishScrolling();
            return;
        }
        lastScrollY = 0;
        isJustifying = true;
        scroller.startScroll(0, 0, 0, distance, SCROLLING_DURATION);
        animationHandler.post(animationStep);
    }

    private void startScrolling() {
        if (!isScrollingPerformed) {
            isScrollingPerformed = true;
            for (OnWheelScrollListener listener : new ArrayList<OnWheelScrollListener>(scrollingListeners)) {
                listener.onScrollingStarted(this);
            }
        }
    }

    private void finishScrolling() {
        isJustifying = false;
        scrollingOffset = 0;
        invalidate();
        if (isScrollingPerformed) {
            isScrollingPerformed = false;
            for (OnWheelScrollListener listener : new ArrayList<OnWheelScrollListener>(scrollingListeners)) {
                listener.onScrollingFinished(this);
            }
        }
    }
}
