/*
 * Builds a bottom-anchored share sheet whose rows report a chosen share target to one listener.
 * The constructor inflates the layout and wires every row and the cancel text to onClick, while an
 * inner PopupWindow, pw, is the window actually displayed. show() first runs preShow() to size,
 * animate and attach the content to pw, then places it at the bottom centre of the anchor's
 * window. dismiss() and isShowing() act on pw, and pw's own dismiss callback is forwarded to the
 * listener.
 */
package com.meldaren.recommandationapp.ui.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bralenex.R;
import com.meldaren.recommandationapp.util.ImageLoader;

/**
 * @Description 分享自定义PopUpWindow
 */

public class SharePopUpWindow extends PopupWindow implements View.OnClickListener {
	
	/**
	 * Callback pair for callers: onDismiss when the sheet closes or cancel is tapped while hidden,
	 * onItemClicked with one of the SHARE_ codes below.
	 */
	public static interface OnShareActionListener {

		public void onDismiss();

		public void onItemClicked(int type);
	}

	private LayoutInflater inflater;
	/**
	 * The window that show(), dismiss() and isShowing() work on, so this object's own inherited
	 * window state is not what they report.
	 */
	private PopupWindow pw;
	private Context context;
	private View anchor, popUpView;
	private OnShareActionListener mListener;
	private ImageLoader mLoader = new ImageLoader();
	
	private LinearLayout llWeixin,llFriendCircle,llMituFriend,llMituTag,llFriendStatus;

	private TextView tvCancel;
	
	/**
	 * Codes passed to onItemClicked and accepted by setItemVisiblity; SHARE_WEIBO has no row in
	 * this layout, so it is never sent and toggles nothing.
	 */
	public static final int SHARE_MITU_FRIEND = 5;// 咪兔好友
	public static final int SHARE_MITU_TAG = 6; // 咪兔动态标签
	public static final int SHARE_MITU_FRIEND_STATUS = 7; // 咪兔动态好友
	public static final int SHARE_WEIXIN = 2; // 微信好友
	public static final int SHARE_FRIEND_CIRCLE = 3; // 朋友圈
	public static final int SHARE_WEIBO = 4; // 微博
	
	public SharePopUpWindow(View anchor) {
		super(anchor);
		this.anchor = anchor;
		pw = new PopupWindow(anchor.getContext());
		// ACTION_OUTSIDE reaches this interceptor because preShow() makes pw outside-touchable;
		// returning true consumes the touch after closing the sheet.
		pw.setTouchInterceptor(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
					pw.dismiss();
					return true;
				}
				return false;
			}
		});

		context = anchor.getContext();
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		popUpView = inflater.inflate(R.layout.layout_share_popup, null);
		
		llMituFriend = (LinearLayout) popUpView.findViewById(R.id.ll_mitu_friend);
		llMituFriend.setOnClickListener(this);
		llMituTag = (LinearLayout) popUpView.findViewById(R.id.ll_mitu_tag);
		llMituTag.setOnClickListener(this);
		llWeixin = (LinearLayout) popUpView.findViewById(R.id.ll_weixin);
		llWeixin.setOnClickListener(this);
		llFriendCircle = (LinearLayout) popUpView.findViewById(R.id.ll_friend_circle);
		llFriendCircle.setOnClickListener(this);
		llFriendStatus = (LinearLayout) popUpView.findViewById(R.id.ll_mitu_friend_status);
		llFriendStatus.setOnClickListener(this);
	
		
		tvCancel = (TextView) popUpView.findViewById(R.id.tv_cancel);
		tvCancel.setOnClickListener(this);
		setContentView(popUpView);
	}

	/**
	 * The stored listener receives item clicks as well as dismissals, and replaces any earlier
	 * one.
	 */
	public void setOnDismissListener(final OnShareActionListener listener) {
		this.mListener = listener;
	}

	/**
	 * preShow() must run before showing, or pw would have no size, content or dismiss forwarding.
	 */
	public void show() {
		preShow();
		pw.showAtLocation(this.anchor, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}

	/**
	 * With no inflated view, pw is left unconfigured.
	 */
	protected void preShow() {
		if (popUpView == null) {
			return;
		}
		pw.setWidth(LayoutParams.MATCH_PARENT);
		pw.setHeight(LayoutParams.WRAP_CONTENT);
		pw.setTouchable(true);
		pw.setFocusable(true);
		pw.setOutsideTouchable(true);
		pw.setAnimationStyle(R.style.anim_from_bottom);
		// Forwarding here means the listener hears every close of pw, including outside touches
		// and the cancel path.
		pw.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				if (mListener != null)
					mListener.onDismiss();
			}
		});
		pw.setContentView(popUpView);
	}

	@Override
	public void dismiss() {
		// Any exception from closing is swallowed, so callers never see a failure here.
		try {
			if (pw != null && pw.isShowing()) {
				pw.dismiss();
			}
		} catch (Exception e) {

		}
	}

	@Override
	public boolean isShowing() {
		return pw != null ? pw.isShowing() : false;
	}


	/**
	 * Example: setItemVisiblity(SHARE_WEIXIN, false) sets that row to GONE, so it also gives up
	 * its space; SHARE_WEIBO or any unknown code falls to default and changes nothing.
	 */
	public void setItemVisiblity(int flag, boolean vis) {
		switch (flag) {
		case SHARE_WEIXIN:
			this.llWeixin.setVisibility(vis ? View.VISIBLE : View.GONE);
			break;
		case SHARE_FRIEND_CIRCLE:
			this.llFriendCircle.setVisibility(vis ? View.VISIBLE : View.GONE);
			break;
		case SHARE_MITU_FRIEND:
			this.llMituFriend.setVisibility(vis ? View.VISIBLE : View.GONE);
			break;
		case SHARE_MITU_TAG:
			this.llMituTag.setVisibility(vis ? View.VISIBLE : View.GONE);
			break;
		case SHARE_MITU_FRIEND_STATUS:
			this.llFriendStatus.setVisibility(vis ? View.VISIBLE : View.GONE);
			break;
    	default:
    		break;
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// When pw is hidden its dismiss callback cannot fire, so the listener is told directly;
		// when showing, dismiss() triggers the callback through pw instead.
		case R.id.tv_cancel:
			if (!isShowing())
				mListener.onDismiss();
			dismiss();
			break;
		// Item rows send literal codes equal to the constants, e.g. 5 is SHARE_MITU_FRIEND; the
		// sheet stays open, so closing it is left to the listener.
		case R.id.ll_mitu_friend:  // 咪兔好友点击
			mListener.onItemClicked(5);
			break;
		case R.id.ll_mitu_friend_status: // 咪兔动态好友点击
			mListener.onItemClicked(7);
			break;
		case R.id.ll_mitu_tag: // 咪兔标签点击
			mListener.onItemClicked(6);
			break;
		case R.id.ll_weixin: // 微信好友点击
			mListener.onItemClicked(2);
			break;
		case R.id.ll_friend_circle: // 朋友圈点击
			mListener.onItemClicked(3);
			break;
		default:
			break;
		}
	}
	
}
