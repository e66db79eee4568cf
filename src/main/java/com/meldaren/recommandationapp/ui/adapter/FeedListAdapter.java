/*
 * Binds a list of Recommendation posts to list rows, choosing one of three layouts from each
 * post's contentType, and wires each default row's controls: open detail, profile, praise,
 * comment, favorite, share, copy and delete. getView fills default rows through the private setup
 * helpers and records every bound row view in itemViewMap by position. As the list's scroll
 * listener, onScrollStateChanged uses that map to choose a visible row whose big image is fully on
 * screen and has comments. It then drives a Handler cycle of start, change and dismiss messages
 * that pages that row's comments through an overlay list four at a time. Network actions go
 * through FusionBus messages whose callbacks change the shared Recommendation objects or mListRec
 * and then call notifyDataSetChanged so every row is rebound.
 */
package com.meldaren.recommandationapp.ui.adapter;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TextView.BufferType;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.bralenex.R;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.exception.WeiboException;
import com.meldaren.recommandationapp.app.UserAccountInfo;
import com.meldaren.recommandationapp.controller.FusionBus;
import com.meldaren.recommandationapp.controller.FusionCallBack;
import com.meldaren.recommandationapp.controller.FusionMessage;
import com.meldaren.recommandationapp.controller.JianjianFusionCallBack;
import com.meldaren.recommandationapp.http.impl.NetTaskMessage.HTTP_TYPE;
import com.meldaren.recommandationapp.model.Comment;
import com.meldaren.recommandationapp.model.Entity;
import com.meldaren.recommandationapp.model.RecPhoto;
import com.meldaren.recommandationapp.model.Recommendation;
import com.meldaren.recommandationapp.model.User;
import com.meldaren.recommandationapp.module.photochooser.PhotoReviewActivity;
import com.meldaren.recommandationapp.persistent.AppPrefs;
import com.meldaren.recommandationapp.service.config.InformationCollectionMessage;
import com.meldaren.recommandationapp.service.delete.DeleteRecommendMessage;
import com.meldaren.recommandationapp.service.publish.PublishWithShareToWXMessage;
import com.meldaren.recommandationapp.share.WeiboShare;
import com.meldaren.recommandationapp.share.WxFriendShare;
import com.meldaren.recommandationapp.ui.BaseActivity;
import com.meldaren.recommandationapp.ui.CommenActivity;
import com.meldaren.recommandationapp.ui.EntityDetailActivity;
import com.meldaren.recommandationapp.ui.FeedDetailActivity;
import com.meldaren.recommandationapp.ui.FeedVideoDetailActivity;
import com.meldaren.recommandationapp.ui.JianjianApplication;
import com.meldaren.recommandationapp.ui.base.TripBaseFragment.DialogClickListener;
import com.meldaren.recommandationapp.ui.popdialog.CommentLongPressDialogFragment;
import com.meldaren.recommandationapp.ui.popdialog.FeedMoreActionChooseFragment;
import com.meldaren.recommandationapp.ui.popdialog.WilllistChooseFragment;
import com.meldaren.recommandationapp.ui.view.RatingLinearlayout;
import com.meldaren.recommandationapp.ui.webview.StringUtils;
import com.meldaren.recommandationapp.ui.widget.CollapsibleTextView2;
import com.meldaren.recommandationapp.ui.widget.ListViewForScrollView;
import com.meldaren.recommandationapp.util.CommentNameClickable;
import com.meldaren.recommandationapp.util.FusionMessagUtil;
import com.meldaren.recommandationapp.util.FusionMessagUtil.FusionCallback;
import com.meldaren.recommandationapp.util.Utils;
import com.meldaren.recommandationapp.util.ViewHolderUtils;
import com.meldaren.recommandationapp.util.config.Logger;
import com.xiaomi.mistatistic.sdk.MiStatInterface;
import com.zhuge.analysis.stat.ZhugeSDK;

import java.util.ArrayList;
import java.util.HashMap;

public class FeedListAdapter extends BaseAdapter implements OnScrollListener {

	/**
	 * getViewTypeCount returns this, and the platform requires every getItemViewType result to be
	 * below it, so 101 keeps TYPE_FRIEND_WISHLIST (100) a valid index even though only three types
	 * are used.
	 */
	public static final int TYPE_COUNT = 101;
	public static final int TYPE_DEFAULT = 1;
	public static final int TYPE_VOTE = 2;
	public static final int TYPE_FRIEND_WISHLIST = 100;

	/**
	 * Message codes for the comment overlay Handler: START shows comments from index 0, CHANGE
	 * shows the page starting at msg.arg1, and DISMISS hides the overlay list.
	 */
	private static final int START_TO_SHOW_COMMENT = 1001;
	private static final int CHANGE_SHOW_COMMENT = 1002;
	private static final int DISMISS_COMMENT = 1003;
	

	/**
	 * The constructors replace this with the caller's own list object, so deleteRecommand's
	 * removal also changes the list the caller holds, and getCount needs it to be non-null.
	 */
	protected ArrayList<Recommendation> mListRec = new ArrayList<Recommendation>();
	protected BaseActivity mContext;
	protected AbsListView mListView;
	private OnCommentClickListener mListener;
	
	/**
	 * Label sent as the "position" property of analytics events and as the source passed to the
	 * profile screen; it stays null until the owner assigns it.
	 */
	public String str;

	/**
	 * Page size for the comment overlay; changeComment shows this many comments per step, each
	 * given 1500 ms.
	 */
	private static final int SHOW_COMMENT_COUNT =4;
	/**
	 * Header-adjusted index into mListRec of the row whose comment overlay is running, or -1
	 * before any row has been chosen.
	 */
	private int commentAnimationItem = -1;
	
	protected WxFriendShare wxFriendShare;
	private IWeiboShareAPI mWeiboShareAPI;
	
	/**
	 * Maps an adapter position to the last view bound for it in getView. Rows are recycled, so one
	 * view object can be stored under several positions; onScrollStateChanged, changeComment and
	 * dismissComment look rows up here by position.
	 */
	private HashMap<Integer,View> itemViewMap = new HashMap<Integer,View>();

	/**
	 * No shown code assigns this again, so the profile click listeners in getView are wired
	 * whenever the post has a user id.
	 */
	private boolean isHeadImageClickable = true;

	@Override
	public int getItemViewType(int position) {
		// getItem returns null past the end of the list, and that case falls through to
		// TYPE_DEFAULT. contentType 5 maps to TYPE_VOTE and 100 to TYPE_FRIEND_WISHLIST.
		Recommendation selected = getItem(position);
		if (selected != null) {
			if (selected.contentType == 5)
				return TYPE_VOTE;
			else if (selected.contentType == 100)
				return TYPE_FRIEND_WISHLIST;
		}

		return TYPE_DEFAULT;
	}

	/**
	 * Keeps only the context, the list and the share helpers; listView and the flag are not
	 * stored. mListView stays null, and onScrollStateChanged casts mListView, so only the
	 * three-argument constructor supports the comment overlay.
	 */
	public FeedListAdapter(BaseActivity context,ArrayList<Recommendation> lstRec,AbsListView listView,boolean isShowComment) {
		mContext = context;
		mListRec = lstRec;
		// Both share helpers come from static getters and are used later by the share branches of
		// the more-actions dialog.
		wxFriendShare = WxFriendShare.getWXFriendShare();
		mWeiboShareAPI = WeiboShare.getWeiboShareApi();
	}
	
	
	/**
	 * Same setup as the four-argument constructor; the extra flags and listView are not stored,
	 * and mListView stays null.
	 */
	public FeedListAdapter(BaseActivity context,ArrayList<Recommendation> lstRec,AbsListView listView,boolean isShowComment,boolean enableComment) {
		mContext = context;
		mListRec = lstRec;
		wxFriendShare = WxFriendShare.getWXFriendShare();
		mWeiboShareAPI = WeiboShare.getWeiboShareApi();
	}

	@Override
	public int getViewTypeCount() {
		return TYPE_COUNT;
	}

	public void setCommentListener(OnCommentClickListener listener) {
		mListener = listener;
	}
	
	/**
	 * The only constructor that stores listView, which onScrollStateChanged and
	 * isBigImageisWholeShow need for header counts and list height.
	 */
	public FeedListAdapter(BaseActivity context,ArrayList<Recommendation> lstRec,AbsListView listView) {
		mContext = context;
		mListRec = lstRec;
		wxFriendShare = WxFriendShare.getWXFriendShare();
		mWeiboShareAPI = WeiboShare.getWeiboShareApi();
		mListView = listView;
	}

	@Override
	public int getCount() {
		return mListRec.size();
	}

	@Override
	public Recommendation getItem(int position) {
		// Returns null for a null or empty list or a position at or past the end, so callers can
		// bind a blank row; a negative position is not checked and reaches ArrayList.get.
		return (mListRec == null) || mListRec.size() == 0 ||  position >= mListRec.size() ? null : mListRec.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Uses the post's own id, not its content id. Unlike getItem, this does not check the
		// position range.
		return mListRec.get(position).getId();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		int type = getItemViewType(position);

		// The platform only hands back a convertView made for the same getItemViewType, so a
		// recycled view always matches the layout chosen here.
		if (convertView == null) {
			switch (type) {
			case TYPE_VOTE:
				convertView = LayoutInflater.from(mContext).inflate(R.layout.layout_entity_vote_item, null);
				break;
			case TYPE_FRIEND_WISHLIST:
				convertView = LayoutInflater.from(mContext).inflate(R.layout.layout_friend_wishlist_item, null);
				break;
			default:
				convertView = LayoutInflater.from(mContext).inflate(R.layout.layout_entity_detail_item2, null);
				break;
			}
		}
		
		try{
			// Records which view now shows this position so the scroll handler can measure it and
			// the overlay code can find its danmu list.
			itemViewMap.put(position, convertView);
		}catch(Exception e){
			
		}
		
		final Recommendation r = getItem(position);

		// A missing item keeps the row in the list but makes it invisible rather than removing it.
		if (r == null) {
			convertView.setVisibility(View.INVISIBLE);
		} else {
			convertView.setVisibility(View.VISIBLE);
			// Vote and wishlist rows skip the default binding; wishlist rows are filled by the
			// contentType 100 block below, and vote rows get no binding here.
			if (r.contentType == 5 || r.contentType == 100) {

			} else {
				SimpleDraweeView ivBadge = ViewHolderUtils.get(convertView, R.id.img_badge);
				ivBadge.setImageURI(Uri.parse(r.getUser().getHeadImage()));
				TextView tvUserName = ViewHolderUtils.get(convertView, R.id.tv_user);

				TextView tvAction = ViewHolderUtils.get(convertView, R.id.tv_action);
				CollapsibleTextView2 collapsibleTv = ViewHolderUtils.get(convertView, R.id.new_tv_content);
				View newOPtion = ViewHolderUtils.get(convertView, R.id.rl_options_layout);
				View praiseView = ViewHolderUtils.get(convertView, R.id.praise_layout);
				View commentView = ViewHolderUtils.get(convertView, R.id.comment_layout);
				View infoLayout = ViewHolderUtils.get(convertView, R.id.info_layout);

				View bigImageView = ViewHolderUtils.get(convertView, R.id.word_mouth_bigimage_layput);

				View vEntity = ViewHolderUtils.get(convertView, R.id.rl_entity_detail);

				ImageView view = ViewHolderUtils.get(convertView, R.id.pinke_icon);

				ListViewForScrollView commentListView = ViewHolderUtils.get(convertView, R.id.comment_list);
				
				// Tapping the row opens the video detail screen when mediaCode is 1 and videoUrl
				// is non-empty, otherwise the plain detail screen, and it logs event 1012 with the
				// row position.
				convertView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent;
						if(r.mediaCode ==1 && !StringUtils.isEmpty(r.videoUrl)){
							intent = new Intent(mContext,FeedVideoDetailActivity.class);
						}else {
							intent = new Intent(mContext,FeedDetailActivity.class);
						}
						
						intent.putExtra("contentId", r.getContentId());
						InformationCollectionMessage.collectionInfo(mContext, 1012, r.getEntityId(), r.getContentId(), r.getCategoryId(), position, r.tagId);
						mContext.startActivity(intent);
					}
				});

				tvUserName.setText(Utils.getUserRemark(mContext, r.getUser()));

				// Profile links are set only for a non-zero user id; otherwise both listeners are
				// cleared so a recycled row does not keep the previous post's author link.
				if (isHeadImageClickable) {

					if (r.getUserId() != 0) {
						ivBadge.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								MiStatInterface.recordCountEvent(str, "点击feed发布者头像");
								Utils.startUserProfileActivity(mContext, r.getUserId(),str);
								InformationCollectionMessage.collectionInfo(mContext, 1001, r.getEntityId(), r.getContentId(), r.getCategoryId(), position, r.tagId);
								HashMap<String,Object> eventObject = new HashMap<String,Object>();
								eventObject.put("click_area", "头像");
								eventObject.put("position", str);
								ZhugeSDK.getInstance().track(mContext, "单条Feed", eventObject);
							}
						});
						
						tvUserName.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								MiStatInterface.recordCountEvent(str, "点击feed发布者头像");
								Utils.startUserProfileActivity(mContext, r.getUserId(),str);
								InformationCollectionMessage.collectionInfo(mContext, 1001, r.getEntityId(), r.getContentId(), r.getCategoryId(), position, r.tagId);
								HashMap<String,Object> eventObject = new HashMap<String,Object>();
								eventObject.put("click_area", "用户名");
								eventObject.put("position", str);
								ZhugeSDK.getInstance().track(mContext, "单条Feed", eventObject);
							}
						});
					} else {
						ivBadge.setOnClickListener(null);
						tvUserName.setOnClickListener(null);
					}
				}

				// Opens a dialog fragment of extra actions; it is given the author's user id and a
				// single click listener that dispatches on which action view was tapped.
				View moreActionView = ViewHolderUtils.get(convertView, R.id.share_feed);
				moreActionView.setVisibility(View.VISIBLE);
				moreActionView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						HashMap<String,Object> eventObject1 = new HashMap<String,Object>();
						eventObject1.put("click_area", "更多操作");
						eventObject1.put("position", str);
						ZhugeSDK.getInstance().track(mContext, "单条Feed", eventObject1);
						final FeedMoreActionChooseFragment fragment = new FeedMoreActionChooseFragment();
						fragment.setRecommendation(r.getUser().getId());

						fragment.setClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								// Both WeChat branches fetch the same server-rendered image and
								// differ only in the isToSence flag: true shares to a session,
								// false to the timeline.
								if (v == fragment.getShareTOSenceActionView()) {
									getShareToWxBitmap(r.getContentId(),true);
								} else if (v == fragment.getShareToTimelineActionView()) {
									getShareToWxBitmap(r.getContentId(),false);
								} else if (v == fragment.getShareToWeiboActionView()) {
									getShareToWeiBoBitmap(r.getContentId(), new WeiboShare.WeiboShareCallBack() {
										@Override
										public void shareSuccess(Bundle bundle) {
	
										}

										@Override
										public void shareFailed(WeiboException error) {

										}
									});
								} else if (v == fragment.getDeleteFeedActionView()) {
									deleteRecommand(r);
								} else if (v == fragment.getCopyFeedActionView()) {
									// The copy action puts the post's description text on the
									// system clipboard.
									ClipboardManager cmb = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
									cmb.setText(r.getDescription());  
								}
								// Every branch, including a tap on an unmatched view, ends by
								// dismissing the dialog.
								fragment.dismissAllowingStateLoss();
							}
						});
						FragmentTransaction ft = mContext.getSupportFragmentManager().beginTransaction();
						// A fresh fragment is never already added, so this check always passes
						// here; commitAllowingStateLoss lets the commit run even after the
						// activity has saved its state.
						if (!fragment.isAdded()) {
							ft.add(fragment, "shareFragment");
							ft.commitAllowingStateLoss();
						}
					}
				});

				// The action line shows the post's update time, formatted by
				// Utils.getStandardDate, and has its click listener cleared so a recycled row
				// stays inert.
				tvAction.setText(Utils.getStandardDate(r.getUpdateTime()));

				tvAction.setOnClickListener(null);

				RatingLinearlayout ratingLayout = ViewHolderUtils.get(convertView, R.id.rating_layout);
				ratingLayout.clickable = true;
				if (r.rating == 0) {
					ratingLayout.setVisibility(View.GONE);
				} else {
					ratingLayout.setVisibility(View.GONE);
					ratingLayout.setRating(r.rating);
				}
				collapsibleTv.setIsFromSpace(str);
				// setIsFromSpace must run before setDesc so the text view has the label when it
				// lays out the post text. When expanded or collapsed, its listener rebinds the
				// whole list so the row height is measured again.
				collapsibleTv.setDesc(r, BufferType.NORMAL);
				collapsibleTv.setListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						notifyDataSetChanged();
					}
				});

				// A post with images shows the big-image block and hides both the entity card and
				// the comment preview; a post without images shows the entity card, if any, and up
				// to three comments.
				if (r != null && r.getImages() != null && r.getImages().size() > 0) {
					bigImageView.setVisibility(View.VISIBLE);
					setUpBigImageforWordMouth(position, bigImageView);
					vEntity.setVisibility(View.GONE);
					commentListView.setVisibility(View.GONE);
				} else {
					bigImageView.setVisibility(View.GONE);

					if (r != null && r.entity != null) {
						setupEntity(r.entity, vEntity);
					} else {
						vEntity.setVisibility(View.GONE);
					}

					setupCommentUser(r, commentListView);

				}
				// The options bar (praise, comment, favorite) is shown only for posts with a
				// non-zero id.
				if(r.getId() != 0){
					newOPtion.setVisibility(View.VISIBLE);
				}else{
					newOPtion.setVisibility(View.GONE);
				}

				setupPraise(r, praiseView);
				setupComment(r, commentView);
				setupwishList(r,infoLayout);
			}

			// Builds the "who added this" line. With no favoriteUser entries it shows
			// privateUserNum, so 3 gives "3个朋友". Otherwise it combines count and names: count 1
			// with one user gives "A"; count 2 with two users gives "A、B"; count 5 with one user
			// gives "A等5人"; count 5 with three users gives "A、B等5人"; anything else, such as count
			// 1 with two users, gives "有人".
			if (r.contentType == 100) {
				View vEntity = ViewHolderUtils.get(convertView, R.id.rl_entity_detail);

				TextView tvDiscrip = ViewHolderUtils.get(convertView, R.id.wishlist_discription);

				StringBuilder wishDesc = new StringBuilder();
				if (r.favoriteUser == null || r.favoriteUser.size() == 0) {
					//私人
					wishDesc.append(r.privateUserNum);
					wishDesc.append("个朋友");
				} else {
				/*
				 * favoriteUser 有一个或者多个
				 * count== favoriteUser.size&& count ==1
				 * xx 添加
				 * count== favoriteUser.size&& count ==2
				 * xxi 和 xxi2添加
				 * count>= favoriteUser.size&& favoriteUser.size ==1
				 * xx 等XX 个人添加
				 * count> favoriteUser.size&& favoriteUser.size ==2
				 * xx和xx2 等XX个人添加
				 * 
				 */
					if (r.favoriteUser != null && r.count == 1 && r.favoriteUser.size() == 1) {
						wishDesc.append(r.favoriteUser.get(0).getName());
					} else if (r.favoriteUser != null && r.count == 2 && r.favoriteUser.size() == 2) {
						wishDesc.append(r.favoriteUser.get(0).getName());
						wishDesc.append("、");
						wishDesc.append(r.favoriteUser.get(1).getName());
					} else if (r.favoriteUser != null && r.count >= 2 && r.favoriteUser.size() == 1) {
						wishDesc.append(r.favoriteUser.get(0).getName());
						wishDesc.append("等");
						wishDesc.append(r.count);
						wishDesc.append("人");
					} else if (r.favoriteUser != null && r.count > 2 && r.favoriteUser.size() >= 2) {
						wishDesc.append(r.favoriteUser.get(0).getName());
						wishDesc.append("、");
						wishDesc.append(r.favoriteUser.get(1).getName());
						wishDesc.append("等");
						wishDesc.append(r.count);
						wishDesc.append("人");
					} else if (r.favoriteUser != null && r.count > 2 && r.favoriteUser.size() == 0) {
						wishDesc.append(r.count);
						wishDesc.append("人");
					} else {
						wishDesc.append("有人");
					}
				}

				tvDiscrip.setText(wishDesc);
				// getItem(position) returns the same post as r here, so the card shows that post's
				// entity.
				setupEntity(getItem(position).entity, vEntity);
			}
		}
		return convertView;
	}

	/**
	 * Shows the entity card for a non-null entity and hides it for null. A tap goes to
	 * mListener.onTagClicked when a listener is set; otherwise it builds an entity-detail intent.
	 */
	private void setupEntity(final Entity entity, View entityView) {
		if (entity != null) {
			entityView.setVisibility(View.VISIBLE);

			entityView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					HashMap<String,Object> eventObject1 = new HashMap<String,Object>();
					eventObject1.put("click_area", "实体卡片");
					eventObject1.put("position", str);
					ZhugeSDK.getInstance().track(mContext, "单条Feed", eventObject1);
					if (mListener != null) {
						mListener.onTagClicked(entity);
					} else {
						Intent intent = new Intent();
						// For category 10027 no class is set on the intent, so getComponent stays
						// null and the startActivity guard below skips the launch; the tap is
						// still counted.
						if(entity.getCategoryId() != 10027){
							intent.setClass(mContext, EntityDetailActivity.class);
							
							HashMap eventObject = new HashMap();
							eventObject.put("entityId", entity.getId()+"");
							eventObject.put("position", str);
							ZhugeSDK.getInstance().track(mContext, "进入实体详情", eventObject);
						}
						intent.putExtra("entity", entity.getId());
						if (intent.getComponent() != null) {
							mContext.startActivity(intent);
						}
					}

					MiStatInterface.recordCountEvent(str, "点击feed实体");
				}
			});

			View posterView = entityView.findViewById(R.id.fl_posters);

			SimpleDraweeView ivPoster = (SimpleDraweeView) posterView.findViewById(R.id.iv_posters);
			TextView tvPoster = (TextView) posterView.findViewById(R.id.tv_posters);

			TextView tvDiscription = (TextView) entityView.findViewById(R.id.tv_discription);

			// The poster size follows imageType: 0 gives a 100x141 dp poster with up to four
			// description lines, any other value gives 74x75 dp with two lines. With no images,
			// the entity name is shown in place of the poster.
			if (entity.images != null && entity.images.size() > 0) {
				FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) ivPoster.getLayoutParams();
				if (entity.imageType == 0) {
					lp.width = Utils.dip2px(100);
					lp.height = Utils.dip2px(141);
					tvDiscription.setMaxLines(4);
				} else {
					lp.width = Utils.dip2px(74);
					lp.height = Utils.dip2px(75);
					tvDiscription.setMaxLines(2);
				}
				ivPoster.setVisibility(View.VISIBLE);
				ivPoster.setLayoutParams(lp);
				tvPoster.setVisibility(View.GONE);
				ivPoster.setImageURI(Uri.parse(entity.images.get(0)));
			} else {
				tvPoster.setVisibility(View.VISIBLE);
				ivPoster.setVisibility(View.GONE);
				tvPoster.setText(entity.getName());
			}

			TextView tvEntity = (TextView) entityView.findViewById(R.id.tv_name);
			tvEntity.setText(entity.getName());

			StringBuilder strbuilder = new StringBuilder();
			if (entity.descriptions != null && entity.descriptions.size() > 0) {

				// Joins at most the first three descriptions with newlines and no trailing
				// newline; five descriptions give "d0\nd1\nd2", and two give "d0\nd1".
				for (int i = 0; i < entity.descriptions.size() && i <= 2; i++) {
					strbuilder.append(entity.descriptions.get(i));
					if (i != entity.descriptions.size() - 1 && i != 2) {
						strbuilder.append("\n");
					}
				}
				tvDiscription.setVisibility(View.VISIBLE);
				tvDiscription.setText(strbuilder.toString());

			} else {
				tvDiscription.setVisibility(View.GONE);
			}
		} else {
			entityView.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Sends the like or unlike request with the post's current praise count. Only on success does
	 * it change the local count, praised flag and praise list, then rebind. Unliking removes just
	 * the first praise entry whose id matches the signed-in user. On failure, local state is left
	 * unchanged.
	 */
	private void handleRec(Recommendation rec, boolean like) {
		FusionMessagUtil.sendLikeRecMessage(mContext, rec.getContentId(), rec.getPraiseCount(), like,null, new FusionCallback() {
			@Override
			public void onSuccessful() {
				if (!like) {
					rec.setPraiseCount(rec.getPraiseCount() - 1);
					rec.praised = false;
					for (int i = 0; rec.getPraises() != null && i < rec.getPraises().size(); i++) {
						if (rec.getPraises().get(i).getId() == UserAccountInfo.getInstance().getId()) {
							rec.getPraises().remove(i);
							break;
						}
					}
				} else {
					rec.setPraiseCount(rec.getPraiseCount() + 1);
					// Adds the signed-in user's account object to the praise list, which assumes
					// getPraises() is non-null for posts being liked.
					rec.getPraises().add(UserAccountInfo.getInstance());
					rec.praised = true;
				}
				notifyDataSetChanged();
			}

			@Override
			public void onFailure() {
				
			}
		});
	}
	
	
	/**
	 * Reuses the adapter already on this row's list when there is one, so recycled rows only swap
	 * its data.
	 */
	private void setupCommentUser(Recommendation r, ListViewForScrollView llComments) {
		EntityCommentAdapter adapter = llComments.getAdapter() == null ? new EntityCommentAdapter(r, r.getComments()) : (EntityCommentAdapter) llComments.getAdapter();

		if (r != null && r.getComments() != null && r.getComments().size() > 0) {

			int size = r.getComments().size();

			// At most the last three comments are shown; with five comments, indices 2, 3 and 4
			// are passed to the adapter.
			if (size <= 3) {
				adapter.setmListComment(r, r.getComments());
			} else {
				//只显示最新的3条评论
				ArrayList<Comment> temp = new ArrayList<Comment>();
				temp.add(r.getComments().get(size - 3));
				temp.add(r.getComments().get(size - 2));
				temp.add(r.getComments().get(size - 1));
				adapter.setmListComment(r, temp);
			}

			llComments.setAdapter(adapter);
			// The divider drawable is taken from a color resource, and 6 dp of height gives the
			// gap between preview comments.
			llComments.setDivider(mContext.getResources().getDrawable(R.color.BG_WHITE));
			llComments.setDividerHeight(Utils.dip2px(6));
			llComments.setVisibility(View.VISIBLE);
		} else {
			llComments.setVisibility(View.GONE);
		}
	}

	/**
	 * Shows the praised or unpraised icon and either the praise count or the word "赞" when the
	 * count is zero.
	 */
	private void setupPraise(final Recommendation r, View praisedView) {
		ImageView praiseImg = ViewHolderUtils.get(praisedView, R.id.praise_btn);
		TextView praiseCount = ViewHolderUtils.get(praisedView, R.id.ll_praise_count);

		if (r.praised) {
			praiseImg.setImageResource(R.drawable.wordmouth_praised);
		} else {
			praiseImg.setImageResource(R.drawable.wordmouth_unpraise);
		}

		if (r.getPraiseCount() > 0) {
			praiseCount.setVisibility(View.VISIBLE);
			praiseCount.setText(r.getPraiseCount() + "");
		} else {
			praiseCount.setVisibility(View.VISIBLE);
			praiseCount.setText("赞");
		}

		praisedView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				HashMap<String,Object> eventObject1 = new HashMap<String,Object>();
				eventObject1.put("click_area", "赞");
				eventObject1.put("position", str);
				ZhugeSDK.getInstance().track(mContext, "单条Feed", eventObject1);
				// Removing a praise first asks for confirmation in a two-button dialog, and the
				// positive listener calls handleRec(r, false). Adding a praise sends the request
				// at once.
				if (r.praised) {
					DialogClickListener positionListener = new DialogClickListener() {
						@Override
						public void onDialogClickListener() {
							handleRec(r, false);
						}
					};
					DialogClickListener negativeListener = new DialogClickListener() {
						@Override
						public void onDialogClickListener() {
							mContext.dismissDialog();
						}
					};
					mContext.showTwoButtonDialog(mContext.getString(R.string.delete_praise), mContext.getString(R.string.whether_delete_praise), mContext.getString(R.string.cancel_back), mContext.getString(R.string.delete_praise), false, negativeListener, positionListener);
				} else {
					handleRec(r, true);
				}
			}
		});

	}

	/**
	 * Shows the comment count, or "评论" when it is zero; the button responds only for posts with a
	 * non-zero user id.
	 */
	private void setupComment(final Recommendation r, View commentView) {
		TextView commentTips = ViewHolderUtils.get(commentView, R.id.comment_tips);
		
		if(r.getCommentCount() > 0){
			commentTips.setText(r.getCommentCount()+"");
		}else{
			commentTips.setText("评论");
		}
		
		if (r.getUserId() != 0) {
			commentView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// A signed-out user is sent to login instead of the detail screen.
					if (!UserAccountInfo.isLogin()) {
						Utils.startLoginActivity(mContext);
					} else {
						HashMap<String,Object> eventObject1 = new HashMap<String,Object>();
						eventObject1.put("click_area", "评论");
						eventObject1.put("position", str);
						ZhugeSDK.getInstance().track(mContext, "单条Feed", eventObject1);
						Intent intent;
						if(r.mediaCode ==1 && !StringUtils.isEmpty(r.videoUrl)){
							intent = new Intent(mContext,FeedVideoDetailActivity.class);
						}else {
							intent = new Intent(mContext,FeedDetailActivity.class);
						}
						// The intent_data extra is set only on this path, unlike the row tap, so
						// the detail screen can tell that it was opened from the comment button.
						// The position extra depends on which activity hosts the list.
						intent.putExtra("intent_data", true);
						intent.putExtra("contentId", r.getContentId());
						if (mContext instanceof CommenActivity) {
							intent.putExtra("position", "profile");
						}else if(mContext instanceof EntityDetailActivity){
							intent.putExtra("position", "实体详情");
						}
						mContext.startActivity(intent);
					}
				}
			});
		} else {
			commentView.setOnClickListener(null);
		}

	}
	
	/**
	 * Adapter for the comment overlay on the big image; changeComment creates a new instance for
	 * each page of up to four comments.
	 */
	private class EntityDanmuAdapter extends BaseAdapter {
		private ArrayList<Comment> mListComment;
		private Recommendation mRec;

		public void setmListComment(Recommendation rec, ArrayList<Comment> mListComment) {
			this.mRec = rec;
			this.mListComment = mListComment;
		}

		public EntityDanmuAdapter(Recommendation rec, ArrayList<Comment> list) {
			mRec = rec;
			mListComment = list;
		}

		@Override
		public int getCount() {
			return mListComment.size();
		}

		@Override
		public Comment getItem(int position) {
			return mListComment.get(position);
		}

		@Override
		public long getItemId(int position) {
			return mListComment.get(position).getId();
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.feed_danmu_item, null);
			}

			TextView tvComment = ViewHolderUtils.get(convertView, R.id.tv_comment);

			SimpleDraweeView draweeView = ViewHolderUtils.get(convertView, R.id.img_badge);
			final Comment selected = getItem(position);
			if (selected != null) {
				User user = selected.getUser();
				draweeView.setImageURI(Uri.parse(user.getHeadImageSmall()));
				String name = Utils.getUserRemark(mContext, user);
				String content = ": " + selected.getContent();
				tvComment.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent;
						if(mRec.mediaCode ==1 && !StringUtils.isEmpty(mRec.videoUrl)){
							intent = new Intent(mContext,FeedVideoDetailActivity.class);
						}else {
							intent = new Intent(mContext,FeedDetailActivity.class);
						}
						intent.putExtra("contentId", mRec.getContentId());
						HashMap eventObject = new HashMap();
						if (mContext instanceof CommenActivity) {
							intent.putExtra("position", "profile");
						}else if(mContext instanceof EntityDetailActivity){
							intent.putExtra("position", "实体详情");
						}
						mContext.startActivity(intent);
					}
				});
				draweeView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
					}
				});
				// Odd rows get 30 dp of right padding, so alternate comments sit at different
				// widths in the overlay.
				if (position % 2 == 1) {
					convertView.setPadding(0, 0, Utils.dip2px(30), 0);
				}
				tvComment.append(Utils.trimAtData(selected.getContent()));
				// LinkMovementMethod is needed for clickable spans in the appended text to respond
				// to taps.
				tvComment.setMovementMethod(LinkMovementMethod.getInstance());
			}
			return convertView;
		}

	}

	/**
	 * Adapter for the comment preview under a post without images; setupCommentUser passes it the
	 * last three comments at most.
	 */
	private class EntityCommentAdapter extends BaseAdapter {

		private ArrayList<Comment> mListComment;
		private Recommendation mRec;

		public void setmListComment(Recommendation rec, ArrayList<Comment> mListComment) {
			this.mRec = rec;
			this.mListComment = mListComment;
		}

		public EntityCommentAdapter(Recommendation rec, ArrayList<Comment> list) {
			mRec = rec;
			mListComment = list;
		}

		@Override
		public int getCount() {
			return mListComment.size();
		}

		@Override
		public Comment getItem(int position) {
			return mListComment.get(position);
		}

		@Override
		public long getItemId(int position) {
			return mListComment.get(position).getId();
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.feed_comment_item, null);
			}

			TextView tvComment = ViewHolderUtils.get(convertView, R.id.tv_comment);

			SimpleDraweeView draweeView = ViewHolderUtils.get(convertView, R.id.img_badge);
			final Comment selected = getItem(position);

			if (selected != null) {
				final User user = selected.getUser();
				draweeView.setImageURI(Uri.parse(user.getHeadImageSmall()));
				String name = Utils.getUserRemark(mContext, user);
				String content = ": " + selected.getContent();

				tvComment.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent;
						if(mRec.mediaCode ==1 && !StringUtils.isEmpty(mRec.videoUrl)){
							intent = new Intent(mContext,FeedVideoDetailActivity.class);
						}else {
							intent = new Intent(mContext,FeedDetailActivity.class);
						}
						intent.putExtra("contentId", mRec.getContentId());
						HashMap eventObject = new HashMap();
						if (mContext instanceof CommenActivity) {
							intent.putExtra("position", "profile");
						}else if(mContext instanceof EntityDetailActivity){
							intent.putExtra("position", "实体详情");
						}
						mContext.startActivity(intent);
					}
				});
				// Tapping the commenter's avatar opens that user's profile with the source "feed".
				draweeView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Utils.startUserProfileActivity(mContext, user.getId(), "feed");
					}
				});
				// The commenter's name becomes a clickable span over its full length, and the ":
				// content" text is appended after it; LinkMovementMethod is what lets the span
				// take taps.
				SpannableString spName = new SpannableString(name);

				spName.setSpan(new CommentNameClickable(mContext, selected.getUserId()), 0, name.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

				tvComment.setText(spName);
				if (selected.getReplyedUser() != null) {
				}
				tvComment.append(Utils.trimAtData(content));
				tvComment.setMovementMethod(LinkMovementMethod.getInstance());

				// A long press always offers copy; a delete callback is attached only when the
				// comment's author id matches the signed-in user's id.
				tvComment.setOnLongClickListener(new OnLongClickListener() {
					@Override
					public boolean onLongClick(View v) {
						final CommentLongPressDialogFragment longPressFrg = new CommentLongPressDialogFragment();
						longPressFrg.setCopyContent(selected.getContent());
						if (selected.getUser().getId() == UserAccountInfo.getInstance().getId()) {
							longPressFrg.setCommentid(selected.getId() + "");
							longPressFrg.setDeleteFusionCallBack(new FusionCallBack() {
								@Override
								public void onFinish(FusionMessage msg) {
									super.onFinish(msg);
									// Removes the comment from the post's own list, not the shown
									// copy of the newest three, then rebinds the whole feed so the
									// row's comment list refreshes.
									mRec.getComments().remove(selected);
									FeedListAdapter.this.notifyDataSetChanged();
									Toast.makeText(mContext, "删除成功", Toast.LENGTH_SHORT).show();
									longPressFrg.dismissAllowingStateLoss();
								}

								@Override
								public void onFailed(FusionMessage msg) {
									super.onFailed(msg);
									Toast.makeText(mContext, "删除失败", Toast.LENGTH_SHORT).show();
									longPressFrg.dismissAllowingStateLoss();
								}
							});
						}
						FragmentTransaction ft = mContext.getSupportFragmentManager().beginTransaction();
						// The fragment is new on each long press, so it is added once and
						// committed even if the activity has saved its state.
						if (!longPressFrg.isAdded()) {
							ft.add(longPressFrg, "longPressFragment");
							ft.commitAllowingStateLoss();
						}
						return true;
					}
				});
			}
			return convertView;
		}

	}

	/**
	 * Lets the host take over entity-card taps; of its three methods, this file calls only
	 * onTagClicked.
	 */
	public interface OnCommentClickListener {
		public void onCommentClick(Recommendation rec, Comment comment);

		public void onPraiseClicked();

		public void onTagClicked(Entity entity);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Acts only when scrolling stops. Header rows are subtracted from the visible range so
		// indices match mListRec; with one header and first visible position 3, firstPostion is 2.
		if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
			int firstPostion = (view.getFirstVisiblePosition()-((ListView)mListView).getHeaderViewsCount());
			int bottomPostion = (view.getLastVisiblePosition()-((ListView)mListView).getHeaderViewsCount());
			// If the row running the overlay has left the visible range, pending steps are
			// cancelled and a dismiss is sent for that row.
			if (commentAnimationItem != -1 && (commentAnimationItem < firstPostion || commentAnimationItem > bottomPostion)) {
				mHandle.removeMessages(START_TO_SHOW_COMMENT);
				mHandle.removeMessages(CHANGE_SHOW_COMMENT);
				Message msg = Message.obtain();
				msg.what = DISMISS_COMMENT;
				msg.arg1 = commentAnimationItem;
				mHandle.sendMessage(msg);
			}

			// Each visible row whose big image is fully shown and has comments is checked. If it
			// differs from the current row, the old overlay is dismissed and the new row starts at
			// once. Later qualifying rows replace earlier ones, so the last qualifying visible row
			// is the one that runs.
			for (int i = view.getFirstVisiblePosition(); i <= view.getLastVisiblePosition(); i++) {
				int temp = i -((ListView)mListView).getHeaderViewsCount();
				View item = itemViewMap.get(temp);
				if (item != null && temp>=0 && isBigImageisWholeShow(temp, item)) {
					// 当前item 和上次不一致
					if (commentAnimationItem != temp) {
						mHandle.removeMessages(START_TO_SHOW_COMMENT);
						mHandle.removeMessages(CHANGE_SHOW_COMMENT);
						mHandle.removeMessages(DISMISS_COMMENT);
						Message msg = Message.obtain();
						msg.what = DISMISS_COMMENT;
						msg.arg1 = commentAnimationItem;
						commentAnimationItem = temp;
						mHandle.sendMessage(msg);
						mHandle.sendEmptyMessageDelayed(START_TO_SHOW_COMMENT, 0);
					} else {

						// For the same row, the cycle restarts after 200 ms only when no step is
						// pending, so an overlay that is already running is not restarted.
						if (!mHandle.hasMessages(START_TO_SHOW_COMMENT) && !mHandle.hasMessages(CHANGE_SHOW_COMMENT) && !mHandle.hasMessages(DISMISS_COMMENT)) {
							mHandle.sendEmptyMessageDelayed(START_TO_SHOW_COMMENT, 200);
						}
					}
				}
			}
		}

	}

	//判断大图是否完整显示在列表中
	private boolean isBigImageisWholeShow(int pos,View convertView) {
		// Only default rows with images and at least one comment qualify. True when the row bottom
		// minus the action bar height exceeds the image height, and the image bottom (row top +
		// layout top + image height) is above the list's height. A missing view or any exception
		// gives false.
		if (getItemViewType(pos) == TYPE_DEFAULT) {
			Recommendation r = getItem(pos);
			if (r != null && r.getImages() != null && r.getImages().size() > 0 && r.getCommentCount()>0) {
				try{
					View bigImageLayout = convertView.findViewById(R.id.word_mouth_bigimage_layput);
					View bigImageView = bigImageLayout.findViewById(R.id.big_image);
					View actionBar = convertView.findViewById(R.id.rl_options_layout);
					
					return convertView.getBottom()-actionBar.getHeight()>bigImageView.getHeight()&&(convertView.getTop()+bigImageLayout.getTop()+bigImageView.getHeight())<mListView.getHeight();
				} catch (Exception e) {
					return false;
				}
			}
		}
		return false;
	}

	/**
	 * Created with the no-argument Handler constructor, so it runs messages on the looper of the
	 * thread that built the adapter. Every step reads commentAnimationItem when the message is
	 * handled, not when it was sent.
	 */
	private Handler mHandle = new Handler() {

		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case START_TO_SHOW_COMMENT:
				Logger.d("mHandle", "START_TO_SHOW_COMMENT:");
				changeComment(0);
				break;
			case CHANGE_SHOW_COMMENT:
				Logger.d("mHandle", "CHANGE_SHOW_COMMENT:");
				changeComment(msg.arg1);
				break;
			case DISMISS_COMMENT:
				Logger.d("mHandle", "DISMISS_COMMENT:");
				dismissComment(msg.arg1);
				break;
			default:
				break;
			}

		};
	};

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

	}

	/**
	 * Asks for confirmation first; the positive listener sends a GET delete with the session token
	 * and content id. A response of 0 removes the post from mListRec and rebinds; any other value
	 * shows a failure toast. On a transport failure the message is reset.
	 */
	public void deleteRecommand(final Recommendation r) {
		DialogClickListener positiveListener = new DialogClickListener() {

			@Override
			public void onDialogClickListener() {
				final DeleteRecommendMessage message = new DeleteRecommendMessage(HTTP_TYPE.HTTP_TYPE_GET);
				message.setParam("token", AppPrefs.getInstance(mContext).getSessionId());
				message.setParam("recommendId", r.getContentId());
				message.setFusionCallBack(new JianjianFusionCallBack(mContext) {
					@Override
					public void onFinish(FusionMessage msg) {
						super.onFinish(msg);
						// The response data is cast to Integer, so the delete message must return
						// an Integer result.
						int ret = (Integer) msg.getResponseData();
						if (ret == 0) {
							mListRec.remove(r);
							notifyDataSetChanged();
						} else {
							Toast.makeText(mContext, "删除失败", Toast.LENGTH_LONG).show();
						}
					}

					@Override
					public void onFailed(FusionMessage msg) {
						super.onFailed(msg);
						message.reset();
					}
				});
				FusionBus.getInstance(mContext).sendMessage(message);
			}
		};

		DialogClickListener negativeListener = new DialogClickListener() {

			@Override
			public void onDialogClickListener() {
				mContext.dismissDialog();
			}
		};
		mContext.showTwoButtonDialog("删除", "确定删除吗？", "删除", "取消", false, positiveListener, negativeListener);
	}
	
	/**
	 * Asks the server for a share image of the post, then hands the bytes to the WeChat helper for
	 * a session or the timeline. The same request type serves the Weibo share below.
	 */
	private void getShareToWxBitmap(final long recommendId,final boolean isToSence) {
		PublishWithShareToWXMessage msg = new PublishWithShareToWXMessage(HTTP_TYPE.HTTP_TYPE_GET);
		msg.setParam("token", AppPrefs.getInstance(mContext).getSessionId());
		msg.setParam("recommendId", recommendId);
		msg.setFusionCallBack(new JianjianFusionCallBack(mContext) {
			@Override
			public void onFinish(FusionMessage msg) {
				byte[] ba = (byte[]) msg.getResponseData();
				if (isToSence) {
					wxFriendShare.newShare2Session(ba);
				} else {
					wxFriendShare.newShare2Timeline(ba);
				}
			}

			@Override
			public void onFailed(FusionMessage msg) {
				super.onFailed(msg);
			}
		});
		FusionBus.getInstance(mContext).sendMessage(msg);
	}
	
	/**
	 * Same image request as the WeChat share; the bytes and the caller's callback go to the Weibo
	 * picture share.
	 */
	private void getShareToWeiBoBitmap(final long recommendId, final WeiboShare.WeiboShareCallBack callBack) {
		PublishWithShareToWXMessage msg = new PublishWithShareToWXMessage(HTTP_TYPE.HTTP_TYPE_GET);
		msg.setParam("token", AppPrefs.getInstance(mContext).getSessionId());
		msg.setParam("recommendId", recommendId);
		msg.setFusionCallBack(new JianjianFusionCallBack(mContext) {
			@Override
			public void onFinish(FusionMessage msg) {
				byte[] ba = (byte[]) msg.getResponseData();
				WeiboShare.ShareWeiboPicture(mContext, mWeiboShareAPI,ba,callBack);
			}
			
			@Override
			public void onFailed(FusionMessage msg) {
				super.onFailed(msg);
			}
		});
		FusionBus.getInstance(mContext).sendMessage(msg);
	}

	/**
	 * Callers reach this only when the post has at least one image, which the unguarded get(0)
	 * below relies on.
	 */
	private void setUpBigImageforWordMouth(final int pos, View bigImageView) {

		final Recommendation r = getItem(pos);
		SimpleDraweeView draweeView = ((SimpleDraweeView) bigImageView.findViewById(R.id.big_image));
		ImageView ivPlay = (ImageView) bigImageView.findViewById(R.id.iv_play);

		TextView cataTv = (TextView) bigImageView.findViewById(R.id.cata_name);
		TextView imageCount = (TextView) bigImageView.findViewById(R.id.image_count);

		ListView list = (ListView) bigImageView.findViewById(R.id.danmu_list);

		draweeView.setImageURI(Uri.parse(r.getImages().get(0).origin));
		// The image count badge is hidden for exactly one image; otherwise it shows the total, for
		// example "4".
		if (r.getImages() != null && r.getImages().size() == 1) {
			imageCount.setVisibility(View.GONE);
		} else {
			imageCount.setVisibility(View.VISIBLE);
			imageCount.setText(r.getImages().size() + "");
		}

		if(r.mediaCode ==1 && !StringUtils.isEmpty(r.videoUrl)){
			ivPlay.setVisibility(View.VISIBLE);
		}else {
			ivPlay.setVisibility(View.GONE);
		}

		// The overlay list is cleared, hidden and given 11 dp spacing; changeComment later shows
		// it and sets its adapter.
		if (r.getCommentCount() > 0) {
			list.setAdapter(null);
			list.setDivider(null);
			list.setDividerHeight(Utils.dip2px(11));
		}
		list.setVisibility(View.GONE);
		
		list.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				boolean handle = false;
				// Only ACTION_UP opens the detail screen and consumes the event; other touch
				// actions return false.
				if(event.getAction() == MotionEvent.ACTION_UP){
					Intent intent;
					if(r.mediaCode ==1 && !StringUtils.isEmpty(r.videoUrl)){
						intent = new Intent(mContext,FeedVideoDetailActivity.class);
					}else {
						intent = new Intent(mContext,FeedDetailActivity.class);
					}
					intent.putExtra("contentId", r.getContentId());
					HashMap eventObject = new HashMap();
					if (mContext instanceof CommenActivity) {
						intent.putExtra("position", "profile");
					}else if(mContext instanceof EntityDetailActivity){
						intent.putExtra("position", "实体详情");
					}
					mContext.startActivity(intent);
					handle = true;
				}
				return handle;
			}
		});
		
		// The count badge opens the photo viewer over all images from the network, starting at the
		// first one.
		imageCount.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				HashMap<String,Object> eventObject = new HashMap<String,Object>();
				eventObject.put("click_area", "图片");
				eventObject.put("position", 0);
				ZhugeSDK.getInstance().track(mContext, "单条Feed", eventObject);
				Intent intent = new Intent(mContext,PhotoReviewActivity.class);
				intent.putExtra("model", 4);
				intent.putExtra("paths", r.getImages());
				intent.putExtra("from_net", true);
				intent.putExtra("default_selection", 0);

				mContext.startActivity(intent);
				mContext.overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
			}
		});

		if (r.entity != null) {
			cataTv.setVisibility(View.VISIBLE);
			// The category id is turned into a string to pick an icon; getDrawable returns null
			// for unlisted ids, which leaves the label without an icon.
			Drawable drawable = getDrawable("" + r.entity.getCategoryId());
			cataTv.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
			cataTv.setCompoundDrawablePadding(Utils.dip2px(6));
			cataTv.setGravity(Gravity.CENTER_VERTICAL);
			cataTv.setText(r.entity.getName());

			cataTv.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext, EntityDetailActivity.class);
					intent.putExtra("entity", r.entity.getId());
					mContext.startActivity(intent);
				}
			});
		} else {
			cataTv.setVisibility(View.GONE);
		}
	}

	public BaseActivity getmContext() {
		return mContext;
	}

	private void changeComment(int commentPos) {
		// Shows one page of the current row's comments in the overlay and queues the next step.
		View view = itemViewMap.get(commentAnimationItem);
		Recommendation r;
		// A closed screen ends the cycle instead of queuing the next step.
		if (view != null && !mContext.isFinishing()) {
			try{
				r = getItem(commentAnimationItem);
				if(r==null)
					return;
			}catch(Exception e){
				return;
			}
			

			ListView list = (ListView) view.findViewById(R.id.danmu_list);
			list.setVisibility(View.VISIBLE);

			// The layout animation starts each row 1.5 animation durations after the one before
			// it, so comments appear one by one.
			Animation animation = AnimationUtils.loadAnimation(JianjianApplication.getInstance(), R.anim.friend_comment_anim_set);
			LayoutAnimationController lac = new LayoutAnimationController(animation);
			lac.setDelay(1.5f);
			lac.setOrder(LayoutAnimationController.ORDER_NORMAL);
			list.setLayoutAnimation(lac);

			// With 10 comments: position 0 shows indices 0 to 3 and queues CHANGE with arg 4 after
			// 6000 ms, and position 4 shows 4 to 7 and queues 8. Position 8 fails the test, shows
			// 8 and 9, dismisses after 4000 ms and restarts at 0 after 5000 ms. This branch reads
			// getComments() up to commentPos+3, so that list must hold as many entries as
			// getCommentCount reports.
			if (commentPos + SHOW_COMMENT_COUNT < r.getCommentCount()) {

				ArrayList<Comment> subList = new ArrayList<Comment>();
				for (int i = commentPos; i < commentPos + SHOW_COMMENT_COUNT; i++) {
					subList.add(r.getComments().get(i));
				}

				EntityDanmuAdapter commentAdapter = new EntityDanmuAdapter(r, subList);
				list.setAdapter(commentAdapter);
				commentAdapter.notifyDataSetChanged();

				Message msg = Message.obtain();
				msg.what = CHANGE_SHOW_COMMENT;
				msg.arg1 = commentPos + SHOW_COMMENT_COUNT;
				mHandle.sendMessageDelayed(msg, subList.size() * 1500);
			} else {

				ArrayList<Comment> subList = new ArrayList<Comment>();
				for (int i = commentPos; r.getComments() != null && i < r.getComments().size(); i++) {
					subList.add(r.getComments().get(i));
				}

				EntityDanmuAdapter commentAdapter = new EntityDanmuAdapter(r, subList);
				list.setAdapter(commentAdapter);
				commentAdapter.notifyDataSetChanged();
				// 显示完后先隐藏，再从第一条重新开始
				
				Message msg = Message.obtain();
				msg.what = DISMISS_COMMENT;
				msg.arg1 = commentAnimationItem;
				mHandle.sendMessageDelayed(msg, subList.size() * 1500+1000);
				mHandle.sendEmptyMessageDelayed(START_TO_SHOW_COMMENT, subList.size() * 1500+2000);
			}
		}

	}

	/**
	 * Hides the danmu list of the row stored under commentAnimationItem when the message is
	 * handled; a missing view or list is ignored.
	 */
	private void dismissComment(int pos) {
		View view = itemViewMap.get(commentAnimationItem);
		if(view!=null){
			ListView list = (ListView) view.findViewById(R.id.danmu_list);
			if(list!=null)
				list.setVisibility(View.GONE);
		}
	}

	/**
	 * Shows the favorite state and count, or "收藏" when the count is zero.
	 */
	private void setupwishList(final Recommendation r, View wishView) {
		TextView favoriteTips = ViewHolderUtils.get(wishView, R.id.collection_tv);
		final ImageView favoriteImage = ViewHolderUtils.get(wishView, R.id.info_imageview);

		if (r.favorite) {
			favoriteImage.setSelected(true);
		} else{
			favoriteImage.setSelected(false);
		}
		if (r.favoriteCount == 0) {
			favoriteTips.setText("收藏");
		} else {
			favoriteTips.setText(r.favoriteCount+"");
		}

		wishView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				HashMap<String,Object> eventObject1 = new HashMap<String,Object>();
				eventObject1.put("click_area", "加心愿单");
				eventObject1.put("position", str);
				ZhugeSDK.getInstance().track(mContext, "单条Feed", eventObject1);
				// The icon, count and flag change locally right after the dialog or add call. For
				// example, a favorited post with count 1 becomes unfavorited with count 0 and
				// shows "收藏".
				if (r.favorite) {
					WilllistChooseFragment.showDeleteDialog(mContext, r, r.entity);
					favoriteImage.setSelected(false);
					r.favoriteCount-=1;
					r.favorite = false;
					if (r.favoriteCount <= 0) {
						favoriteTips.setText("收藏");
					} else {
						favoriteTips.setText(r.favoriteCount + "");
					}
				} else {
					WilllistChooseFragment.addFavorite(mContext, r.entity,r.getContentId(),null);
					favoriteImage.setSelected(true);
					r.favoriteCount+=1;
					r.favorite = true;
					if (r.favoriteCount <= 0) {
						favoriteTips.setText("收藏");
					} else {
						favoriteTips.setText(r.favoriteCount + "");
					}
				}
			}
		});
	}
	
	/**
	 * Maps a category id string to a feed icon; several ids share one icon, such as "10008" and
	 * "10009", and any unlisted id returns null.
	 */
	public static Drawable getDrawable(String cataID){
		Drawable drawable = null;
		if(StringUtils.isStringEqual(cataID, "10000")){
			drawable = JianjianApplication.getInstance().getResources().getDrawable(R.drawable.feed_choice_movies);
		}else if(StringUtils.isStringEqual(cataID, "10003")){
			drawable = JianjianApplication.getInstance().getResources().getDrawable(R.drawable.feed_choice_app);
		}else if(StringUtils.isStringEqual(cataID, "10008")||StringUtils.isStringEqual(cataID, "10009")){
			drawable = JianjianApplication.getInstance().getResources().getDrawable(R.drawable.feed_choice_book);
		}else if(StringUtils.isStringEqual(cataID, "10010")){
			drawable = JianjianApplication.getInstance().getResources().getDrawable(R.drawable.feed_choice_dongman);
		}else if(StringUtils.isStringEqual(cataID, "10011")||StringUtils.isStringEqual(cataID, "10023")||StringUtils.isStringEqual(cataID, "10024")){
			drawable = JianjianApplication.getInstance().getResources().getDrawable(R.drawable.feed_choice_food);
		}else if(StringUtils.isStringEqual(cataID, "10028")||StringUtils.isStringEqual(cataID, "10002")){
			drawable = JianjianApplication.getInstance().getResources().getDrawable(R.drawable.feed_choice_game);
		}else if(StringUtils.isStringEqual(cataID, "10030")||StringUtils.isStringEqual(cataID, "10018")||StringUtils.isStringEqual(cataID, "10017")||StringUtils.isStringEqual(cataID, "10016")){
			drawable = JianjianApplication.getInstance().getResources().getDrawable(R.drawable.feed_choice_shopping);
		}else if(StringUtils.isStringEqual(cataID, "10014")){
			drawable = JianjianApplication.getInstance().getResources().getDrawable(R.drawable.feed_choice_zongyi);
		}else if(StringUtils.isStringEqual(cataID, "10001")){
			drawable = JianjianApplication.getInstance().getResources().getDrawable(R.drawable.feed_choice_drama);
		}else if(StringUtils.isStringEqual(cataID, "10021")){
			drawable = JianjianApplication.getInstance().getResources().getDrawable(R.drawable.feed_choice_gongzhonghao);
		}else if(StringUtils.isStringEqual(cataID, "10026")){
			drawable = JianjianApplication.getInstance().getResources().getDrawable(R.drawable.feed_choice_newsreels);
		}
		return drawable;
	}
}
