/*
 * Inflates operator_item_layout into itself and hands its image, title, content, two buttons and
 * two divider views to callers through getters. Each constructor stores the context and then calls
 * init and init2. init2's lookups depend on the inflation done in init. Both methods are
 * protected, so a subclass can swap the layout.
 */
package com.meldaren.recommandationapp.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.bralenex.R;

public class OperatorView extends FrameLayout {

	protected SimpleDraweeView itemView;
	
	protected TextView titleTv;
	
	protected TextView contentTv;
	
	protected TextView leftButton;
	
	protected TextView rightButton;
	
	protected View grayDevideLine;
	
	protected View whiteDevideLine;

	public Context mContext;
	public OperatorView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
		init();
		init2();
	}
	
	public OperatorView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.mContext = context;
		init();
		init2();
	}
	
	public OperatorView(Context context){
		super(context);
		this.mContext = context;
		init();
		init2();
		
	}
	
	protected void init(){
		LayoutInflater inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.operator_item_layout, this);
	}
	
	protected void init2() {
		itemView = (SimpleDraweeView) this.findViewById(R.id.background_img);
		// Sets the image height to its width divided by 1.78; for example, 356px wide gives 200px
		// tall. A layout without background_img makes this call throw a NullPointerException.
		itemView.setAspectRatio(1.78f);
		titleTv = (TextView) this.findViewById(R.id.title);
		contentTv = (TextView) this.findViewById(R.id.content);
		leftButton = (TextView) this.findViewById(R.id.left_button);
		rightButton = (TextView) this.findViewById(R.id.right_button);
		grayDevideLine = this.findViewById(R.id.listview_divide);
		whiteDevideLine = this.findViewById(R.id.listview_divide2);
	}

	public SimpleDraweeView getItemView() {
		return itemView;
	}

	public TextView getTitleTv() {
		return titleTv;
	}

	public TextView getContentTv() {
		return contentTv;
	}

	public TextView getLeftButton() {
		return leftButton;
	}

	public TextView getRightButton() {
		return rightButton;
	}
	
	public View getDevideLine() {
		return grayDevideLine;
	}

	public View getWhiteDevideLine() {
		return this.whiteDevideLine;
	}

}
