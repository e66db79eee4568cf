package com.meldaren.recommandationapp.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * The A–Z index bar beside a friend list. Touching or sliding over it reports the letter under
 * the finger and shows that letter in the overlay TextView given to setTextView.
 */
public class SideBar extends View {

    /**
     * Receives the letter under the finger whenever it changes.
     */
    public interface OnTouchingLetterChangedListener {
        void onTouchingLetterChanged(String s);
    }

    /** The letters shown, top to bottom; "#" groups names that do not start with a letter */
    private static final String[] LETTERS = { "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L",
            "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#" };

    private static final int TEXT_COLOR = 0xFF666666;

    private static final int CHOSEN_COLOR = 0xFF3399FF;

    private static final int TOUCHED_BACKGROUND = 0x33000000;

    private OnTouchingLetterChangedListener mListener;

    /** Index of the letter under the finger, -1 when not touched */
    private int mChoose = -1;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private TextView mTextDialog;

    public SideBar(Context context) {
        super(context);
        init();
    }

    public SideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SideBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        mPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12,
                getResources().getDisplayMetrics()));
        mPaint.setTextAlign(Paint.Align.CENTER);
    }

    /**
     * The overlay that shows the touched letter in large type; it is hidden when the finger lifts.
     */
    public void setTextView(TextView textDialog) {
        mTextDialog = textDialog;
    }

    public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
        mListener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        float singleHeight = height / (float) LETTERS.length;
        float x = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
        Paint.FontMetrics fm = mPaint.getFontMetrics();
        for (int i = 0; i < LETTERS.length; i++) {
            mPaint.setColor(i == mChoose ? CHOSEN_COLOR : TEXT_COLOR);
            mPaint.setFakeBoldText(i == mChoose);
            float centerY = getPaddingTop() + singleHeight * i + singleHeight / 2;
            canvas.drawText(LETTERS[i], x, centerY - (fm.ascent + fm.descent) / 2, mPaint);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        final int action = event.getAction();
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        int index = height <= 0 ? -1 : (int) ((event.getY() - getPaddingTop()) / height * LETTERS.length);

        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            setBackgroundColor(Color.TRANSPARENT);
            mChoose = -1;
            if (mTextDialog != null) {
                mTextDialog.setVisibility(View.INVISIBLE);
            }
            invalidate();
            return true;
        }

        setBackgroundColor(TOUCHED_BACKGROUND);
        if (index != mChoose && index >= 0 && index < LETTERS.length) {
            if (mListener != null) {
                mListener.onTouchingLetterChanged(LETTERS[index]);
            }
            if (mTextDialog != null) {
                mTextDialog.setText(LETTERS[index]);
                mTextDialog.setVisibility(View.VISIBLE);
            }
            mChoose = index;
            invalidate();
        }
        return true;
    }
}
