/*
 * Binds an OperatorData record to an OperatorView card and turns each of its two buttons into an
 * in-app action. Each constructor stores the context and settles on a view. initView2 then stores
 * the data and runs the five setters, so data must be assigned before any setter reads it. Whether
 * data.image is empty decides every colour and drawable choice. A button click sends an analytics
 * event and a collection record, then switches on the button's type code to open a screen or a
 * share dialog.
 */
package com.meldaren.recommandationapp.operation;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.bralenex.R;
import com.meldaren.recommandationapp.app.UserAccountInfo;
import com.meldaren.recommandationapp.mvp.Publish.NewPublishActivity;
import com.meldaren.recommandationapp.mvp.photolist.PhotoChooseActivity2;
import com.meldaren.recommandationapp.persistent.AppPrefs;
import com.meldaren.recommandationapp.service.config.InformationCollectionMessage;
import com.meldaren.recommandationapp.share.WeiboShare;
import com.meldaren.recommandationapp.share.WxFriendShare;
import com.meldaren.recommandationapp.ui.AddFriendMainActivity;
import com.meldaren.recommandationapp.ui.BaseActivity;
import com.meldaren.recommandationapp.ui.CommenActivity;
import com.meldaren.recommandationapp.ui.ContactsFriendActivity;
import com.meldaren.recommandationapp.ui.EntityDetailActivity;
import com.meldaren.recommandationapp.ui.FeedDetailActivity;
import com.meldaren.recommandationapp.ui.JianjianApplication;
import com.meldaren.recommandationapp.ui.NearFriendActivity;
import com.meldaren.recommandationapp.ui.TagRecSearchActivity;
import com.meldaren.recommandationapp.ui.popdialog.FeedMoreActionChooseFragment;
import com.meldaren.recommandationapp.ui.view.OperatorView;
import com.meldaren.recommandationapp.ui.webview.X5WebviewActivity;
import com.zhuge.analysis.stat.ZhugeSDK;

import java.util.HashMap;

public class OperatorViewManager implements operatorListioner {
	protected OperatorView view;
	protected Context mContext;
	protected OperatorData data;
	/**
	 * These public fields are read only inside operatorParamAction, at click time, so a caller may
	 * set them after construction. postion is sent as the event's order, tabName as its tabName,
	 * and location goes to the collection call.
	 */
	public int postion;
	public int locationStr;
	public String tabName;
	public int location;

	/**
	 * Uses the given view, or builds a new OperatorView when it is null.
	 */
	public OperatorViewManager(Context cxt, OperatorView view, OperatorData data) {
		mContext = cxt;
		initView(view, false);
		initView2(data);
	}

	/**
	 * Always builds a fresh OperatorView, which the caller retrieves through getView.
	 */
	public OperatorViewManager(Context cxt, OperatorData data) {
		mContext = cxt;
		initView(null, true);
		initView2(data);
	}

	/**
	 * A true flag forces a new view and ignores v. With a false flag a null v also yields a new
	 * view, so view is never null after this returns.
	 */
	protected void initView(OperatorView v, boolean flag) {
		if (flag) {
			view = new OperatorView(mContext);
		} else {
			if (v == null) {
				view = new OperatorView(mContext);
			} else {
				view = v;
			}
		}
	}

	/**
	 * data is stored before the setters run because every setter dereferences it; a null data
	 * would throw from setTitle.
	 */
	protected void initView2(OperatorData data) {
		this.data = data;
		setTitle();
		setContent();
		setLeftButton();
		setRightBUtton();
		setbackground();
	}

	public OperatorView getView() {
		return view;
	}

	/**
	 * An image URL is shown in the item view. Without one the item view becomes INVISIBLE, keeping
	 * its layout space, whereas a rejected button becomes GONE and collapses.
	 */
	@Override
	public void setbackground() {
		// 获取数据后执行
		if (!TextUtils.isEmpty(data.image)) {
			view.getItemView().setVisibility(View.VISIBLE);
			view.getItemView().setImageURI(Uri.parse(data.image));
		} else {
			view.getItemView().setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public void setTitle() {
		view.getTitleTv().setText(data.title);
		// Title and subtitle follow the same rule: white text over an image, a fixed resource
		// colour without one.
		if (!TextUtils.isEmpty(data.image)) {
			view.getTitleTv()
					.setTextColor(mContext.getResources().getColorStateList(R.color.BG_WHITE));
		} else {
			view.getTitleTv().setTextColor(mContext.getResources().getColorStateList(R.color.color3c3c3c));
		}

	}

	@Override
	public void setContent() {
		view.getContentTv().setText(data.subtitle);
		if (!TextUtils.isEmpty(data.image)) {
			view.getContentTv()
					.setTextColor(mContext.getResources().getColorStateList(R.color.BG_WHITE));
		} else {
			view.getContentTv().setTextColor(
					mContext.getResources().getColorStateList(R.color.profile_entrace_textcolor));
		}
	}

	@Override
	public void setLeftButton() {
		// isButtonLegal judges the type and label pair, and a rejected button is hidden with GONE.
		// The listener reads data through the outer instance when it fires, passing btnOneType and
		// btnOneParam.
		if (data.isButtonLegal(data.btnOneType, data.btnOne)) {
			view.getLeftButton().setVisibility(View.VISIBLE);
			view.getLeftButton().setText(data.btnOne);
			view.getLeftButton().setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					operatorParamAction(data.btnOneType, data.btnOneParam);
				}
			});
			// Over an image the button gets a white-stroke background and white text; otherwise it
			// gets the other stroke drawable and the header_background colour.
			if (!TextUtils.isEmpty(data.image)) {
				view.getLeftButton().setBackgroundDrawable(
						mContext.getResources().getDrawable(R.drawable.bg_transparent_4dpcorner_1dpffffffstroke));
				view.getLeftButton()
						.setTextColor(mContext.getResources().getColorStateList(R.color.BG_WHITE));
			} else {
				view.getLeftButton().setBackgroundDrawable(
						mContext.getResources().getDrawable(R.drawable.bg_transparent_4dpcorner_1dpfd5c60stroke));
				view.getLeftButton().setTextColor(
						mContext.getResources().getColorStateList(R.color.header_background));
			}
		} else {
			view.getLeftButton().setVisibility(View.GONE);
		}
	}

	@Override
	public void setRightBUtton() {
		// Mirrors setLeftButton, using the btnTwo label, type and param.
		if (data.isButtonLegal(data.btnTwoType, data.btnTwo)) {
			view.getRightButton().setVisibility(View.VISIBLE);
			view.getRightButton().setText(data.btnTwo);
			view.getRightButton().setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					operatorParamAction(data.btnTwoType, data.btnTwoParam);
				}
			});
			if (!TextUtils.isEmpty(data.image)) {
				view.getRightButton().setBackgroundDrawable(
						mContext.getResources().getDrawable(R.drawable.bg_transparent_4dpcorner_1dpffffffstroke));
				view.getRightButton()
						.setTextColor(mContext.getResources().getColorStateList(R.color.BG_WHITE));
			} else {
				view.getRightButton().setBackgroundDrawable(
						mContext.getResources().getDrawable(R.drawable.bg_transparent_4dpcorner_1dpfd5c60stroke));
				view.getRightButton().setTextColor(
						mContext.getResources().getColorStateList(R.color.header_background));
			}

		} else {
			view.getRightButton().setVisibility(View.GONE);
		}
	}

	/**
	 * Example: a type-16 button with param "123" tracks the event, records collection code 1006
	 * with data.tagId, then opens FeedDetailActivity with contentId 123L. Types with no case, such
	 * as 4, 11, 13, 17 or 19, fall to default and only run the tracking and collection steps.
	 */
	public void operatorParamAction(final int type, final String param) {
		//点击行为的行为统计在手机端
		HashMap<String, Object> eventObject = new HashMap<String, Object>();
		eventObject.put("tabName", tabName);
		eventObject.put("order", postion);
		// The raw type code is mapped through OperatorData.getTypeName before it is stored as
		// buttonType.
		eventObject.put("buttonType", OperatorData.getTypeName(type));
		ZhugeSDK.getInstance().track(mContext, "首页运营位", eventObject);
		
		// Every failure in here is caught and logged, and the click then does nothing. This covers a
		// collection call that fails, which also skips navigation, a param that Long.parseLong
		// rejects (types 16 and 18), and a context that is not a BaseActivity (type 20).
		try {
			// Passes the caller-set location and the tag id from data, with zeros for the three
			// long arguments.
			InformationCollectionMessage.collectionInfo(mContext,
					1006, 0L, 0L,
					0L, location, data.tagId);

			Intent intent;
			switch (type) {
			case 5:
				// 添加朋友(搜索用户)
				intent = new Intent();
				intent.setClass(mContext, AddFriendMainActivity.class);
				// CLEAR_TOP finishes any activities above an existing AddFriendMainActivity
				// instead of stacking a second copy.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				mContext.startActivity(intent);
				break;
			case 2:
				// 上传照片
				intent = new Intent(mContext, PhotoChooseActivity2.class);
				intent.putExtra(
						"extra.max_count", 9);
				mContext.startActivity(intent);
				break;
			case 1:
				// 搜标签
				intent = new Intent(mContext, TagRecSearchActivity.class);
				intent.putExtra("SEARCH_COME_FROM",
						3);
				mContext.startActivity(intent);
				break;
			case 3:
				// 发布推荐
				intent = new Intent(mContext, NewPublishActivity.class);
				mContext.startActivity(intent);
				break;
			case 6:
				// 搜索附近的人
				intent = new Intent();
				intent.setClass(mContext, NearFriendActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				mContext.startActivity(intent);
				break;
			case 7:
				// 通讯录
				intent = new Intent();
				intent.setClass(mContext, ContactsFriendActivity.class);
				intent.putExtra("CONTACT_MODE",
						1);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				mContext.startActivity(intent);
				break;
			case 8:
				intent = new Intent();
				intent.putExtra("FROM", "新朋友");
				intent.setClass(mContext, ContactsFriendActivity.class);
				intent.putExtra("CONTACT_MODE",
						2);
				// Unlike case 7, SINGLE_TOP combined with CLEAR_TOP lets an existing
				// ContactsFriendActivity at the top receive this intent through onNewIntent.
				// CONTACT_MODE 2 and the FROM extra also set it apart from case 7.
				intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
						| Intent.FLAG_ACTIVITY_CLEAR_TOP);
				mContext.startActivity(intent);
				break;
			// Cases 9 and 12 build the same intent with pagetype 6, while 10 and 14 use pagetype 8
			// and 7. Each passes an empty Bundle under the Bundle key.
			case 9:
				intent = new Intent(mContext, CommenActivity.class);
				intent.putExtra("pagetype", 6);
				Bundle b = new Bundle();
				intent.putExtra("Bundle", b);
				mContext.startActivity(intent);
				break;
			case 10:
				intent = new Intent(mContext, CommenActivity.class);
				intent.putExtra("pagetype",
						8);
				Bundle b2 = new Bundle();
				intent.putExtra("Bundle", b2);
				mContext.startActivity(intent);
				break;
			case 12:
				intent = new Intent(mContext, CommenActivity.class);
				intent.putExtra("pagetype", 6);
				Bundle b3 = new Bundle();
				intent.putExtra("Bundle", b3);
				mContext.startActivity(intent);
				break;
			case 14:
				intent = new Intent(mContext, CommenActivity.class);
				intent.putExtra("pagetype",
						7);
				Bundle b5 = new Bundle();
				intent.putExtra("Bundle", b5);
				mContext.startActivity(intent);
				break;
			case 15:
				// param becomes the channel extra and the whole OperatorData travels as
				// intent_data. That putExtra call only compiles if OperatorData is Parcelable or
				// Serializable.
				intent = new Intent(mContext, X5WebviewActivity.class);
				intent.putExtra("channel", param);
				intent.putExtra("intent_data", data);
				intent.putExtra("type", true);
				mContext.startActivity(intent);
				break;
			case 16:
				intent = new Intent(mContext, FeedDetailActivity.class);
				intent.putExtra("contentId", Long.parseLong(param));
				mContext.startActivity(intent);
				break;
			case 18:
				intent = new Intent(mContext, EntityDetailActivity.class);
				// The tag id comes from data rather than param, while param must parse as the long
				// entity id.
				intent.putExtra("tag_id", data.tagId);
				intent.putExtra("entity", Long.parseLong(param));
				mContext.startActivity(intent);
				break;
			case 20:
				// Builds a share chooser with copy and report hidden. Both the Weibo branch and
				// the show call cast mContext to BaseActivity.
				final FeedMoreActionChooseFragment chooseFragment = new FeedMoreActionChooseFragment();
				chooseFragment.setShowCopy(false);
				chooseFragment.setShowReport(false);
				chooseFragment.setClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Title and description are read from preferences when a share option is
						// tapped, defaulting to empty strings. Every target shares
						// UserAccountInfo's shareUri.
						String title = AppPrefs.getInstance(
								JianjianApplication.getInstance()).get(
								"redpack_share_title", "");
						String discription = AppPrefs.getInstance(
								JianjianApplication.getInstance()).get(
								"redpack_share_discription", "");
						// Identity comparison against the fragment's three action views picks the
						// target. A view matching none of them still dismisses the dialog.
						if (v == chooseFragment.getShareTOSenceActionView()) {
							WxFriendShare.getWXFriendShare().share2Session(
									title, UserAccountInfo.getInstance().shareUri,
									null, discription, 0);
						} else if (v == chooseFragment
								.getShareToTimelineActionView()) {
							WxFriendShare.getWXFriendShare().share2Timeline(
									title, UserAccountInfo.getInstance().shareUri,
									null, 0);
						} else if (v == chooseFragment
								.getShareToWeiboActionView()) {
							WeiboShare
									.shareWebPage(
											(BaseActivity) OperatorViewManager.this.mContext,
											title, discription, UserAccountInfo
													.getInstance().shareUri);
						}
						chooseFragment.dismissAllowingStateLoss();
					}
				});
				// The chooser is shown with an empty tag through the activity's support fragment
				// manager.
				chooseFragment.show(
						((BaseActivity) mContext).getSupportFragmentManager(), "");
				break;
			default:
				break;
			}
		} catch (Exception e) {
			Log.w("OperatorViewManager", "operator action failed", e);
		}
	}
}
