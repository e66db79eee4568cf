/*
 * Shows a fixed profile: it fetches friend 1's profile over FusionBus and puts the head image in a
 * drawee view and the name in a header TextView handed in from outside. The description comes from
 * AppPrefs. Views are bound in onViewCreated and the request starts right after, so
 * setHeaderTextView must be called before the reply arrives.
 */
package com.meldaren.recommandationapp.ui.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.bralenex.R;
import com.meldaren.recommandationapp.controller.FusionBus;
import com.meldaren.recommandationapp.controller.FusionCallBack;
import com.meldaren.recommandationapp.controller.FusionMessage;
import com.meldaren.recommandationapp.data.FriendProfileData;
import com.meldaren.recommandationapp.http.impl.NetTaskMessage;
import com.meldaren.recommandationapp.persistent.AppPrefs;
import com.meldaren.recommandationapp.service.profile.FriendProfileMessage;

public class NPCProfileFragment extends BaseFragment{

	private TextView mTvHeaderNew;
	private SimpleDraweeView mIvBadge;
	private TextView mTvDesc;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.activity_npc_profile, null);
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		initUI(view);
		startQuery();
	}
	
	public void setHeaderTextView(TextView tvHeader) {
		mTvHeaderNew = tvHeader;
	}
	
	private void initUI(View view) {
		mIvBadge = (SimpleDraweeView) view.findViewById(R.id.iv_badge);
		mTvDesc = (TextView) view.findViewById(R.id.tv_description);
	}
	
	private void startQuery() {
		FriendProfileMessage message = new FriendProfileMessage(NetTaskMessage.HTTP_TYPE.HTTP_TYPE_GET);
		message.setParam("token", AppPrefs.getInstance(getActivity()).getSessionId());
		// The friend id is fixed at 1, so the same profile is requested every time.
		message.setParam("friendId", 1);
		message.setFusionCallBack(new FusionCallBack() {

			@Override
			public void onFinish(FusionMessage msg) {
				super.onFinish(msg);
				FriendProfileData data = (FriendProfileData)msg.getResponseData();
				fillData(data);
			}

			@Override
			public void onFailed(FusionMessage msg) {
				// Failure leaves the badge, name and description as inflated.
				super.onFailed(msg);
			}
		});
		FusionBus.getInstance(getActivity()).sendMessage(message);
	}

	private void fillData(FriendProfileData data) {
		if(data != null) {
			mIvBadge.setImageURI(Uri.parse(data.info.getHeadImage()));
			// mTvHeaderNew is null unless setHeaderTextView was called first.
			mTvHeaderNew.setText(data.info.getName());
		}
		// The description comes from preferences and is set even when the reply carried no data.
		mTvDesc.setText(AppPrefs.getInstance(getActivity()).getNPCDesc());
	}
}
