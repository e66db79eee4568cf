/*
 * Binds each recommended user to a list row showing name, avatar, optional signature, a
 * follow-state button and up to three content thumbnails. Rows are inflated once and their child
 * views cached in a ViewHolder kept as the view's tag, so recycled rows skip the lookups. The
 * follow button reads the item's notice status when tapped: any followed state sends a cancel
 * request through AttentionUtil, and the unfollowed state sends an add request. On finish, the
 * callback writes the new status into the shared item and calls notifyDataSetChanged, so the row
 * redraws from the updated data. Thumbnail taps open a video or plain detail screen for that
 * content.
 */
package com.meldaren.recommandationapp.ui.adapter;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.bralenex.R;
import com.meldaren.recommandationapp.controller.FusionCallBack;
import com.meldaren.recommandationapp.controller.FusionMessage;
import com.meldaren.recommandationapp.data.RecommendUserItemData;
import com.meldaren.recommandationapp.model.Recommendation;
import com.meldaren.recommandationapp.mvp.profile.mode.Fan;
import com.meldaren.recommandationapp.mvp.profile.netmessage.AttentionUtil;
import com.meldaren.recommandationapp.ui.BaseActivity;
import com.meldaren.recommandationapp.ui.FeedDetailActivity;
import com.meldaren.recommandationapp.ui.FeedVideoDetailActivity;
import com.meldaren.recommandationapp.ui.webview.StringUtils;

import java.util.ArrayList;

/**
 * 推荐用户列表适配器
 */
public class RecommendUserListAdapter extends BaseAdapter {

	/**
	 * Kept by reference, not copied, so getCount, getItem and getView always read the caller's
	 * current list contents.
	 */
	private ArrayList<RecommendUserItemData> mListRec;

	/**
	 * The activity is the context for inflating rows, for the follow requests and for starting the
	 * detail screens.
	 */
	private BaseActivity mContext;

	public RecommendUserListAdapter(BaseActivity context,
			ArrayList<RecommendUserItemData> list) {
		mContext = context;
		mListRec = list;
	}

	@Override
	public int getCount() {
		return mListRec.size();
	}

	@Override
	public RecommendUserItemData getItem(int position) {
		return mListRec.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row id is just the position, so ids follow row order rather than identifying a user.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflated with a null parent, so the layout's root layout_ attributes are not
			// resolved against the list at this point.
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.recommend_user_layout, null);
			ViewHolder holder = new ViewHolder();
			holder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
			holder.ivBadge = (SimpleDraweeView) convertView
					.findViewById(R.id.img_badge);
			holder.tvStatus = (TextView) convertView
					.findViewById(R.id.attention_button);
			holder.tvDescription = (TextView) convertView
					.findViewById(R.id.tv_signature);
			holder.mImage1 = (SimpleDraweeView) convertView
					.findViewById(R.id.column_image1);
			holder.mImage2 = (SimpleDraweeView) convertView
					.findViewById(R.id.column_image2);
			holder.mImage3 = (SimpleDraweeView) convertView
					.findViewById(R.id.column_image3);
			holder.ivPlay1 = (ImageView) convertView
					.findViewById(R.id.iv_play1);
			holder.ivPlay2 = (ImageView) convertView
					.findViewById(R.id.iv_play2);
			holder.ivPlay3 = (ImageView) convertView
					.findViewById(R.id.iv_play3);
			holder.flImage1 = convertView.findViewById(R.id.fl_image1);
			holder.flImage2 = convertView.findViewById(R.id.fl_image2);
			holder.flImage3 = convertView.findViewById(R.id.fl_image3);
			// The holder rides on the row view so a recycled convertView skips every findViewById
			// call and reads the holder back below.
			convertView.setTag(holder);
		}
		final RecommendUserItemData mItem = mListRec.get(position);
		if (mItem != null) {
			ViewHolder holder = (ViewHolder) convertView.getTag();
			holder.tvName.setText(mItem.user.getName());
			holder.ivBadge.setImageURI(Uri.parse(mItem.user
					.getHeadImageSmall()));
			if (TextUtils.isEmpty(mItem.user.getSignature())) {
				holder.tvDescription.setVisibility(View.GONE);
			} else {
				holder.tvDescription.setVisibility(View.VISIBLE);
				holder.tvDescription.setText(mItem.user.getSignature());
			}

			// NOTICE_EACH and NOTICE_SIGNAL each get their own label and both mark the button
			// selected. Any other value shows the not-following label unselected.
			if (mItem.user.getNoticeStatus() == Fan.NOTICE_EACH) {
				holder.tvStatus.setText(Fan.NOTICE_EACH_STR);
				holder.tvStatus.setSelected(true);
			} else if (mItem.user.getNoticeStatus() == Fan.NOTICE_SIGNAL) {
				holder.tvStatus.setText(Fan.NOTICE_SIGNAL_STR);
				holder.tvStatus.setSelected(true);
			} else {
				holder.tvStatus.setText(Fan.NOTNOTICE_STR);
				holder.tvStatus.setSelected(false);
			}
			holder.tvStatus.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The status is read at tap time from the shared item, so a change made by an
					// earlier callback decides whether this tap cancels or adds.
					if (mItem.user.getNoticeStatus() != Fan.NOTNOTICE) {
						// 取消关注
						AttentionUtil.cancellAttention(
								RecommendUserListAdapter.this.mContext,
								mItem.user.getId(), 0, new FusionCallBack() {
									@Override
									public void onFinish(FusionMessage msg) {
										super.onFinish(msg);
										// A finished cancel sets NOTNOTICE locally without reading
										// the response. The redraw then shows the not-following
										// label.
										mItem.user
												.setNoticeStatus(Fan.NOTNOTICE);
										notifyDataSetChanged();
									}

									@Override
									public void onFailed(FusionMessage msg) {
										// A failure only delegates to the base callback, so the
										// item's status and the button label stay as they were.
										super.onFailed(msg);
									}
								});

					} else {
						// 关注
						AttentionUtil.addAttention(
								RecommendUserListAdapter.this.mContext,
								mItem.user.getId(), 0, new FusionCallBack() {
									@Override
									public void onFinish(FusionMessage msg) {
										super.onFinish(msg);
										// The add response data is unboxed from Integer and stored
										// as the new status. The label after the redraw therefore
										// follows whichever of the three mappings that value
										// matches.
										final int type = (Integer) msg
												.getResponseData();
										mItem.user.setNoticeStatus(type);
										notifyDataSetChanged();
									}

									@Override
									public void onFailed(FusionMessage msg) {
										super.onFailed(msg);
									}
								});
					}
				}
			});
			// Each of the three slots is bound in its own try. A null list, too few entries or an
			// empty imagesList throws there, and the catch clears only that slot's image, play
			// icon and click listener while the other slots still bind.
			ArrayList<Recommendation> recList = mItem.list;
			// image1
			try {
				// Slot one shows the first image URL of the first recommendation. Both get(0)
				// calls must succeed, or the catch below clears this slot.
				holder.mImage1.setImageURI(Uri.parse(recList.get(0).imagesList
						.get(0)));
				holder.mImage1.setVisibility(View.VISIBLE);
				// The play icon appears only when mediaCode is 1 and videoUrl is non-empty. The
				// click handler repeats this same test to pick the target screen.
				if (recList.get(0).mediaCode == 1
						&& !StringUtils.isEmpty(recList.get(0).videoUrl)) {
					holder.ivPlay1.setVisibility(View.VISIBLE);
				} else {
					holder.ivPlay1.setVisibility(View.GONE);
				}

				holder.flImage1.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The tap defaults to FeedDetailActivity and switches to
						// FeedVideoDetailActivity for video content. The list is re-read at tap
						// time, not at bind time.
						Intent intent = new Intent(mContext,
								FeedDetailActivity.class);
						if (recList.get(0).mediaCode == 1
								&& !StringUtils
										.isEmpty(recList.get(0).videoUrl)) {
							intent = new Intent(mContext,
									FeedVideoDetailActivity.class);
						}
						// The content id travels under the "contentId" extra to whichever detail
						// activity was chosen.
						intent.putExtra("contentId", recList.get(0).getId());
						mContext.startActivity(intent);
					}
				});
			} catch (Exception e) {
				holder.mImage1.setImageURI((Uri) null);
				holder.ivPlay1.setVisibility(View.GONE);
				holder.flImage1.setOnClickListener(null);
			}
			// image2
			try {
				// Same binding as slot one, using the second recommendation.
				holder.mImage2.setImageURI(Uri.parse(recList.get(1).imagesList
						.get(0)));
				holder.mImage2.setVisibility(View.VISIBLE);
				if (recList.get(1).mediaCode == 1
						&& !StringUtils.isEmpty(recList.get(1).videoUrl)) {
					holder.ivPlay2.setVisibility(View.VISIBLE);
				} else {
					holder.ivPlay2.setVisibility(View.GONE);
				}

				holder.flImage2.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(mContext,
								FeedDetailActivity.class);
						if (recList.get(1).mediaCode == 1
								&& !StringUtils
										.isEmpty(recList.get(1).videoUrl)) {
							intent = new Intent(mContext,
									FeedVideoDetailActivity.class);
						}
						intent.putExtra("contentId", recList.get(1).getId());
						mContext.startActivity(intent);
					}
				});
			} catch (Exception e) {
				holder.mImage2.setImageURI((Uri) null);
				holder.ivPlay2.setVisibility(View.GONE);
				holder.flImage2.setOnClickListener(null);
			}
			// image3
			try {
				// Same binding, using the third recommendation. With a two-entry list, get(2)
				// throws here, so only this slot is cleared while slots one and two keep their
				// bindings.
				holder.mImage3.setImageURI(Uri.parse(recList.get(2).imagesList
						.get(0)));
				holder.mImage3.setVisibility(View.VISIBLE);
				if (recList.get(2).mediaCode == 1
						&& !StringUtils.isEmpty(recList.get(2).videoUrl)) {
					holder.ivPlay3.setVisibility(View.VISIBLE);
				} else {
					holder.ivPlay3.setVisibility(View.GONE);
				}

				holder.flImage3.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(mContext,
								FeedDetailActivity.class);
						if (recList.get(2).mediaCode == 1
								&& !StringUtils
										.isEmpty(recList.get(2).videoUrl)) {
							intent = new Intent(mContext,
									FeedVideoDetailActivity.class);
						}
						intent.putExtra("contentId", recList.get(2).getId());
						mContext.startActivity(intent);
					}
				});
			} catch (Exception e) {
				holder.mImage3.setImageURI((Uri) null);
				holder.ivPlay3.setVisibility(View.GONE);
				holder.flImage3.setOnClickListener(null);
			}
		}

		return convertView;
	}

	/**
	 * Caches one row's views. The three framed views receive the thumbnail taps, while the drawee
	 * views only display the images.
	 */
	private class ViewHolder {
		SimpleDraweeView ivBadge;
		TextView tvName;
		TextView tvStatus;
		TextView tvDescription;
		SimpleDraweeView mImage1;
		SimpleDraweeView mImage2;
		SimpleDraweeView mImage3;
		ImageView ivPlay1;
		ImageView ivPlay2;
		ImageView ivPlay3;
		View flImage1;
		View flImage2;
		View flImage3;
	}
}
