/*
 * Draws its own text instead of using TextView rendering. It splits the text on newlines, wraps
 * each paragraph to the content width with Paint.breakText, and stacks the lines below the top
 * padding with a 3dp gap after each. measureHeight repeats the same arithmetic without drawing, so
 * the two loops must stay in step or the drawn text will not fit the measured height.
 */
package com.meldaren.recommandationapp.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import com.meldaren.recommandationapp.util.Utils;

public class DialogTextView extends TextView {
	
	public DialogTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public DialogTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public DialogTextView(Context context) {
		super(context);
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		String text = getText().toString();
		int contentWidth =  getWidth () - getPaddingLeft () - getPaddingRight ();
		float y = getPaddingTop();
		Rect rect = new Rect();
		if (TextUtils.isEmpty(text)) {
	        return;
	    }
		// The color is read on every draw from the current drawable state, so state-dependent text
		// colors apply.
		getPaint().setColor(getTextColors ().getColorForState (getDrawableState (), 0));
		String[] paragraphs = text.split("\n");
        
        for (String paragraph : paragraphs) {
        	getPaint().getTextBounds(paragraph, 0, paragraph.length(), rect);
        	// Only paragraphs wider than the content area are wrapped. Each pass cuts off as many
        	// leading characters as fit, but at least one, so a single character wider than the
        	// area still advances and the loop ends.
        	if (rect.width() > contentWidth) {
        		while (!TextUtils.isEmpty(paragraph)) {
                    int len = Math.max(1, getPaint().breakText(paragraph, true, contentWidth, null));
                    String line = paragraph.substring(0, len);
                    paragraph = paragraph.substring(len, paragraph.length());
                    // Every wrapped line advances by the bounds height of the whole paragraph, not
                    // by that line's own bounds.
                    y += rect.bottom - rect.top;
                    canvas.drawText(line, getPaddingLeft(), y, getPaint());
     		  		y += Utils.dip2px(3);
                }
			} else{
				// A zero bottom, as for an empty paragraph between two newlines, is replaced by
				// the bounds of one sample character so the line still gets height.
				if (rect.bottom == 0) {
					getPaint().getTextBounds("中", 0, 1, rect);
				}
				y += rect.bottom - rect.top;
				canvas.drawText(paragraph, 0, paragraph.length(), getPaddingLeft(), y, getPaint());
				y += Utils.dip2px(3);
			}
        }
        
	}

	// 文字已在onDraw中绘制，这里不再绘制
	@Override
	protected void dispatchDraw(Canvas canvas) {
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int hightMeasureSpec) {
		// Width is settled first because the height depends on how many lines wrap at that width.
		int desireWidth = measureWidth(widthMeasureSpec);
		setMeasuredDimension(
				desireWidth,
				measureHeight(desireWidth, hightMeasureSpec));

	}

	/**
	 * UNSPECIFIED falls back to the screen width. In every mode the result shrinks to the text's
	 * own width plus horizontal padding when that is narrower.
	 */
	private int measureWidth(int widthMeasureSpec) {
		int specMode = MeasureSpec.getMode(widthMeasureSpec);
		int specSize = MeasureSpec.getSize(widthMeasureSpec); //本组件以及所有父组件建议的最大宽度
		int desireWidth = getResources().getDisplayMetrics().widthPixels; //屏幕的宽度
		if (specMode == MeasureSpec.AT_MOST) {
			desireWidth = specSize;
		}
		if (specMode == MeasureSpec.EXACTLY) {
			desireWidth = specSize;
		}
		
		String text = getText().toString();
		// Example: for text 120px wide with 10px padding on each side, an AT_MOST limit of 300
		// gives 140. A limit of 100 stays at 100, and the text then wraps.
		float textWidth = getPaint().measureText(text) + getPaddingLeft() + getPaddingRight();
		if (textWidth < desireWidth) {
			desireWidth = (int) textWidth;
		}
		return desireWidth;
	}

	private int measureHeight(int measureWidth, int measureHeight) {
		int contentWidth = measureWidth - getPaddingLeft() - getPaddingRight();
		String text = getText().toString();
		float y = getPaddingTop();
		Rect rect = new Rect();
		if (TextUtils.isEmpty(text)) {
			return (int) y;
		}
		String[] paragraphs = text.split("\n");

		for (String paragraph : paragraphs) {
			getPaint().getTextBounds(paragraph, 0, paragraph.length(), rect);
			if (rect.width() > contentWidth) {
				while (!TextUtils.isEmpty(paragraph)) {
					int len = Math.max(1, getPaint().breakText(paragraph, true,
							contentWidth, null));
					String line = paragraph.substring(0, len);
					paragraph = paragraph.substring(len, paragraph.length());
					y += rect.bottom - rect.top;

					y += Utils.dip2px(3);
				}
			} else {
				if (rect.bottom == 0) {
					getPaint().getTextBounds("中", 0, 1, rect);
				}
				y += rect.bottom - rect.top;
				y += Utils.dip2px(3);
			}
		}
		// The result includes the 3dp gap after the last line but not the bottom padding.
		return (int) y;
	}
	
}
