/*
 * Shows a row of user avatars from UserIconBean items, optionally capped to a maximum count, where
 * one cell can show a total-count badge. Each constructor selects a mode: a cap, a cap with a
 * total and a fixed icon size, clickability, or the bubble layout. getView inflates the chosen
 * layout, resizes the icon when both sizes were given, and loads the bean's url or clears the
 * image. It then builds a rounded background for the count text and, for a positive bucketId,
 * wires an avatar tap that logs a statistics event by host activity and opens that user's profile.
 */
package com.meldaren.recommandationapp.ui.adapter;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.bralenex.R;
import com.meldaren.recommandationapp.ui.EntityDetailActivity;
import com.meldaren.recommandationapp.ui.FeedDetailActivity;
import com.meldaren.recommandationapp.ui.MainFragmentsActivity;
import com.meldaren.recommandationapp.ui.UserProfileActivity;
import com.meldaren.recommandationapp.util.ImageLoader;
import com.meldaren.recommandationapp.util.Utils;
import com.meldaren.recommandationapp.util.ViewHolderUtils;
import com.xiaomi.mistatistic.sdk.MiStatInterface;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter for the list of buckets.
 */
public class UserIconAdapter extends BaseAdapter {

	private final List<UserIconBean> items;
	private final ImageLoader mImageLoader;

	private final LayoutInflater mInflater;
	private final Context context;
	// 数字显示
	private View.OnClickListener numberOnclickListener;

	/**
	 * A value of -1 (or any value of 0 or below) means no cap. getCount and the badge test both
	 * read it.
	 */
	private int mMaxSize;

	/**
	 * The total shown in the badge cell. A value of -1 disables the badge.
	 */
	private int allValue;

	/**
	 * Selects the bubble row layout in getView instead of the plain one.
	 */
	private boolean isBubble;

	private boolean mIsClickable = true;
	/**
	 * Both sizes must differ from -1 before getView resizes the icon and the count text.
	 */
	private int height = -1;
	private int wigth = -1;

	public UserIconAdapter(Context context, List<UserIconBean> buckets) {
		this.items = buckets;
		mImageLoader = new ImageLoader();
		this.context = context;
		mInflater = LayoutInflater.from(context);
		mMaxSize = -1;
		allValue = -1;
	}

	public UserIconAdapter(Context context, List<UserIconBean> buckets,
			int maxSize) {
		this.items = buckets;
		mImageLoader = new ImageLoader();
		this.context = context;
		mInflater = LayoutInflater.from(context);
		this.mMaxSize = maxSize;
		allValue = -1;
	}

	public UserIconAdapter(Context context, List<UserIconBean> buckets,
			int maxSize, int allValue, int width, int height) {
		this.items = buckets;
		mImageLoader = new ImageLoader();
		this.context = context;
		mInflater = LayoutInflater.from(context);
		this.mMaxSize = maxSize;
		this.allValue = allValue;
		this.wigth = width;
		this.height = height;
	}

	public UserIconAdapter(Context context, List<UserIconBean> buckets,
			boolean isClickable) {
		this.items = buckets;
		mImageLoader = new ImageLoader();
		this.context = context;
		mInflater = LayoutInflater.from(context);
		mMaxSize = -1;
		this.mIsClickable = isClickable;
		allValue = -1;
	}

	public UserIconAdapter(Context context, List<UserIconBean> buckets,
			boolean isClickable, boolean isBubble) {
		this.items = buckets;
		mImageLoader = new ImageLoader();
		this.context = context;
		mInflater = LayoutInflater.from(context);
		mMaxSize = -1;
		this.mIsClickable = isClickable;
		this.isBubble = isBubble;
	}

	@Override
	public int getCount() {
		// Example: with 10 items, a cap of 5 gives 5, while a cap of 12, 0 or -1 gives 10.
		return mMaxSize > 0 && mMaxSize < items.size() ? mMaxSize : items
				.size();
	}

	public Object getItem(int position) {
		return items.get(position);
	}

	public long getItemId(int position) {
		// The id comes from the bean's hashCode rather than from its position.
		return items.get(position).hashCode();
	}

	public void setOnNumberOnClick(View.OnClickListener numberOnclickListener) {
		this.numberOnclickListener = numberOnclickListener;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			if (isBubble) {
				convertView = mInflater.inflate(
						R.layout.layout_user_icon_item_bubble, null);
			} else {
				convertView = mInflater.inflate(
						R.layout.layout_user_icon_item, null);
			}
		}

		SimpleDraweeView icon = (SimpleDraweeView) ViewHolderUtils.get(
				convertView, R.id.iv_user);
		TextView tvNumber = (TextView) ViewHolderUtils.get(convertView,
				R.id.user_number);
		// The icon's params are cast to RelativeLayout.LayoutParams, so both row layouts must
		// place iv_user inside a RelativeLayout.
		if (wigth != -1 && height != -1) {
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) icon
					.getLayoutParams();
			lp.width = wigth;
			lp.height = height;
			icon.setLayoutParams(lp);
		}
		UserIconBean bi = items.get(position);

		int roundRadius = 0;

		// The radius is half the width, rounded down: 45 gives 22 and 44 gives 22. With the
		// default -1, the expression -1 % 2 is -1 in Java, so the else branch gives -1 / 2 = 0.
		if (wigth % 2 == 1) {
			roundRadius = (wigth - 1) / 2;
		} else {
			roundRadius = wigth / 2;
		}
		GradientDrawable gd = null;
		// With an image URL, the badge background is the half-alpha header colour. Without one,
		// the image is cleared and the badge gets a white fill with a 1 px light-grey stroke and
		// grey text.
		if (!TextUtils.isEmpty(bi.url)) {
			icon.setImageURI(Uri.parse(bi.url));
			gd = new GradientDrawable();
			gd.setColor(context.getResources().getColor(
					R.color.headerbackground_halfalpha));
			gd.setCornerRadius(roundRadius);

			if (tvNumber != null) {
				tvNumber.setWidth(wigth);
				tvNumber.setHeight(height);
			}
		} else {
			icon.setImageURI((Uri) null);
			gd = new GradientDrawable();
			gd.setColor(context.getResources().getColor(
					R.color.BG_WHITE));
			gd.setStroke(1, 0xffdddddd);
			gd.setCornerRadius(roundRadius);

			if (tvNumber != null) {
				tvNumber.setWidth(wigth);
				tvNumber.setHeight(height);
			}
			tvNumber.setTextColor(context.getResources().getColorStateList(
					R.color.color999999));
		}

		// Exceptions from the badge setup are swallowed, so binding continues to the click wiring.
		try {
			// Only the cell where position + 1 equals the cap shows the badge. Example: cap 5 and
			// allValue 23 make position 4 show "23". With fewer than 5 items, no cell reaches
			// position 4, so no badge appears.
			if (mMaxSize != -1 && mMaxSize == position + 1 && allValue != -1) {
				tvNumber.setVisibility(View.VISIBLE);
				if (gd != null) {
					tvNumber.setBackgroundDrawable(gd);
				}
				tvNumber.setText(allValue + "");
				tvNumber.setOnClickListener(numberOnclickListener);
			} else {
				tvNumber.setVisibility(View.GONE);
			}
		} catch (Exception e) {
		}

		if (bi.bucketId > 0) {
			// The tap handler reads the user id back from this tag rather than from the bean.
			icon.setTag(bi.bucketId);
			if (mIsClickable) {
				icon.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						long imageId = (Long) v.getTag();
						String fromPage = "";
						// The event label and fromPage depend on the host activity type. Any other
						// host logs nothing and passes an empty fromPage.
						if (context instanceof EntityDetailActivity) {
							MiStatInterface.recordCountEvent("实体详情",
									"点击feed赞列表头像");
							fromPage = "实体详情";
						} else if (context instanceof MainFragmentsActivity) {
							MiStatInterface.recordCountEvent("我的",
									"点击feed赞列表头像");
							fromPage = "我的";
						} else if (context instanceof UserProfileActivity) {
							MiStatInterface.recordCountEvent("好友profile",
									"点击feed赞列表头像");
							fromPage = "好友profile";
						} else if (context instanceof FeedDetailActivity) {
							MiStatInterface.recordCountEvent("话题详情",
									"点击feed赞列表头像");
							fromPage = "feed详情-赞列表";
						}
						// The profile opens only for a positive id, matching the bucketId > 0 test
						// used when the listener was set.
						if (imageId > 0) {
							Utils.startUserProfileActivity(context, imageId,
									fromPage);
						}
					}
				});
			}
		} else {
			icon.setTag(null);
			icon.setOnClickListener(null);
		}
		return convertView;
	}

	// 收集大图URL和默认URL
	private Pair<List<String>, String[]> getPhotosLargeUrl() {
		List<String> urls = new ArrayList<String>();
		String[] defaults = new String[items.size()];
		int index = 0;
		for (UserIconBean photo : items) {
			UserIconBean fi = photo;
			urls.add(fi.largeUrl);
			defaults[index] = fi.url;
			index++;
		}
		return new Pair<List<String>, String[]>(urls, defaults);
	}
}
