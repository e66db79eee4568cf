/*
 * Profile-column header view that inflates column_detail_head_layout into itself and looks up an
 * avatar and three counters plus a name line once. It then shows a ProfileColumnDetailData each
 * time fillData is called. Every constructor inflates before calling initView, so the findViewById
 * lookups there find the inflated children.
 */
package com.meldaren.recommandationapp.mvp.profile.View;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.bralenex.R;
import com.meldaren.recommandationapp.mvp.profile.mode.ProfileColumnDetailData;
import com.meldaren.recommandationapp.mvp.profile.mode.ProfileColumnItem;

public class ColumnDetailHeadView extends RelativeLayout{

	private SimpleDraweeView mUserPoster;
	
	private TextView mNametv;
	
	private TextView mDynamicTv;
	
	private TextView mPraisedTv;
	
	private TextView mFansTv;
	
	private ProfileColumnItem mItem;
	
	private ProfileColumnDetailData mDetailItem;
	
	
	public ColumnDetailHeadView(Context context,AttributeSet attrs,int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(context.LAYOUT_INFLATER_SERVICE);  
		// Passing this as the root attaches the layout's children directly under this
		// RelativeLayout, so findViewById on this view can reach them.
		layoutInflater.inflate(R.layout.column_detail_head_layout, this);
		initView();
	}

	public ColumnDetailHeadView(Context context,AttributeSet attrs ) {
		super(context, attrs);
		LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(context.LAYOUT_INFLATER_SERVICE);  
		layoutInflater.inflate(R.layout.column_detail_head_layout, this);
		initView();
	}
	
	public ColumnDetailHeadView(Context context) {
		super(context);
		LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(context.LAYOUT_INFLATER_SERVICE);  
		layoutInflater.inflate(R.layout.column_detail_head_layout, this);
		initView();
	}
	
	private void initView(){
		// With clipping off, children may draw outside this view's bounds.
		setClipChildren(false);
		setBackgroundColor(getResources().getColor(R.color.BG_WHITE));
		mUserPoster = (SimpleDraweeView) findViewById(R.id.user_icon);
		mNametv = (TextView) findViewById(R.id.user_name);
		mDynamicTv = (TextView) findViewById(R.id.user_dynamic_num);
		mPraisedTv = (TextView) findViewById(R.id.user_praised_num);
		mFansTv = (TextView) findViewById(R.id.user_fans_num);
	}
	
	/**
	 * Both item and item.getUser() are dereferenced without checks, so they must be non-null. The
	 * name line joins the user name, a bullet and the column name, then appends the suffix "专栏".
	 * Counts become plain decimal strings, so a dynamic count of 12 shows "12".
	 */
	public void fillData(ProfileColumnDetailData item){
		mUserPoster.setImageURI(Uri.parse(item.getUser().getHeadImageSmall()));
		mNametv.setText(item.getUser().getName() + " • " + item.getColumnName()+"专栏");
		mDynamicTv.setText(String.valueOf(item.getDynamicNum()));
		mPraisedTv.setText(String.valueOf(item.getPraiseNum()));
		mFansTv.setText(String.valueOf(item.getFansNum()));
	}
}
