/*
 * Lists nearby users with their name, avatar, a rounded distance line and a follow button.
 * Distances are rounded up to a hundred metres by getNearDistance before display. setTextByStatus
 * labels the button from the user's notice status and wires its click to follow or unfollow
 * through AttentionUtil, updating the stored status and refreshing the list when the request
 * succeeds.
 */
package com.meldaren.recommandationapp.ui.adapter;

import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.bralenex.R;
import com.meldaren.recommandationapp.controller.FusionCallBack;
import com.meldaren.recommandationapp.controller.FusionMessage;
import com.meldaren.recommandationapp.data.LocationUserData;
import com.meldaren.recommandationapp.mvp.profile.mode.Fan;
import com.meldaren.recommandationapp.mvp.profile.netmessage.AttentionUtil;
import com.meldaren.recommandationapp.ui.BaseActivity;
import com.meldaren.recommandationapp.ui.base.adapter.LazyLoadAdapter;
import com.meldaren.recommandationapp.util.Utils;
import com.meldaren.recommandationapp.util.ViewHolderUtils;

import java.util.List;

public class LocationFriendListAdapter extends LazyLoadAdapter {
	private BaseActivity mContext;
	/**
	 * Held by reference; getCount and getItem read it without a null check.
	 */
	private List<LocationUserData> mListUser;

	public LocationFriendListAdapter(BaseActivity context, List<LocationUserData> lstUser, AbsListView listview) {
		super(listview);
		mContext = context;
		mListUser = lstUser;
	}

	@Override
	public int getCount() {
		return mListUser.size();
	}

	@Override
	public LocationUserData getItem(int position) {
		return mListUser.get(position);
	}

	@Override
	public long getItemId(int position) {
		return mListUser.get(position).user.getId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.fanlist_item_layout, null);
		}
		TextView tvName = ViewHolderUtils.get(convertView, R.id.item_title);
		SimpleDraweeView ivBadge = ViewHolderUtils.get(convertView, R.id.user_icon);
		TextView tvDescription = ViewHolderUtils.get(convertView, R.id.sub_title);
		TextView tvStatus = (TextView) convertView
				.findViewById(R.id.attention_button);
		LocationUserData userData = mListUser.get(position);
		// Name, distance and avatar are bound only when user is set, but getItemId and
		// setTextByStatus read user without a check, so each entry needs a non-null user.
		if (userData.user != null) {
			String name = Utils.getUserRemark(mContext, userData.user);
			tvName.setText(name);
			
			String str = "距离你" + getNearDistance(userData.distance) +"米以内";
			tvDescription.setText(str);
			tvDescription.setVisibility(View.VISIBLE);
			ivBadge.setImageURI(Uri.parse(userData.user.getHeadImage()));
		}
		setTextByStatus(tvStatus, userData);
		return convertView;
	}

	
	// rounds the distance up to whole hundreds of metres, at least 100
	private int getNearDistance(int realDis) {
		// Worked example: 250 gives (250+99)/100*100 = 349/100*100 = 300, and 101 gives 200; 100,
		// 0 or negatives keep 100. Integer division does the truncation.
		int nearDis = 100;
		if (realDis > 100) {
			nearDis = (realDis+99)/100*100;
		}
		return nearDis;
	}
	
	/**
	 * A fresh listener is attached on every bind, so it always acts on this row's item even when
	 * the view is recycled.
	 */
	private void setTextByStatus(TextView mAttenButton, final LocationUserData mItem) {
		// Mutual and one-way follows show as selected; anything else reads as not following.
		if (mItem.user.getNoticeStatus() == Fan.NOTICE_EACH) {
			mAttenButton.setText(Fan.NOTICE_EACH_STR);
			mAttenButton.setSelected(true);
		} else if (mItem.user.getNoticeStatus() == Fan.NOTICE_SIGNAL) {
			mAttenButton.setText(Fan.NOTICE_SIGNAL_STR);
			mAttenButton.setSelected(true);
		} else {
			mAttenButton.setText(Fan.NOTNOTICE_STR);
			mAttenButton.setSelected(false);
		}
		mAttenButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A status other than NOTNOTICE means the user is followed, so the tap unfollows;
				// 0L is passed as the second id in both calls.
				if (mItem.user.getNoticeStatus() != Fan.NOTNOTICE) {
					AttentionUtil.cancellAttention(mContext, mItem.user.getId(), 0L,
							new FusionCallBack() {

								@Override
								public void onFinish(
										FusionMessage message) {
									super.onFinish(message);
									// Only success updates the status and calls
									// notifyDataSetChanged, which rebinds the button; a failure
									// leaves the label unchanged.
									mItem.user.setNoticeStatus(Fan.NOTNOTICE);
									notifyDataSetChanged();
								}

								@Override
								public void onFailed(FusionMessage message) {
									super.onFailed(message);
								}
							});
				} else {
					AttentionUtil.addAttention(mContext, mItem.user.getId(), 0L,
							new FusionCallBack() {

								@Override
								public void onFinish(
										FusionMessage message) {
									super.onFinish(message);
									// The response data is unboxed as the new status, which may be
									// mutual or one-way.
									mItem.user.setNoticeStatus((Integer) message
											.getResponseData());
									notifyDataSetChanged();
								}

								@Override
								public void onFailed(FusionMessage message) {
									super.onFailed(message);
								}
							});
				}
			}
		});
	}
	
}
