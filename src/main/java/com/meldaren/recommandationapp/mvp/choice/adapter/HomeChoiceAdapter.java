/*
 * List adapter for the recommendation feed that reads its rows directly from the presenter. It
 * renders three row kinds: a regular user recommendation and big or small operator entries, each
 * with its own layout and view holder. Views are recycled through the holder stored as the view's
 * tag. Every bind rewrites text, visibility, margins and click listeners, so nothing carries over
 * from a previous row. Clicks open a detail screen or a channel page, log the click, bump the
 * row's read count and redraw the list.
 */
package com.meldaren.recommandationapp.mvp.choice.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.bralenex.R;
import com.meldaren.recommandationapp.data.SearchCategory;
import com.meldaren.recommandationapp.mvp.choice.HomeChoiceFragment;
import com.meldaren.recommandationapp.mvp.choice.model.ChoiceItem;
import com.meldaren.recommandationapp.mvp.choice.model.ChoiceOperationItem;
import com.meldaren.recommandationapp.mvp.choice.presenter.IHomeChoicePresenter;
import com.meldaren.recommandationapp.service.config.InformationCollectionMessage;
import com.meldaren.recommandationapp.ui.BaseActivity;
import com.meldaren.recommandationapp.ui.CommenActivity;
import com.meldaren.recommandationapp.ui.FeedDetailActivity;
import com.meldaren.recommandationapp.ui.FeedVideoDetailActivity;
import com.meldaren.recommandationapp.ui.webview.StringUtils;
import com.meldaren.recommandationapp.util.Utils;
import com.zhuge.analysis.stat.ZhugeSDK;

import java.util.HashMap;

/**
 * 好推荐的适配器
 */
public class HomeChoiceAdapter extends BaseAdapter {

	/**
	 * Row type codes returned by getItemViewType through ChoiceItem.getType().
	 */
	public static final int BIG_OPERATOR_ITEM = 1;
	public static final int SMALL_OPERATOR_ITEM = 2;
	public static final int USER_CHOICE_ITEM = 3;
	private BaseActivity mContext;
	private IHomeChoicePresenter mChoicePresenter;

	public HomeChoiceAdapter(BaseActivity context, IHomeChoicePresenter choicePresenter) {
		this.mContext = context;
		this.mChoicePresenter = choicePresenter;
	}

	@Override
	public int getCount() {
		// The count comes straight from the presenter's list, so notifyDataSetChanged is enough
		// after the presenter changes it.
		return mChoicePresenter.getDatas().size();
	}

	@Override
	public int getViewTypeCount() {
		// ListView needs every type code to be below this count; four slots keep codes 1 to 3 in
		// range.
		return 4;
	}

	@Override
	public ChoiceItem getItem(int position) {
		return mChoicePresenter.getDatas() == null ? null : mChoicePresenter.getDatas().get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so ids do not tell rows apart.
		return 0;
	}

	@Override
	public int getItemViewType(int position) {
		ChoiceItem selected = getItem(position);
		return selected.getType();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// ListView only hands back a convertView of the same view type, so each holder cast below
		// matches the layout inflated for that type.
		int type = getItemViewType(position);
		ChoiceItem item = getItem(position);
		if (type == USER_CHOICE_ITEM) {//普通好推荐item
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.wordmouth_item_choice, null);
				// The holder constructor tags the view with itself, which is what getTag returns
				// on reuse.
				ChoiceItemViewHolder holder = new ChoiceItemViewHolder(mContext, convertView);
				setUpChoiceItemData(item, holder);
			} else {
				setUpChoiceItemData(item, (ChoiceItemViewHolder) convertView.getTag());
			}
		} else if (type == BIG_OPERATOR_ITEM) {//运营item
			if (convertView == null) {
				// Big and small operator rows share OperatorItemViewHolder but inflate different
				// layouts.
				convertView = LayoutInflater.from(mContext).inflate(R.layout.big_operator_layout, null);
				OperatorItemViewHolder holder = new OperatorItemViewHolder(mContext, convertView);
				setupOperatorView((ChoiceOperationItem) item, holder);
			} else {
				setupOperatorView((ChoiceOperationItem) item, (OperatorItemViewHolder) convertView.getTag());
			}
		} else if (type == SMALL_OPERATOR_ITEM) {
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.small_operator_layout, null);
				OperatorItemViewHolder holder = new OperatorItemViewHolder(mContext, convertView);
				setupOperatorView((ChoiceOperationItem) item, holder);
			} else {
				setupOperatorView((ChoiceOperationItem) item, (OperatorItemViewHolder) convertView.getTag());
			}
		}
		return convertView;
	}

	/**
	 * 填充ChoiceItem数据
	 *
	 * @param item
	 * @param holder
	 */
	private void setUpChoiceItemData(final ChoiceItem item, ChoiceItemViewHolder holder) {
		//标题的填充
		RelativeLayout.LayoutParams subTitleParams = (RelativeLayout.LayoutParams) holder.tvSubTitle.getLayoutParams();
		// Margins are reset to the values saved when the holder was built. The no-title branch
		// below overwrites them, and a recycled view would otherwise keep those values.
		subTitleParams.setMargins(holder.subTitleMargins[0], holder.subTitleMargins[1], holder.subTitleMargins[2], holder.subTitleMargins[3]);
		holder.tvSubTitle.setLayoutParams(subTitleParams);
		// The title falls back from mainTitle to the entity name and is hidden when neither
		// exists; line breaks become spaces before trimming.
		if (!TextUtils.isEmpty(item.mainTitle)) {
			holder.tvTitle.setVisibility(View.VISIBLE);
			holder.tvTitle.setText(item.mainTitle.replace("\n", " ").trim());
		} else if (item.entity != null) {//当标题为空时显示条目名称
			holder.tvTitle.setVisibility(View.VISIBLE);
			holder.tvTitle.setText(item.entity.getName().replace("\n", " ").trim());
		}else {
			holder.tvTitle.setVisibility(View.GONE);
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.tvSubTitle.getLayoutParams();
			// setMargins takes pixels, so these are raw pixel values, not dp.
			params.setMargins(60, 60, 36, 36);
			holder.tvSubTitle.setLayoutParams(params);
		}

		//videoUrl不为空时显示video图标
		if (item.mediaCode == 1 && !StringUtils.isEmpty(item.videoUrl)) {
			// The play icon shows only for mediaCode 1 with a non-empty videoUrl; the same test
			// picks the video detail screen on click.
			holder.ivPlay.setVisibility(View.VISIBLE);
		} else {
			holder.ivPlay.setVisibility(View.GONE);
		}

		//标签名字为空时隐藏标签
		if (TextUtils.isEmpty(item.tagName)) {
			holder.tvChannelName.setVisibility(View.GONE);
		} else {
			holder.tvChannelName.setVisibility(View.VISIBLE);
			holder.tvChannelName.setText(item.tagName);
			// The label only navigates on the home feed (tag "0"). It opens CommenActivity with
			// page type 10 and a SearchCategory under "Fragment_CataGroy", the key
			// HomeChoiceFragment.onCreate reads, and records an analytics event. Inside a channel
			// the tap does nothing.
			holder.tvChannelName.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (HomeChoiceFragment.ZEROSTR.equals(mChoicePresenter.getChannelInfo().tagId)) {
						Intent intent = new Intent(mContext, CommenActivity.class);
						intent.putExtra("pagetype", 10);
						Bundle bundle = new Bundle();
						SearchCategory searchCategory = new SearchCategory();

						searchCategory.name = item.tagName;
						// Concatenating with an empty string gives the tag id in string form, as
						// SearchCategory.tagId holds it.
						searchCategory.tagId = "" + item.tagId;

						bundle.putSerializable("Fragment_CataGroy", searchCategory);
						intent.putExtra("Bundle", bundle);
						mContext.startActivity(intent);

						HashMap<String, Object> eventObj = new HashMap<String, Object>();
						eventObj.put("catagory_name", "首页tab");
						ZhugeSDK.getInstance().track(mContext, "查看消息提醒", eventObj);
					}
				}
			});
		}

		//Description内容填充
		if (!TextUtils.isEmpty(item.subTitle)) {
			// The subtitle falls back to getDescription() when empty; here trimming happens before
			// line breaks are replaced.
			holder.tvSubTitle.setText(item.subTitle.trim().replace("\n", " "));
		} else {
			holder.tvSubTitle.setText(item.getDescription().trim().replace("\n", " "));
		}
		// findViewById leaves readCountTv null when the inflated layout lacks that id.
		if (holder.readCountTv != null) {
			holder.readCountTv.setText(item.readNum + "");
		}
		holder.ivPostImage.setImageURI(Uri.parse(item.largeEntityImage));

		holder.ivUserImage.setImageURI(Uri.parse(item.getUser().getHeadImageSmall()));

		// Listeners are set on every bind, replacing those of whatever row this view showed
		// before.
		holder.ivUserImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				Utils.startUserProfileActivity(mContext, item.getUser().getId(), "精选");
			}
		});
		holder.mItemview.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {//跳转
				Intent intent = new Intent(mContext, FeedDetailActivity.class);
				if (item.mediaCode == 1 && !StringUtils.isEmpty(item.videoUrl)) {
					intent = new Intent(mContext, FeedVideoDetailActivity.class);
				}
				intent.putExtra("contentId", item.getContentId());
				intent.putExtra("topFeedId", mChoicePresenter.getChannelInfo().tagId);
				intent.putExtra("position", "2");
				mContext.startActivity(intent);
				// The count is bumped locally and the list redrawn so the new number shows without
				// a reload. The click is then logged with the item's ids and the current channel
				// tag.
				item.readNum++;
				notifyDataSetChanged();
				InformationCollectionMessage.collectionInfo(mContext, 1001, item.getEntityId(), item.getContentId(), item.getCategoryId(), 2, item.tagId, mChoicePresenter.getChannelInfo().tagId);
			}
		});
	}

	/**
	 * 填充运营items
	 *
	 * @param data
	 * @param holder
	 */
	private void setupOperatorView(final ChoiceOperationItem data, OperatorItemViewHolder holder) {
		holder.ivPostImage.setImageURI(Uri.parse(data.image));
		if (TextUtils.isEmpty(data.title)) {
			holder.titleTv.setVisibility(View.GONE);
		} else {
			holder.titleTv.setText(data.title.replace("\n", " ").trim());
			holder.titleTv.setVisibility(View.VISIBLE);
		}

		if (TextUtils.isEmpty(data.subtitle)) {
			holder.subTitleTv.setVisibility(View.GONE);
		} else {
			holder.subTitleTv.setText(data.subtitle.replace("\n", " ").trim());
			holder.subTitleTv.setVisibility(View.VISIBLE);
		}
		// channelTv, tagTv and readCountTv are checked because the holder leaves them null when a
		// layout lacks those ids.
		if (holder.channelTv != null) {
			if (TextUtils.isEmpty(data.tagName)) {
				holder.channelTv.setVisibility(View.GONE);
			} else {
				holder.channelTv.setVisibility(View.VISIBLE);
				holder.channelTv.setText(data.tagName);
				// Same home-only channel navigation as in setUpChoiceItemData.
				holder.channelTv.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (HomeChoiceFragment.ZEROSTR.equals(mChoicePresenter.getChannelInfo().tagId)) {
							Intent intent = new Intent(mContext, CommenActivity.class);
							intent.putExtra("pagetype", 10);
							Bundle bundle = new Bundle();
							SearchCategory searchCategory = new SearchCategory();

							searchCategory.name = data.tagName;
							searchCategory.tagId = "" + data.tagId;

							bundle.putSerializable("Fragment_CataGroy", searchCategory);
							intent.putExtra("Bundle", bundle);
							mContext.startActivity(intent);

							HashMap<String, Object> eventObj = new HashMap<String, Object>();
							eventObj.put("catagory_name", "首页tab");
							ZhugeSDK.getInstance().track(mContext, "查看消息提醒", eventObj);
						}
					}
				});
			}
		}
		if (holder.tagTv != null) {
			holder.tagTv.setVisibility(View.GONE);
		}
		if (holder.readCountTv != null) {
			holder.readCountTv.setText(data.readNum + "");
		}
		holder.mItemview.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Logs the click, then hands the item and current channel tag to
				// ChoiceOperationItem.operatorParamAction. After that it bumps the read count and
				// redraws.
				InformationCollectionMessage.collectionInfo(mContext, 1006, 0, data.getId(), 0, data.position, data.tagId, mChoicePresenter.getChannelInfo().tagId);//运营点击
				ChoiceOperationItem.operatorParamAction(mContext, data, mChoicePresenter.getChannelInfo().tagId);
				data.readNum++;
				notifyDataSetChanged();
			}
		});
	}


	/**
	 * Views of a regular row, looked up once per inflated view and reused through the view's tag.
	 */
	class ChoiceItemViewHolder {
		public View mItemview;
		public SimpleDraweeView ivPostImage;
		public TextView tvTitle;
		public TextView tvSubTitle;
		public TextView tvChannelName;
		public SimpleDraweeView ivUserImage;
		public TextView tvUserName;
		public TextView readCountTv;
		public ImageView ivPlay;
		/**
		 * Subtitle margins as inflated (left, top, right, bottom), saved before any bind changes
		 * them so setUpChoiceItemData can restore them.
		 */
		public int[] subTitleMargins;

		public ChoiceItemViewHolder(Context mContext, View view) {
			view.setTag(this);
			mItemview = view;
			ivPostImage = (SimpleDraweeView) view.findViewById(R.id.item_poster);
			tvTitle = (TextView) view.findViewById(R.id.item_title);
			tvSubTitle = (TextView) view.findViewById(R.id.title_subtitle);
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) tvSubTitle.getLayoutParams();
			subTitleMargins = new int[]{lp.leftMargin, lp.topMargin, lp.rightMargin, lp.bottomMargin};
			tvChannelName = (TextView) view.findViewById(R.id.channel_info);
			ivUserImage = (SimpleDraweeView) view.findViewById(R.id.user_icon);
			tvUserName = (TextView) view.findViewById(R.id.user_name);
			readCountTv = (TextView) view.findViewById(R.id.read_count);
			ivPlay = (ImageView) view.findViewById(R.id.iv_play);
		}
	}


	/**
	 * Views of an operator row; fields for ids missing from the inflated layout stay null.
	 */
	class OperatorItemViewHolder {
		public SimpleDraweeView ivPostImage;
		public TextView titleTv;
		public TextView subTitleTv;
		public TextView channelTv;
		public TextView tagTv;//始终隐藏
		public TextView readCountTv;
		public View mItemview;

		public OperatorItemViewHolder(Context mContext, View view) {
			view.setTag(this);
			mItemview = view;
			ivPostImage = (SimpleDraweeView) view.findViewById(R.id.item_poster);
			titleTv = (TextView) view.findViewById(R.id.item_title);
			subTitleTv = (TextView) view.findViewById(R.id.item_subtitle);
			tagTv = (TextView) view.findViewById(R.id.tag_tv);
			channelTv = (TextView) view.findViewById(R.id.channel_info);
			readCountTv = (TextView) view.findViewById(R.id.read_count);
		}
	}
}
