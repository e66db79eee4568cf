/*
 * Fills a grid with one cell per DynamicItem: a poster from the item's first image URL, a play
 * icon for video items, and a tap that opens the feed detail. getView reuses a ViewHolder kept in
 * the cell's tag and binds inside a try, so a bad item falls back to an empty image with the icon
 * hidden. The click listener is set again on every bind. ColumnDetailAdapter builds one of these
 * for each of its rows.
 */
package com.meldaren.recommandationapp.mvp.profile.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.bralenex.R;
import com.meldaren.recommandationapp.mvp.profile.mode.DynamicItem;
import com.meldaren.recommandationapp.ui.BaseActivity;
import com.meldaren.recommandationapp.ui.webview.StringUtils;
import com.meldaren.recommandationapp.util.Utils;

import java.util.ArrayList;

public class DynamicGridViewAdapter extends BaseAdapter{
    private BaseActivity mContext;
    /**
     * The caller's list, held by reference; setmDynamicItemList edits this same object.
     */
    private ArrayList<DynamicItem> mDynamicItemList;

    public DynamicGridViewAdapter(BaseActivity context,ArrayList<DynamicItem> list){
        mContext = context;
        mDynamicItemList = list;
    }

    /**
     * Clears and refills the list in place, so the list given to the constructor changes as well;
     * it does not call notifyDataSetChanged itself. The size check only skips clearing a list that
     * is already empty.
     */
    public void setmDynamicItemList(ArrayList<DynamicItem> list){
        if(mDynamicItemList.size() != 0){
            mDynamicItemList.clear();
        }
        mDynamicItemList.addAll(list);
    }
    @Override
    public int getCount() {
        return mDynamicItemList.size();
    }

    @Override
    public DynamicItem getItem(int position) {
        return mDynamicItemList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder mViewHolder;
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.dynamic_item_photo, null);
            mViewHolder = new ViewHolder(convertView);
            convertView.setTag(mViewHolder);
        } else {
            mViewHolder = (ViewHolder) convertView.getTag();
        }
        // Any exception while binding, such as a null or empty image list, jumps to the catch
        // instead of breaking the grid.
        try {
            String Uri = getItem(position).getImagesList().get(0);

            mViewHolder.simpleDraweeView.setImageURI(android.net.Uri.parse(Uri));
            // The play icon shows only when mediaCode is 1 and videoUrl is non-empty; for example,
            // mediaCode 1 with an empty videoUrl hides it.
            if(getItem(position).mediaCode == 1
                &&!StringUtils.isEmpty(getItem(position).videoUrl)){
                mViewHolder.ivPlay.setVisibility(View.VISIBLE);
            }else{
                mViewHolder.ivPlay.setVisibility(View.GONE);
            }
        }catch (Exception e){
            android.util.Log.w("DynamicGridViewAdapter", "Failed to bind item at " + position, e);
            // Clearing both views keeps a recycled cell from showing the previous item's poster or
            // icon.
            mViewHolder.simpleDraweeView.setImageURI((android.net.Uri) null);
            mViewHolder.ivPlay.setVisibility(View.GONE);
        }

        // Set on every bind because cells are reused; position is captured final, and the item is
        // read from the list again at tap time.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.startFeedDetailActivity(mContext,getItem(position).getId(),getItem(position).mediaCode,null);
            }
        });
        return convertView;
    }

    class ViewHolder{
        public View mItemView;
        public ImageView ivPlay;
        public SimpleDraweeView simpleDraweeView;
        public ViewHolder(View view){
            mItemView = view;
            ivPlay = (ImageView)mItemView.findViewById(R.id.iv_play);
            simpleDraweeView = (SimpleDraweeView) mItemView.findViewById(R.id.iv_posters);
        }
    }
}
