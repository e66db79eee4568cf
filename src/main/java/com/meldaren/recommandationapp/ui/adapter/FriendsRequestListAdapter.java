/*
 * Shows friend requests as rows with the requester's name, avatar, optional signature and a follow
 * button whose label and selected state come from the request status. Pressing the button toggles
 * following through AttentionUtil and, on success, writes the new status into the item and
 * refreshes the list, so the button relabels on the next bind. Tapping a row opens the requester's
 * profile, but only when the host is AddFriendMainActivity.
 */
package com.meldaren.recommandationapp.ui.adapter;

import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.bralenex.R;
import com.meldaren.recommandationapp.controller.FusionCallBack;
import com.meldaren.recommandationapp.controller.FusionMessage;
import com.meldaren.recommandationapp.data.FriendRequestDataItem;
import com.meldaren.recommandationapp.mvp.profile.mode.Fan;
import com.meldaren.recommandationapp.mvp.profile.netmessage.AttentionUtil;
import com.meldaren.recommandationapp.ui.AddFriendMainActivity;
import com.meldaren.recommandationapp.ui.BaseActivity;
import com.meldaren.recommandationapp.ui.base.adapter.LazyLoadAdapter;
import com.meldaren.recommandationapp.util.Utils;

import java.util.ArrayList;

public class FriendsRequestListAdapter extends LazyLoadAdapter {
	private BaseActivity mContext;
	/**
	 * Held by reference from the caller; getCount reads its size directly, so it must not be null.
	 */
	private ArrayList<FriendRequestDataItem> mListRec;

	public FriendsRequestListAdapter(BaseActivity context, ArrayList<FriendRequestDataItem> lstRec, AbsListView listview) {
		super(listview);
		mContext = context;
		mListRec = lstRec;
	}

	@Override
	public int getCount() {
		return mListRec.size();
	}

	@Override
	public FriendRequestDataItem getItem(int position) {
		return mListRec.get(position);
	}

	@Override
	public long getItemId(int position) {
		return mListRec.get(position).getId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder itemLayout;
        // Views are looked up once at inflation and cached in a ViewHolder stored as the tag, so
        // recycled rows skip findViewById.
        if (convertView == null) {
        	convertView = LayoutInflater.from(mContext).inflate(R.layout.fanlist_item_layout, null);
			itemLayout = new ViewHolder();
			itemLayout.tvName = (TextView) convertView.findViewById(R.id.item_title);
	        itemLayout.ivBadge = (SimpleDraweeView) convertView.findViewById(R.id.user_icon);
	        itemLayout.tvStatus = (TextView) convertView.findViewById(R.id.attention_button);
	        itemLayout.tvDescription = (TextView) convertView.findViewById(R.id.sub_title);
            convertView.setTag(itemLayout);
        }
        final FriendRequestDataItem mItem = mListRec.get(position);
        itemLayout = (ViewHolder) convertView.getTag();
        itemLayout.tvName.setText(mItem.getUser().getName());
        itemLayout.ivBadge.setImageURI(Uri.parse(mItem.getUser().getHeadImageSmall()));
        // An empty or null signature hides the subtitle; visibility is set in both branches so a
        // recycled row never keeps the previous row's state.
        if  (TextUtils.isEmpty(mItem.getUser().getSignature())) {
			itemLayout.tvDescription.setVisibility(View.GONE);
		} else {
			itemLayout.tvDescription.setVisibility(View.VISIBLE);
			itemLayout.tvDescription.setText(mItem.getUser().getSignature());
		}
        // Mutual and one-way follows both show as selected with their own label; any other status
        // counts as not following.
        if (mItem.getRequestStatus() == Fan.NOTICE_EACH) {
        	itemLayout.tvStatus.setText(Fan.NOTICE_EACH_STR);
        	itemLayout.tvStatus.setSelected(true);
        } else if (mItem.getRequestStatus() == Fan.NOTICE_SIGNAL) {
        	itemLayout.tvStatus.setText(Fan.NOTICE_SIGNAL_STR);
        	itemLayout.tvStatus.setSelected(true);
        } else {
        	itemLayout.tvStatus.setText(Fan.NOTNOTICE_STR);
        	itemLayout.tvStatus.setSelected(false);
        }
        itemLayout.tvStatus.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Any status other than NOTNOTICE means the user already follows, so the tap
				// unfollows; both calls target the item's getId.
				if (mItem.getRequestStatus() != Fan.NOTNOTICE) {
					AttentionUtil.cancellAttention(mContext, mItem.getId(), 0L, new FusionCallBack() {
						
						@Override
						public void onFinish(FusionMessage message) {
							super.onFinish(message);
							// Only success sets the status locally and rebinds the list; on
							// failure nothing changes, so the button keeps its old label.
							mItem.setRequestStatus(Fan.NOTNOTICE);
							notifyDataSetChanged();
						}
						@Override
						public void onFailed(FusionMessage message) {
							super.onFailed(message);
						}
					});
				} else {
					AttentionUtil.addAttention(mContext, mItem.getId(), 0L, new FusionCallBack() {
						
						@Override
						public void onFinish(FusionMessage message) {
							super.onFinish(message);
							// The response data is cast to Integer and stored as the new status,
							// which can be mutual or one-way per the branches above.
							mItem.setRequestStatus((Integer) message.getResponseData());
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
        convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Opening the profile uses getFriendId, not the getId used for follow calls, and
				// happens only for AddFriendMainActivity hosts.
				if (mContext instanceof AddFriendMainActivity) {
					Utils.startUserProfileActivity(mContext, mItem.getFriendId(), "新朋友");
				}
			}
		});
		return convertView;
	}
	
	private class ViewHolder {
		TextView tvName;
        SimpleDraweeView ivBadge;
        TextView tvStatus;
        TextView tvDescription;
    }

}
