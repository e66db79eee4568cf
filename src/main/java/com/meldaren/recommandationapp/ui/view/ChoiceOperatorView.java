/*
 * A card view that inflates choice_operator_item_layout into itself and exposes its image, title,
 * content, two buttons, two dividers and tag label through getters for callers to fill in. Each
 * constructor stores the context, then calls init to inflate and init2 to look up the children.
 * init2 must run after init, because before inflation every lookup returns null. setmTagTv
 * replaces only the stored reference, not the view the layout shows.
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

public class ChoiceOperatorView extends FrameLayout {

	protected SimpleDraweeView itemView;

	protected TextView titleTv;

	protected TextView contentTv;

	protected TextView leftButton;

	protected TextView rightButton;

	protected View grayDevideLine;

	protected View whiteDevideLine;

	protected TextView mTagTv;

	private Context mContext;

	public ChoiceOperatorView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
		init();
		init2();
	}

	public ChoiceOperatorView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.mContext = context;
		init();
		init2();
	}

	public ChoiceOperatorView(Context context) {
		super(context);
		this.mContext = context;
		init();
		init2();
	}

	/**
	 * This is protected so a subclass can inflate another layout. That layout must still contain
	 * every id init2 looks up, or the matching fields stay null.
	 */
	protected void init() {
		LayoutInflater inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.choice_operator_item_layout, this);

	}

	protected void init2() {
		// Unlike OperatorView, no aspect ratio is set on the image here, so its size comes
		// entirely from the layout.
		itemView = (SimpleDraweeView) this.findViewById(R.id.background_img);

		titleTv = (TextView) this.findViewById(R.id.title);
		contentTv = (TextView) this.findViewById(R.id.content);
		leftButton = (TextView) this.findViewById(R.id.left_button);
		rightButton = (TextView) this.findViewById(R.id.right_button);
		grayDevideLine = this.findViewById(R.id.listview_divide);
		whiteDevideLine = this.findViewById(R.id.listview_divide2);
		mTagTv = (TextView) this.findViewById(R.id.tag_name);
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

	/**
	 * @return the mTagTv
	 */
	public TextView getmTagTv() {
		return mTagTv;
	}

	/**
	 * @param mTagTv the mTagTv to set
	 */
	public void setmTagTv(TextView mTagTv) {
		this.mTagTv = mTagTv;
	}
	

}
