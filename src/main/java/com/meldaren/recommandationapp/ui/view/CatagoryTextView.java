/*
 * Shows a category tag as centered text on a solid background with 2dp rounded corners, where
 * setCatagory picks the background color from a numeric category code. The constructors only store
 * the context.
 */
package com.meldaren.recommandationapp.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import com.meldaren.recommandationapp.util.Utils;

/**
 * 类型tag的textview
 * 
 */
public class CatagoryTextView extends TextView{
	private Context context;

	public CatagoryTextView(Context context) {
		super(context);
		this.context = context;
	}

	public CatagoryTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	public CatagoryTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
	}
	
	public void setCatagory(long catagory) {
		int color = 0x000000;
		int radius = Utils.dip2px(2f);
		// Codes are compared one at a time. 10002 and 10003 get the same color, and any code not
		// listed, including 0, falls through to the final branch.
		if (catagory == 10000L || catagory == 10001L || catagory == 10010L || catagory == 10014L) {
			color = Color.parseColor("#4187e7");
		} else if (catagory == 10008L || catagory == 10009L) {
			color = Color.parseColor("#6cc947");
		} else if (catagory == 10002L) {
			color = Color.parseColor("#9158d9");
		} else if (catagory == 10003L) {
			color = Color.parseColor("#9158d9");
		} else {
			//其他类型是红色
			color = Color.parseColor("#fd5c60");
		}
		GradientDrawable background = new GradientDrawable();
		background.setColor(color);
		background.setCornerRadius(radius);
		this.setGravity(Gravity.CENTER);
		this.setBackgroundDrawable(background);
		// The minimum width is Utils.getTextWidth of a three-character sample at the current text
		// size plus 4dp, so short tags share one width. If the text size changes after this call,
		// the minimum still reflects the old size.
		this.setMinWidth(Utils.getTextWidth("测试的", this.getTextSize()) + Utils.dip2px(4));
	}

}
