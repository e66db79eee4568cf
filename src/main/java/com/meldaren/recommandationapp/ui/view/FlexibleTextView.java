/*
 * Collapses to six lines when the text needs more, and allows up to 100 lines when expanded.
 * onMeasure measures once to learn the line count, sets maxLines from isExpand, then measures
 * again so the limit applies. canExpand records whether the text went over six lines.
 */
package com.meldaren.recommandationapp.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.meldaren.recommandationapp.util.config.Logger;

public class FlexibleTextView extends TextView {

	private static final int LIMIT_LINE_SIZE = 6;

	private boolean isExpand;

	public boolean canExpand;
	
	public FlexibleTextView(Context context) {
		super(context);
	}

	public FlexibleTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public FlexibleTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		Logger.d("getLineCount",	"getLineCount:" + getLineCount());
		int lines = getLineCount();
		// setIsExpand only changes the flag. The view has to be measured again, for example
		// through requestLayout, before the new limit shows.
		if (lines > LIMIT_LINE_SIZE) {
			if (!isExpand) {
				setMaxLines(LIMIT_LINE_SIZE);
			} else {
				setMaxLines(100);
			}
			canExpand = true;
		} else {
			canExpand = false;
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	public boolean isExpand() {
		return isExpand;
	}

	public void setIsExpand(boolean isExpand) {
		this.isExpand = isExpand;
	}

	public boolean isCanExpand() {
		return canExpand;
	}

	public void setCanExpand(boolean canExpand) {
		this.canExpand = canExpand;
	}

}
