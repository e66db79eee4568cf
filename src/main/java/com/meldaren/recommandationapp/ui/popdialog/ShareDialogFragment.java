/*
 * Shows a share dialog whose friend and moments buttons pass title, link, thumbnail and
 * description to WxFriendShare and then close it. onCreate reads these strings from the arguments,
 * and the header falls back to title and description when no redpack_share_title is given.
 * onResume attaches one listener to the three buttons and shows or hides the header texts. An
 * optional ShareCallBack, set through setmCallBack, hears about each share and each dismissal.
 */
package com.meldaren.recommandationapp.ui.popdialog;

import android.content.DialogInterface;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bralenex.R;
import com.meldaren.recommandationapp.share.WxFriendShare;
import com.meldaren.recommandationapp.util.Utils;

public class ShareDialogFragment extends DialogFragment
{
	protected WxFriendShare wxFriendShare;
	private long recommendId;
	private byte[] ba;
	private ShareCallBack mCallBack;
	private View.OnClickListener clickListener;
	private View shareToSession;
	private View shareToTimeLine;
	private View shareDialogLayout;
	private View closeIcon;
	private TextView shareTitle;
	private TextView shareSubTitle;
	private String mTitle;
	private String mDiscription;
	private String mDialogTitle;
	private String mDialogContent;
	private String mShareUri;
	private String mSmallUri;

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setStyle(DialogFragment.STYLE_NO_TITLE, R.style.jianjianDialig3);

		wxFriendShare = new WxFriendShare(getActivity(), null, null);
		if(getArguments()!=null) {
			// Title and description default to ""; the other four stay null when their key is
			// absent.
			mTitle = getArguments().getString("title", "");
			mDiscription = getArguments().getString("description", "");
			mDialogTitle = getArguments().getString("redpack_share_title");
			mDialogContent = getArguments().getString("content");
			mShareUri = getArguments().getString("WEB_URI");
			mSmallUri = getArguments().getString("url");
		}
		// Both header texts fall back together: content given without redpack_share_title is still
		// replaced by description.
		if(TextUtils.isEmpty(mDialogTitle)) {
			mDialogTitle = mTitle;
			mDialogContent = mDiscription;
		}
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View v = inflater.inflate(R.layout.publish_share_dialog, container, false);
		shareToSession = v.findViewById(R.id.share_to_friend);
		shareToTimeLine = v.findViewById(R.id.share_to_moments);
		shareDialogLayout = v.findViewById(R.id.share_dialog_layout);
		shareTitle = (TextView)v.findViewById(R.id.share_title);
		shareSubTitle = (TextView)v.findViewById(R.id.sub_title);
		closeIcon = v.findViewById(R.id.close_icon);

		// One white drawable with 4dp corners is used for both the root and the inner layout.
		GradientDrawable gd = new GradientDrawable();
		gd.setColor(getActivity().getResources().getColor(R.color.BG_WHITE));
		gd.setCornerRadius(Utils.dip2px(4));
		v.setBackgroundDrawable(gd);
		shareDialogLayout.setBackgroundDrawable(gd);

		return v;
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// Rebuilt and reattached on each resume. The close icon falls to default, so every button
		// ends by dismissing.
		clickListener = new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				switch (v.getId())
				{
					case R.id.share_to_friend:
						WxFriendShare.getWXFriendShare().share2Session(mTitle, mShareUri, mSmallUri, mDiscription, 0);
						if(mCallBack!=null) {
							mCallBack.shareToFriend();
						}
						break;
					case R.id.share_to_moments:
						WxFriendShare.getWXFriendShare().share2Timeline(mTitle, mShareUri, mSmallUri, 0);
						if(mCallBack!=null) {
							mCallBack.shareToMoments();
						}
						break;
					default:
						break;
				}
				// Dismissing leads to onDismiss, so a share tap reports both its share method and
				// dialogDismiss.
				dismissAllowingStateLoss();
			}
		};
		shareToSession.setOnClickListener(clickListener);
		shareToTimeLine.setOnClickListener(clickListener);
		closeIcon.setOnClickListener(clickListener);
		if(TextUtils.isEmpty(mDialogTitle)) {
			shareTitle.setVisibility(View.GONE);
		} else {
			shareTitle.setVisibility(View.VISIBLE);
			shareTitle.setText(mDialogTitle);
		}
		if(TextUtils.isEmpty(mDialogContent)) {
			shareSubTitle.setVisibility(View.GONE);
		} else {
			shareSubTitle.setVisibility(View.VISIBLE);
			shareSubTitle.setText(mDialogContent);
		}

	}

	/**
	 * Implemented by the caller to learn which share was chosen and when the dialog closed.
	 */
	public interface ShareCallBack{
		void shareToFriend();
		void shareToMoments();
		void dialogDismiss();
	}

	@Override
	public void onDismiss(DialogInterface dialog)
	{
		super.onDismiss(dialog);
		// Called on every dismissal, whether from a share, the close icon or any other way the
		// dialog closes.
		if(mCallBack!=null) {
			mCallBack.dialogDismiss();
		}
	}

	/**
	 * Leave null to get no reports; a callback set after a tap misses that tap's report.
	 */
	public void setmCallBack(ShareCallBack mCallBack)
	{
		this.mCallBack = mCallBack;
	}
}
