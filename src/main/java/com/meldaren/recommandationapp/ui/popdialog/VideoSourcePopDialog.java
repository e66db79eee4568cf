/*
 * A dialog anchored to the bottom of the screen lets the user pick a video source and then an item
 * from that source, which opens in a web view. onCreate reads the FeedDetailData from the
 * arguments. onCreateView sizes the window to full width and 280dp tall and finds the two row
 * containers. onViewCreated adds one label per play-list entry whose status is 1, then simulates a
 * click on the first label. That click fills the content rows and highlights the label. Tapping a
 * content row starts X5WebviewActivity for that item and closes the dialog.
 */
package com.meldaren.recommandationapp.ui.popdialog;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bralenex.R;
import com.meldaren.recommandationapp.data.FeedDetailData;
import com.meldaren.recommandationapp.data.PlaylistData;
import com.meldaren.recommandationapp.ui.BaseActivity;
import com.meldaren.recommandationapp.ui.webview.X5WebviewActivity;
import com.meldaren.recommandationapp.util.Utils;

public class VideoSourcePopDialog extends DialogFragment{
	private BaseActivity mContext;
	private FeedDetailData mEntityDetail;
	private View mFragmentView;
	private int mSelectPos;
	
	private LinearLayout mSourceList,mContentList;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The cast requires the hosting activity to be a BaseActivity.
		mContext = (BaseActivity) getActivity();
		setStyle(DialogFragment.STYLE_NO_TITLE, R.style.jianjianDialig3);
        if (getArguments() != null) {
        	mEntityDetail = (FeedDetailData) getArguments().getSerializable("entity_detail");
        }
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		getDialog().getWindow().setGravity(Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL);
        Window win = this.getDialog().getWindow();
        // Padding is cleared so the MATCH_PARENT width really reaches both screen edges.
        win.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = win.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = Utils.dip2px(280);
        win.setAttributes(lp);
		
        mFragmentView = View.inflate(mContext, R.layout.video_select_layout, null);
        mSourceList = (LinearLayout) mFragmentView.findViewById(R.id.source_list);
        mContentList = (LinearLayout) mFragmentView.findViewById(R.id.source_content_list);
		return mFragmentView;
	}
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		fillSourceData();
	}
	private void fillSourceData(){
		// Entries whose status is not 1 are skipped, so a label's child index can differ from its
		// playList index. If entry 0 has status 0 and entry 1 has status 1, child 0 shows
		// playList[1].
		int size = mEntityDetail.playList.size();
		for(int i = 0;i<size;i++){
			// Captured as final so each label's listener fills the rows for its own entry.
			final PlaylistData mContentData = mEntityDetail.playList.get(i);
			if(mEntityDetail.playList.get(i).status!=1){
				continue;
			}
			TextView mSourceTv= new TextView(mContext);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(Utils.dip2px(120), LinearLayout.LayoutParams.MATCH_PARENT);
			mSourceTv.setText(mEntityDetail.playList.get(i).sourceName);
			mSourceTv.setTextSize(15.0f);
			mSourceTv.setGravity(Gravity.CENTER);
			mSourceList.addView(mSourceTv,params);
			mSourceTv.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					fillContentData(mContentData);
					refreshSourceTvColor((TextView) v);
				}
			});
		}
		// Select the first available source by default
		if(mSourceList.getChildCount() > 0){
			// callOnClick runs the same listener a tap would, so the first source is filled and
			// coloured. With no status-1 entries the content list stays empty.
			mSourceList.getChildAt(0).callOnClick();
		}
	}
	/**
	 * Labels are matched by reference, and each one gets one of two colours. The cast works
	 * because fillSourceData adds only TextViews to mSourceList.
	 */
	private void refreshSourceTvColor(TextView mSelectView){
		int size = mSourceList.getChildCount();
		for(int i=0;i<size;i++){
			TextView tv = (TextView) mSourceList.getChildAt(i);
			if(tv==mSelectView){
				tv.setTextColor(mContentList.getResources().getColorStateList(R.color.header_background));
			}else{
				tv.setTextColor(mContentList.getResources().getColorStateList(R.color.category_name_color));
			}
		}
	}
	private void fillContentData(PlaylistData mContentData){
		// Rows from the previously chosen source are removed, so switching sources replaces the
		// list instead of appending to it.
		mContentList.removeAllViews();
		int size = mContentData.infoList.size();
		for(int i=0 ; i<size ;i++){
			View mContentItemView = View.inflate(mContext, R.layout.video_content_item_layout, null);
			TextView mTitle = (TextView) mContentItemView.findViewById(R.id.content_name);
			TextView mDiscrip = (TextView) mContentItemView.findViewById(R.id.content_discripthion);
			mTitle.setText(mContentData.infoList.get(i).name);
			mDiscrip.setText(mContentData.infoList.get(i).subTitle);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Utils.dip2px(58));
			mContentList.addView(mContentItemView,params);
			// Copied into finals on each pass so every row's listener opens its own item's url and
			// name.
			final String url = mContentData.infoList.get(i).url;
			final String name = mContentData.infoList.get(i).name;
			mContentItemView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext, X5WebviewActivity.class);
					intent.putExtra("channel", url);
					intent.putExtra("channel_name", name);
					intent.putExtra("type", false);
					startActivity(intent);
					// dismissAllowingStateLoss does not throw if the activity has already saved
					// its state, which can happen once the new activity starts.
					dismissAllowingStateLoss();
				}
			});
		}
	}

}
