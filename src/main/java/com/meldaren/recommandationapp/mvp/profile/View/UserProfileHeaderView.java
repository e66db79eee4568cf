/*
 * Header for a user's profile page. It shows the avatar, gender icon, counts for dynamics,
 * following and fans with "new" badges, location and signature, plus a three-tab strip. Data comes
 * from the IProfilePresenter given through setProfilePresenter, which must be set before
 * setupHeadView or any click, since both read the presenter's ProfileBean. Tab taps are forwarded
 * to the presenter as indices 0 to 2, and tabClickAction redraws the strip for one of those
 * indices. Counter taps and avatar taps start other activities built from the same bean.
 */
package com.meldaren.recommandationapp.mvp.profile.View;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.bralenex.R;
import com.meldaren.recommandationapp.app.UserAccountInfo;
import com.meldaren.recommandationapp.model.RecPhoto;
import com.meldaren.recommandationapp.module.photochooser.PhotoReviewActivity;
import com.meldaren.recommandationapp.mvp.profile.mode.ProfileBean;
import com.meldaren.recommandationapp.mvp.profile.presenter.IProfilePresenter;
import com.meldaren.recommandationapp.ui.CommenActivity;
import com.meldaren.recommandationapp.ui.UserProfileDetailActivity;
import com.meldaren.recommandationapp.ui.webview.StringUtils;
import com.xiaomi.mistatistic.sdk.MiStatInterface;

import java.util.ArrayList;

public class UserProfileHeaderView extends RelativeLayout implements View.OnClickListener{

	private IProfilePresenter mProfilePresenter;
	
	private SimpleDraweeView mUserPoster;
	
	private ImageView mUserGender;
	
	private TextView mClassify;

	private TextView mPhotoList;
	
	private TextView mFavorite;
	
	private View mUserDynamic;
	
	private View mUserAttention;
	
	private View mUserFans;

	private TextView mUserDynamicNum;
	
	private TextView mUserDynamicTitle;
	
	private TextView mUserDynamicDot;
	
	private TextView mUserAttentionNum;
	
	private TextView mUserAttentionTitle;
	
	private TextView mUserAttentionDot;
	
	private TextView mUserFansNum;
	
	private TextView mUserFansTitle;
	
	private TextView mUserFansDot;

	private TextView mUserLocation;
	
	private TextView mUserSignature;
	
	private View mTabLayout;
	
	public UserProfileHeaderView(Context context,AttributeSet attrs,int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(context.LAYOUT_INFLATER_SERVICE);  
		layoutInflater.inflate(R.layout.profile_header_view, this);
		initView();
	}

	public UserProfileHeaderView(Context context,AttributeSet attrs ) {
		super(context, attrs);
		LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(context.LAYOUT_INFLATER_SERVICE);  
		layoutInflater.inflate(R.layout.profile_header_view, this);
		initView();
	}
	
	public UserProfileHeaderView(Context context) {
		super(context);
		LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(context.LAYOUT_INFLATER_SERVICE);  
		layoutInflater.inflate(R.layout.profile_header_view, this);
		initView();
	}
	 
	/**
	 * Each of the three counter blocks includes the same item layout, so value, title and badge
	 * views are found inside each block rather than on this view.
	 */
	private void initView(){
		setClipChildren(false);
		setBackgroundColor(getResources().getColor(R.color.BG_WHITE));
		mUserPoster = (SimpleDraweeView) findViewById(R.id.img_badge);
		mUserGender = (ImageView)findViewById(R.id.user_gender);
		mUserDynamic = findViewById(R.id.user_dynamic);
		mUserAttention = findViewById(R.id.user_attention);
		mUserFans = findViewById(R.id.user_fans);
		mUserLocation = (TextView) findViewById(R.id.location_tv);
		mUserSignature = (TextView) findViewById(R.id.signature_tv);
		mClassify = (TextView)findViewById(R.id.classify_item);
		mPhotoList = (TextView)findViewById(R.id.photolist_item);
		mFavorite = (TextView)findViewById(R.id.favorite_item);
		mTabLayout = findViewById(R.id.tab_layout);

		mClassify.setOnClickListener(this);
		mPhotoList.setOnClickListener(this);
		mFavorite.setOnClickListener(this);
		
		mUserDynamicNum = (TextView) mUserDynamic.findViewById(R.id.item_value);
		mUserDynamicTitle = (TextView) mUserDynamic.findViewById(R.id.item_name);
		mUserDynamicDot = (TextView) mUserDynamic.findViewById(R.id.item_notification);
		mUserAttentionNum= (TextView) mUserAttention.findViewById(R.id.item_value);
		mUserAttentionTitle = (TextView) mUserAttention.findViewById(R.id.item_name);
		mUserAttentionDot= (TextView) mUserAttention.findViewById(R.id.item_notification);
		mUserFansNum= (TextView) mUserFans.findViewById(R.id.item_value);
		mUserFansTitle = (TextView) mUserFans.findViewById(R.id.item_name);
		mUserFansDot = (TextView) mUserFans.findViewById(R.id.item_notification);
		mUserFans.setOnClickListener(this);
		mUserAttention.setOnClickListener(this);
		mUserDynamic.setOnClickListener(this);
		mUserPoster.setOnClickListener(this);
	}
	
	/**
	 * Gives the tab strip's top offset within this header. It is meaningful only after layout has
	 * run.
	 */
	public int getTabLayoutTop(){
		return mTabLayout.getTop();
	}
	
	/**
	 * Index 0 selects classify, 1 photo list and 2 favorite. The selected tab gets its "selected"
	 * top icon and the shared underline drawable at the bottom; the others get "unselect" icons
	 * and no bottom drawable. Any other index changes nothing.
	 */
	public void tabClickAction(int selection) {
		Drawable drawableBottom = getResources().getDrawable(R.drawable.profile_selected_icon);
		switch (selection) {
		case 0:
			Drawable drawableClassifySelect = null;
			Drawable drawablePhotoListUnselect = null;
			Drawable drawableFavoriteUnselect = null;

			drawableClassifySelect = getResources().getDrawable(R.drawable.profile_classify_selected);
			drawablePhotoListUnselect = getResources().getDrawable(R.drawable.profile_photolist_unselect);
			drawableFavoriteUnselect = getResources().getDrawable(R.drawable.profile_favorite_unselect);
			mClassify.setCompoundDrawablesWithIntrinsicBounds(null, drawableClassifySelect, null,drawableBottom);
			mPhotoList.setCompoundDrawablesWithIntrinsicBounds(null, drawablePhotoListUnselect,null, null);
			mFavorite.setCompoundDrawablesWithIntrinsicBounds(null,drawableFavoriteUnselect, null, null);
			break;
			
		case 1:
			Drawable drawableClassifyUnSelect = null;
			Drawable drawablePhotoListSelected = null;
			Drawable drawableFavoriteUnSelected = null;

			drawableClassifyUnSelect = getResources().getDrawable(R.drawable.profile_classify_unselect);
			drawablePhotoListSelected = getResources().getDrawable(R.drawable.profile_photolist_selected);
			drawableFavoriteUnSelected = getResources().getDrawable(R.drawable.profile_favorite_unselect);
			mClassify.setCompoundDrawablesWithIntrinsicBounds(null, drawableClassifyUnSelect, null, null);
			mPhotoList.setCompoundDrawablesWithIntrinsicBounds(null, drawablePhotoListSelected,null, drawableBottom);
			mFavorite.setCompoundDrawablesWithIntrinsicBounds(null,drawableFavoriteUnSelected, null, null);
			break;
			
		case 2:
			Drawable drawableClassifyUnSelect1 = null;
			Drawable drawablePhotoListUnSelected1 = null;
			Drawable drawableFavoritSelected1 = null;

			drawableClassifyUnSelect1 = getResources().getDrawable(R.drawable.profile_classify_unselect);
			drawablePhotoListUnSelected1 = getResources().getDrawable(R.drawable.profile_photolist_unselect);
			drawableFavoritSelected1 = getResources().getDrawable(R.drawable.profile_favorite_selected);
			
			mClassify.setCompoundDrawablesWithIntrinsicBounds(null, drawableClassifyUnSelect1, null, null);
			mPhotoList.setCompoundDrawablesWithIntrinsicBounds(null, drawablePhotoListUnSelected1,null, null);
			mFavorite.setCompoundDrawablesWithIntrinsicBounds(null,drawableFavoritSelected1, null, drawableBottom);
			break;

		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_badge:
			// When the shown profile's user id equals the logged-in account id, the avatar opens
			// the user's profile detail page and records a count event; otherwise it opens a
			// full-screen preview of that user's avatar.
			if(mProfilePresenter.getProfileBean().getUser().getId() == UserAccountInfo.getInstance().getId()){
				//跳转到用户资料页
				Intent _intent3 = new Intent(getContext(), UserProfileDetailActivity.class);
				_intent3.putExtra("FROM", "我的");
				MiStatInterface.recordCountEvent("我的", "点击个人资料");
				getContext().startActivity(_intent3);
			}else{
				startReviewPhotoActivity(mProfilePresenter.getProfileBean());
			}
			break;

		// Tabs are not redrawn here; the tap only passes the tab index to the presenter.
		case R.id.classify_item:
			mProfilePresenter.changeTab(0);
			break;
			
		case R.id.photolist_item:
			mProfilePresenter.changeTab(1);
			break;
			
		case R.id.favorite_item:
			mProfilePresenter.changeTab(2);
			break;
		// Only the user id is passed here, while the attention and fans pages receive the whole
		// ProfileBean. The pagetype value tells CommenActivity which page to show.
		case R.id.user_dynamic:
			Intent _intent3 = new Intent(getContext(), CommenActivity.class);
			_intent3.putExtra("pagetype", 2);
			Bundle bundle3 = new Bundle();
			bundle3.putSerializable("userId", mProfilePresenter.getProfileBean().getUser().getId());
			_intent3.putExtra("Bundle", bundle3);
			getContext().startActivity(_intent3);
			break;
		case R.id.user_attention:
			// Tapping a counter hides its "new" badge right away, before the next setupHeadView
			// decides its state again.
			mUserAttentionDot.setVisibility(View.GONE);
			Intent _intent2 = new Intent(getContext(), CommenActivity.class);
			_intent2.putExtra("pagetype", 21);
			Bundle bundle2 = new Bundle();
			bundle2.putSerializable("intent_data", mProfilePresenter.getProfileBean());
			_intent2.putExtra("Bundle", bundle2);
			getContext().startActivity(_intent2);
			break;
		case R.id.user_fans:
			mUserFansDot.setVisibility(View.GONE);
			Intent _intent = new Intent(getContext(), CommenActivity.class);
			_intent.putExtra("pagetype", 20);
			Bundle bundle = new Bundle();
			bundle.putSerializable("intent_data", mProfilePresenter.getProfileBean());
			_intent.putExtra("Bundle", bundle);
			getContext().startActivity(_intent);
			break;
		}
	}

	public void setProfilePresenter(IProfilePresenter mProfilePresenter) {
		this.mProfilePresenter = mProfilePresenter;
	}
	
	/**
	 * Throws when no presenter was set. The bean and its user must be non-null because they are
	 * used without checks.
	 */
	public void setupHeadView() throws Exception{
		if(mProfilePresenter == null){
			throw new Exception("ProfilePresenter is null");
		}
		ProfileBean bean = mProfilePresenter.getProfileBean();
		mUserPoster.setImageURI(Uri.parse(bean.getUser().getHeadImageSmall()));
		
		// Gender 1 shows the male icon and 0 the female icon. Any other value hides the icon.
		if(bean.getUser().getGender() == 1){
			mUserGender.setVisibility(View.VISIBLE);
			mUserGender.setImageResource(R.drawable.profile_male);
		}else if(bean.getUser().getGender() == 0){
			mUserGender.setVisibility(View.VISIBLE);
			mUserGender.setImageResource(R.drawable.profile_female);
		}else{
			mUserGender.setVisibility(View.GONE);
		}
		
    	// Concatenating with an empty string turns each count into text, so a fans count of 5
    	// shows "5".
    	mUserDynamicNum.setText(""+bean.getDynamicNum());
    	mUserDynamicTitle.setText("动态");
    	
    	mUserFansTitle.setText("粉丝");
    	mUserFansNum.setText(""+bean.getFansNum());
    	
    	mUserAttentionTitle.setText("关注");
    	mUserAttentionNum.setText(""+bean.getCareNum());
    	 
    	// New-count strings drive the badges. "0" or an empty value hides the badge, and any other
    	// value is shown as is, so "3" shows a badge reading 3.
    	if(StringUtils.isStringEqual(bean.getNewCareNum(), "0") || TextUtils.isEmpty(bean.getNewCareNum())){
    		mUserAttentionDot.setVisibility(View.GONE);
    	}else{
    		mUserAttentionDot.setText(bean.getNewCareNum());
    		mUserAttentionDot.setVisibility(View.VISIBLE);
    	}
    	
    	if(StringUtils.isStringEqual(bean.getNewFansNum(), "0") || TextUtils.isEmpty(bean.getNewFansNum())){
    		mUserFansDot.setVisibility(View.GONE);
    	}else{
    		mUserFansDot.setText(bean.getNewFansNum());
    		mUserFansDot.setVisibility(View.VISIBLE);
    	}
    	
    	// Location and signature lines collapse when empty, so no blank rows are left in the
    	// header.
    	if(TextUtils.isEmpty(bean.getUser().getArea())){
    		mUserLocation.setVisibility(View.GONE);
    	}else{
    		mUserLocation.setVisibility(View.VISIBLE);
    		mUserLocation.setText(bean.getUser().getArea());
    	}
    	
    	if(TextUtils.isEmpty(bean.getUser().getSignature())){
    		mUserSignature.setVisibility(View.GONE);
    	}else{
    		mUserSignature.setVisibility(View.VISIBLE);
    		mUserSignature.setText(bean.getUser().getSignature());
    	}
	}
	
	/**
	 * Builds a one-item photo list from the avatar. The small URL is the small head image, and the
	 * middle and origin URLs are the full head image. It opens the preview at index 0. The cast
	 * requires this view's context to be an Activity so the fade transition can be applied.
	 */
	private void startReviewPhotoActivity(ProfileBean detail){
		Intent mIntent = new Intent(getContext(),
				PhotoReviewActivity.class);
		ArrayList<RecPhoto> firstList = new ArrayList<RecPhoto>();
		RecPhoto first = new RecPhoto();
		first.isNet = true;
		first.small = detail.getUser().getHeadImageSmall();
		first.middle = detail.getUser().getHeadImage();
		first.origin = detail.getUser().getHeadImage();
		firstList.add(first);
		mIntent.putExtra("paths", firstList);
		mIntent.putExtra("model", 4);
		mIntent.putExtra("from_net",true);
		mIntent.putExtra("default_selection", 0);
		getContext().startActivity(mIntent);
		((Activity) getContext()).overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
	}
	public void clearData(){
		mUserGender.setVisibility(View.GONE);
    	mUserDynamicNum.setText("");
    	mUserDynamicTitle.setText("动态");
    	
    	mUserFansTitle.setText("粉丝");
    	mUserFansNum.setText("");
    	
    	mUserAttentionTitle.setText("关注");
    	mUserAttentionNum.setText("");
    	
		mUserAttentionDot.setVisibility(View.GONE);
		mUserFansDot.setVisibility(View.GONE);
    	mUserLocation.setVisibility(View.GONE);
    	mUserSignature.setVisibility(View.GONE);
    	
    	mUserPoster.setImageURI(Uri.parse("res://com.bralenex/" + R.drawable.user_icon));
	}
}
