/*
 * Binds a profile screen's list to whichever of three tabs the presenter reports as current, so
 * every row in one pass uses the same layout. getCount and getItem ask the presenter for the
 * current tab's list on each call, so after the tab changes, a notifyDataSetChanged call rebuilds
 * the rows from the new data. Tab 0 rows are single columns with counts, up to three preview
 * images and a follow toggle. Tab 1 rows are groups of dynamic items shown in a grid, and tab 2
 * rows hold one or two favorites side by side. Each row type keeps its child views in a holder
 * stored as the recycled view's tag.
 */
package com.meldaren.recommandationapp.mvp.profile.adapter;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.bralenex.R;
import com.meldaren.recommandationapp.app.UserAccountInfo;
import com.meldaren.recommandationapp.controller.FusionCallBack;
import com.meldaren.recommandationapp.controller.FusionMessage;
import com.meldaren.recommandationapp.mvp.profile.mode.ColumnPictureInfo;
import com.meldaren.recommandationapp.mvp.profile.mode.DynamicItem;
import com.meldaren.recommandationapp.mvp.profile.mode.ProfileColumnItem;
import com.meldaren.recommandationapp.mvp.profile.mode.ProfileFavoriteItem;
import com.meldaren.recommandationapp.mvp.profile.netmessage.AttentionUtil;
import com.meldaren.recommandationapp.mvp.profile.presenter.IProfilePresenter;
import com.meldaren.recommandationapp.service.config.InformationCollectionMessage;
import com.meldaren.recommandationapp.ui.BaseActivity;
import com.meldaren.recommandationapp.ui.CommenActivity;
import com.meldaren.recommandationapp.ui.webview.StringUtils;
import com.meldaren.recommandationapp.ui.widget.NoScrollGridView;
import com.meldaren.recommandationapp.util.Utils;

import java.util.ArrayList;

public class ProfileListAdapter extends BaseAdapter {

    /**
     * Held as BaseActivity rather than a plain Context because row clicks call
     * startActivityForResult on it. It is also used to inflate rows and read resources.
     */
    private BaseActivity mContext;
    
    /**
     * Source of all row data and of the current tab index, which also serves as the row view type.
     */
    private IProfilePresenter mProfilePresenter;
    
    public ProfileListAdapter(BaseActivity mContext, IProfilePresenter mProfilePresenter) {
        this.mContext = mContext;
        this.mProfilePresenter = mProfilePresenter;
    }
    
    @Override
    public int getCount() {
        // The list is fetched again on each call and nothing is cached here, so the count always
        // matches the presenter's current tab.
        return mProfilePresenter.getTabListDatas(mProfilePresenter.getCurTab()).size();
    }

    @Override
    public Object getItem(int position) {
        // The element type depends on the tab: a ProfileColumnItem for tab 0, and an ArrayList of
        // items for tabs 1 and 2, which the setup methods cast to match.
        return mProfilePresenter.getTabListDatas(mProfilePresenter.getCurTab()).get(position);
    }

    @Override
    public int getViewTypeCount() {
        // Must stay greater than every value getItemViewType returns, since ListView keeps one
        // recycle pool per type. Tabs 0 to 2 fit.
        return 3;
    }
    
    @Override
    public int getItemViewType(int position) {
    	// Position is ignored, so all rows share the current tab's type. A view recycled under one
    	// tab is therefore never handed to another tab's binder, which would cast its tag to the
    	// wrong holder.
    	return mProfilePresenter.getCurTab();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        
    	// For a tab outside 0 to 2 no branch runs, and the incoming convertView, possibly null, is
    	// returned unchanged.
    	if (getItemViewType(position) == 0) {
    		convertView = setupColumnItemView(position, convertView, parent);
    	} else if (getItemViewType(position) == 1) {
    		convertView = setupDynamicItemView(position, convertView, parent);
    	} else if (getItemViewType(position) == 2) {
    		convertView = setFavoriteItemView(position, convertView, parent);
    	}
        
        return convertView;
    }

    /**
     * Caches the column row's child views so recycled rows skip findViewById. The three image
     * slots pair by number with three play-icon overlays.
     */
    class ColumnViewHolder {
        public View mItemView;
        
        public TextView mColumnName;
        public TextView mColumnSubInfo;
        public TextView mAttentionButton;
        
        public View mImageList;
        public SimpleDraweeView mImage1;
        public SimpleDraweeView mImage2;
        public SimpleDraweeView mImage3;

        public ImageView ivPlay1;
        public ImageView ivPlay2;
        public ImageView ivPlay3;
        public ColumnViewHolder(View itemView) {

            mItemView = itemView;
            mColumnName = (TextView) mItemView.findViewById(R.id.column_name);
            mColumnSubInfo = (TextView) mItemView.findViewById(R.id.column_subtitle);
            mAttentionButton = (TextView) mItemView.findViewById(R.id.attention_button);
            
            mImageList = mItemView.findViewById(R.id.column_images);
            mImage1 = (SimpleDraweeView) mItemView.findViewById(R.id.column_image1);
            mImage2 = (SimpleDraweeView) mItemView.findViewById(R.id.column_image2);
            mImage3 = (SimpleDraweeView) mItemView.findViewById(R.id.column_image3);

            ivPlay1 = (ImageView) mItemView.findViewById(R.id.iv_play1);
            ivPlay2 = (ImageView) mItemView.findViewById(R.id.iv_play2);
            ivPlay3 = (ImageView) mItemView.findViewById(R.id.iv_play3);
        }

    }
    
    /**
     * Caches the dynamic row's title, subtitle and photo grid.
     */
    class DynamicViewHolder {
        public View mItemView;
        
        public TextView mTilte;
        public TextView mSubTitle;
        
        public NoScrollGridView mGridView;

        public DynamicViewHolder(View itemView) {

            mItemView = itemView;
            mTilte = (TextView) mItemView.findViewById(R.id.item_title);
            mSubTitle = (TextView) mItemView.findViewById(R.id.item_subtitle);
            mGridView = (NoScrollGridView) mItemView.findViewById(R.id.photo_list);
        }

    }    
    
    /**
     * Binds one column row. Because views are recycled, each bind must set every field it uses,
     * and both listeners are replaced so they capture this row's item.
     */
    private View setupColumnItemView(int position, View convertView, ViewGroup parent) {

        ColumnViewHolder mViewHolder;
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.profile_column_layout, null);
            mViewHolder = new ColumnViewHolder(convertView);
            // The holder is kept as the tag so that a later reuse of this view can get it back
            // without new lookups.
            convertView.setTag(mViewHolder);
        } else {
            mViewHolder = (ColumnViewHolder) convertView.getTag();
        }

        final ProfileColumnItem mItem = (ProfileColumnItem) getItem(position);

        mViewHolder.mColumnName.setText(mItem.getColumnName());

        // Only nonzero counts are added. For example, dynamic 5, praise 0 and fans 12 give 动态5,
        // then three spaces, then 粉丝12.
        StringBuilder builder = new StringBuilder();
        if (mItem.getDynamicNum() != 0) {
            builder.append("动态").append(mItem.getDynamicNum()).append("   ");
        }
        if (mItem.getPraiseNum() != 0) {
            builder.append("赞").append(mItem.getPraiseNum()).append("   ");
        }
        if (mItem.getFansNum() != 0) {
            builder.append("粉丝").append(mItem.getFansNum());
        }

        // When all three counts are zero the builder stays empty, and the subtitle is hidden
        // rather than shown blank.
        if (TextUtils.isEmpty(builder.toString())) {
            mViewHolder.mColumnSubInfo.setVisibility(View.GONE);
        } else {
            mViewHolder.mColumnSubInfo.setVisibility(View.VISIBLE);
            mViewHolder.mColumnSubInfo.setText(builder.toString());
        }
        
        // Compares the profile owner's id with the signed-in account's id. The follow toggle
        // applies only on someone else's profile, where the selected state and the text mark a
        // column that is already followed.
        if (mProfilePresenter.getProfileBean().getUser().getId() != UserAccountInfo.getInstance().getId()) {
            if (mItem.isNoticed()) {
                mViewHolder.mAttentionButton.setSelected(true);
                mViewHolder.mAttentionButton.setText("已关注");
            } else {
                mViewHolder.mAttentionButton.setSelected(false);
                mViewHolder.mAttentionButton.setText("关注");
            }

        } else {
            mViewHolder.mAttentionButton.setVisibility(View.GONE);
        }

        // Each preview takes the first image of the matching entry in the item's list, inside its
        // own try so that a short list fails only that slot. With two entries, slots 1 and 2 load,
        // while get(2) throws for slot 3 and that slot is cleared.
        try {
            mViewHolder.mImage1.setImageURI(Uri.parse(mItem.getList().get(0).getImagesList().get(0)));
            mViewHolder.mImage1.setVisibility(View.VISIBLE);
            // The play overlay shows only when the entry's mediaCode is 1 and its video URL is
            // non-empty.
            if(mItem.getList().get(0).mediaCode == 1 && !StringUtils.isEmpty(mItem.getList().get(0).videoUrl)){
                mViewHolder.ivPlay1.setVisibility(View.VISIBLE);
            }else{
                mViewHolder.ivPlay1.setVisibility(View.GONE);
            }

        } catch (Exception e) {
            // The Uri cast selects the setImageURI overload for null, which clears any image left
            // from a recycled row. The overlay is hidden as well.
            mViewHolder.mImage1.setImageURI((Uri) null);
            mViewHolder.ivPlay1.setVisibility(View.GONE);
        }

        try {
            mViewHolder.mImage2.setImageURI(Uri.parse(mItem.getList().get(1).getImagesList().get(0)));
            mViewHolder.mImage2.setVisibility(View.VISIBLE);
            if(mItem.getList().get(1).mediaCode == 1 && !StringUtils.isEmpty(mItem.getList().get(1).videoUrl)){
                mViewHolder.ivPlay2.setVisibility(View.VISIBLE);
            }else{
                mViewHolder.ivPlay2.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            mViewHolder.mImage2.setImageURI((Uri) null);
            mViewHolder.ivPlay2.setVisibility(View.GONE);
        }

        try {
            mViewHolder.mImage3.setImageURI(Uri.parse(mItem.getList().get(2).getImagesList().get(0)));
            mViewHolder.mImage3.setVisibility(View.VISIBLE);

            if(mItem.getList().get(2).mediaCode == 1 && !StringUtils.isEmpty(mItem.getList().get(2).videoUrl)){
                mViewHolder.ivPlay3.setVisibility(View.VISIBLE);
            }else{
                mViewHolder.ivPlay3.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            mViewHolder.mImage3.setImageURI((Uri) null);
            mViewHolder.ivPlay3.setVisibility(View.GONE);
        }
        
        
        // 关注 取消关注 事件
        mViewHolder.mAttentionButton.setOnClickListener(new View.OnClickListener() {

            // The request is chosen from the item's flag as it stands at tap time, so a second tap
            // before the first request finishes sends the same request again.
            @Override
            public void onClick(View v) {
                // The column belongs to the user whose profile this is. The flag is flipped only
                // after the request finishes, and on failure it stays as it was.
                if (mItem.isNoticed()) {
                    // 取消关注
                    AttentionUtil.cancellAttention(mContext, mProfilePresenter.getProfileBean().getUser().getId(), mItem.getTagId(),
                            new FusionCallBack() {
                                // On success the flag is updated and notifyDataSetChanged rebinds
                                // the rows, which redraws the button's text and selected state
                                // from the flag.
                                @Override
                                public void onFinish(FusionMessage msg) {
                                    super.onFinish(msg);
                                    // Only the cancel path shows a toast.
                                    Toast.makeText(mContext, "is cancellAttention", Toast.LENGTH_SHORT).show();
                                    mItem.setNoticed(false);
                                    notifyDataSetChanged();
                                }

                                // A failure leaves the flag and the button as they were; only the
                                // base callback runs.
                                @Override
                                public void onFailed(FusionMessage msg) {
                                    super.onFailed(msg);
                                }
                            });
                } else {
                    // 添加关注
                    AttentionUtil.addAttention(mContext, mProfilePresenter.getProfileBean().getUser().getId(), mItem.getTagId(),
                            new FusionCallBack() {
                                @Override
                                public void onFinish(FusionMessage msg) {
                                    super.onFinish(msg);
                                    mItem.setNoticed(true);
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

        // 进入二级页面
        convertView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Records an event carrying this column's tag id before the column page opens.
                InformationCollectionMessage.collectionInfo(mContext, 1014, 0L, 0L, 0L, 0, mItem.getTagId());
                
                // The page type goes directly into the intent, while the profile and the column
                // item go into a nested Bundle stored under the key Bundle.
                Intent intent = new Intent(mContext, CommenActivity.class);
                intent.putExtra("pagetype", 22);
                Bundle bundle = new Bundle();
                // putSerializable requires both objects to be Serializable; they are carried in
                // the intent rather than shared by reference.
                bundle.putSerializable("intent_data", mProfilePresenter.getProfileBean());
                // The whole column item is passed, not just its id.
                bundle.putSerializable("column_item", mItem);
                intent.putExtra("Bundle", bundle);
                // Started for a result, so the hosting activity receives the outcome in
                // onActivityResult with request code 111.
                mContext.startActivityForResult(intent, 111);
            }
        });
    return convertView;
    }
    
    /**
     * Binds one dynamic row whose item is a list of DynamicItem. The whole list fills the grid,
     * and the first entry supplies the title and subtitle, so the list must not be empty.
     */
    private View setupDynamicItemView(int position, View convertView, ViewGroup parent) {

        DynamicViewHolder mViewHolder;
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.profile_dynamic_layout, null);
            mViewHolder = new DynamicViewHolder(convertView);
            convertView.setTag(mViewHolder);
        } else {
            mViewHolder = (DynamicViewHolder) convertView.getTag();
        }

        // A new grid adapter is built on each bind over this row's list, so a recycled grid never
        // shows the previous row's photos.
        DynamicGridViewAdapter mAdapter = new DynamicGridViewAdapter(mContext, (ArrayList) getItem(position));
        mViewHolder.mGridView.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();

        String title = ((DynamicItem) ((ArrayList) getItem(position)).get(0)).getUpdataTimeStr();
        String subTitle = ((DynamicItem) ((ArrayList) getItem(position)).get(0)).getUpdateTimeSubStr();
        mViewHolder.mTilte.setText(((DynamicItem) ((ArrayList) getItem(position)).get(0)).getUpdataTimeStr());
        if (!TextUtils.isEmpty(title)) {
            mViewHolder.mTilte.setText(title);
        }
        // The empty case sets an empty string explicitly, so a recycled row does not keep the
        // previous row's subtitle.
        if (!TextUtils.isEmpty(subTitle)) {
            mViewHolder.mSubTitle.setText(subTitle);
        } else {
            mViewHolder.mSubTitle.setText("");
        }
        // Only the last row gets 12dp of bottom padding, converted to pixels. Other rows reset to
        // zero because a recycled view may still carry the last row's padding.
        if (position == getCount() - 1) {
            mViewHolder.mGridView.setPadding(0, 0, 0, Utils.dip2px(12.0F));
        } else {
            mViewHolder.mGridView.setPadding(0, 0, 0, 0);
        }

        return convertView;
    }
    
    /**
     * Holds the two halves of a favorites row. Each half contains the same child ids, so child
     * views are looked up inside the given half on each bind.
     */
    class FavoriteDoubleHolder {
        public View mItemView;
        
        public View leftItemView;
        public View rightItemView;
        
        public FavoriteDoubleHolder(View itemView) {
            mItemView = itemView;
            leftItemView = mItemView.findViewById(R.id.left_item);
            rightItemView = mItemView.findViewById(R.id.right_item);
        }
        
        /**
         * Fills one half from a favorite, or hides it when data is null. INVISIBLE rather than
         * GONE keeps the hidden half's space in the layout.
         */
        public void fillSingleItem(View singleItemView, final ProfileFavoriteItem data) {
            if (data == null) {
                singleItemView.setVisibility(View.INVISIBLE);
            } else {
                singleItemView.setVisibility(View.VISIBLE);
                singleItemView.setBackgroundColor(mContext.getResources().getColor(R.color.BG_WHITE));
                SimpleDraweeView postView = (SimpleDraweeView) singleItemView.findViewById(R.id.iv_posters);
                SimpleDraweeView userIcon = (SimpleDraweeView) singleItemView.findViewById(R.id.user_icon);
                ImageView ivPlay = (ImageView) singleItemView.findViewById(R.id.iv_play);
                TextView itemName = (TextView) singleItemView.findViewById(R.id.item_name);
                TextView userName = (TextView) singleItemView.findViewById(R.id.user_name);
                TextView itemCata = (TextView) singleItemView.findViewById(R.id.cata_name);

                if(data.mediaCode == 1 && !StringUtils.isEmpty(data.videoUrl)){
                    ivPlay.setVisibility(View.VISIBLE);
                }else{
                    ivPlay.setVisibility(View.GONE);
                }

                // The poster is the first entry of the images list, so that list must hold at
                // least one URL.
                postView.setImageURI(Uri.parse(data.getImagesList().get(0)));
                itemName.setText(data.getDescription());
                itemCata.setText(data.getTagName());
                userIcon.setImageURI(Uri.parse(data.getUser().getHeadImageSmall()));
                userName.setText(data.getUser().getName());
                
                // The listener captures this bind's data, so a recycled half opens the favorite it
                // currently shows.
                singleItemView.setOnClickListener(new View.OnClickListener() {
                    
                    @Override
                    public void onClick(View v) {
                        Utils.startFeedDetailActivity(mContext, data.getId(), data.mediaCode, null);
                    }
                });

            }
        }
    }
    
    /**
     * Binds one favorites row whose item is a list of one or two ProfileFavoriteItem, laid out as
     * left and right halves.
     */
    private View setFavoriteItemView(int position, View convertView, ViewGroup parent) {
        FavoriteDoubleHolder mViewHolder;
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.profile_favorite_item, null);
            mViewHolder = new FavoriteDoubleHolder(convertView);
            convertView.setTag(mViewHolder);
        } else {
            mViewHolder = (FavoriteDoubleHolder) convertView.getTag();
        }
        
        ArrayList<ProfileFavoriteItem> dataList = (ArrayList) getItem(position);
        
        // Any size other than 1 takes the pair branch and uses only the first two entries. The
        // list must not be empty, because get(0) runs in both branches.
        if (dataList.size() == 1) {
            mViewHolder.fillSingleItem(mViewHolder.leftItemView, dataList.get(0));
            mViewHolder.fillSingleItem(mViewHolder.rightItemView, null);
        } else {

            mViewHolder.fillSingleItem(mViewHolder.leftItemView, dataList.get(0));
            mViewHolder.fillSingleItem(mViewHolder.rightItemView, dataList.get(1));
            
        }
        
        return convertView;
    }
}
