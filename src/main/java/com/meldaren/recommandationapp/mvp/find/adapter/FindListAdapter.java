/*
 * Turns a list of rows, each row itself a list of FindData, into a two-column feed. getView
 * recycles row views through a ViewGroupHolder that holds one ViewHolder per column. It fills the
 * left column from a row's first item and the right column from its second, and hides a column
 * when filling it fails. Each filled item opens the feed detail page when tapped and reports an
 * event with its flat index.
 */
package com.meldaren.recommandationapp.mvp.find.adapter;

import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.bralenex.R;
import com.meldaren.recommandationapp.mvp.find.model.FindData;
import com.meldaren.recommandationapp.service.config.InformationCollectionMessage;
import com.meldaren.recommandationapp.ui.BaseActivity;
import com.meldaren.recommandationapp.ui.webview.StringUtils;
import com.meldaren.recommandationapp.util.Utils;

import java.util.ArrayList;

public class FindListAdapter extends BaseAdapter {
    private BaseActivity mContext;
    /**
     * Held by reference; every element must be an ArrayList of FindData, because getItem casts to
     * that type.
     */
    private ArrayList<? extends Object> mFindGroupList;


    public FindListAdapter(BaseActivity context, ArrayList<? extends Object> groupList) {
        mContext = context;
        mFindGroupList = groupList;
    }

    @Override
    public int getCount() {
        // A null list shows zero rows.
        return mFindGroupList == null ? 0 : mFindGroupList.size();
    }

    @Override
    public ArrayList<FindData> getItem(int position) {
        // Unchecked cast; a wrong element type throws ClassCastException, which getView catches
        // for each column.
        return (ArrayList<FindData>) mFindGroupList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewGroupHolder mGroupViewHolder;
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.findlist_group_item_layout, null);
            mGroupViewHolder = new ViewGroupHolder(convertView);
            convertView.setTag(mGroupViewHolder);
        } else {
            mGroupViewHolder = (ViewGroupHolder) convertView.getTag();
        }

        // 每行两项，缺项时隐藏
        try {
            // Flat index of the item in the feed: row 3 gives 6 for the left item and 7 for the
            // right.
            fillItemViewData(mGroupViewHolder.mLeftViewHolder, getItem(position).get(0), position * 2);
            mGroupViewHolder.mLeftViewHolder.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            mGroupViewHolder.mLeftViewHolder.setVisibility(View.INVISIBLE);
        }

        try {
            fillItemViewData(mGroupViewHolder.mRightViewHolder, getItem(position).get(1), position * 2 + 1);
            mGroupViewHolder.mRightViewHolder.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            mGroupViewHolder.mRightViewHolder.setVisibility(View.INVISIBLE);
        }
        return convertView;
    }

    private void fillItemViewData(ViewHolder holder, final FindData mData, final int readPosition) {
        holder.mUserIcon.setImageURI(Uri.parse(mData.getUser().getHeadImageSmall()));
        holder.mUserName.setText(mData.getUser().getName());
        // The play icon shows only for media code 1 with a non-empty video URL.
        if (mData.mediaCode == 1 && !StringUtils.isEmpty(mData.videoUrl)) {
            holder.mIvPlay.setVisibility(View.VISIBLE);
        } else {
            holder.mIvPlay.setVisibility(View.GONE);
        }
        // The poster is the first image. An empty image list throws here, after the user fields
        // are already set, and getView then hides the column.
        holder.mPostImg.setImageURI(Uri.parse(mData.getImagesList().get(0)));
        holder.mItemDiscription.setText(mData.getDescription());
        holder.mPraisedTv.setText("" + mData.getPraiseCount());
        holder.mCommentTv.setText("" + mData.getCommentCount());
        holder.mCatagoryTv.setText(mData.getTagName());
        // The listener is replaced on each fill, so a recycled view opens the item now bound to
        // it.
        holder.mItemView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Event 1012 carries the tapped item's entity, id, category, flat index and tag.
                InformationCollectionMessage.collectionInfo(mContext, 1012, mData.getEntityId(), mData.getId(), mData.getCategoryId(), readPosition, mData.getTagId());
                Utils.startFeedDetailActivity(mContext, mData.getId(), mData.mediaCode, null);
            }
        });
    }

    public class ViewGroupHolder {
        public View mGroupView;
        private View mLeftView;
        private View mRightView;
        public ViewHolder mLeftViewHolder;
        public ViewHolder mRightViewHolder;

        /**
         * Both columns are looked up inside the one row view, through left_item and right_item.
         */
        public ViewGroupHolder(View groupView) {
            this.mGroupView = groupView;
            mLeftView = groupView.findViewById(R.id.left_item);
            mRightView = groupView.findViewById(R.id.right_item);
            mLeftViewHolder = new ViewHolder(mLeftView);
            mRightViewHolder = new ViewHolder(mRightView);
        }
    }

    public class ViewHolder {

        public View mItemView;
        //Item视图相关
        public SimpleDraweeView mUserIcon;//用户头像
        public TextView mUserName;//用户名字
        public SimpleDraweeView mPostImg;//文章图
        public TextView mItemDiscription;//描述
        public TextView mPraisedTv;//点赞数
        public TextView mCommentTv;//评论数
        public TextView mCatagoryTv;//分类

        public ImageView mIvPlay;//视频播放图标

        public ViewHolder(View itemView) {
            this.mItemView = itemView;
            this.mUserIcon = (SimpleDraweeView) mItemView.findViewById(R.id.user_icon);
            this.mUserName = (TextView) mItemView.findViewById(R.id.user_name);
            this.mPostImg = (SimpleDraweeView) mItemView.findViewById(R.id.item_poster);
            this.mItemDiscription = (TextView) mItemView.findViewById(R.id.item_discription);
            this.mPraisedTv = (TextView) mItemView.findViewById(R.id.item_praised_num);
            this.mCommentTv = (TextView) mItemView.findViewById(R.id.item_comment_num);
            this.mCatagoryTv = (TextView) mItemView.findViewById(R.id.item_cata);

            this.mIvPlay = (ImageView) mItemView.findViewById(R.id.iv_play);
        }

        /**
         * Acts on the whole item view, so getView can hide one column at a time.
         */
        public void setVisibility(int visibility) {
            mItemView.setVisibility(visibility);
        }
    }
}
