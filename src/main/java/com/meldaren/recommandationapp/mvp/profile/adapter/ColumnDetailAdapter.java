/*
 * Shows a profile column as a list of rows, each holding a grid of DynamicItem entries under a
 * time title and subtitle. The constructor passes the data's tag list to
 * ProfilePresenter.arrageDynamicListData, which returns a list of lists with one inner list per
 * row. getView delegates to setupDynamicItemView, which reuses a view holder and gives the row's
 * NoScrollGridView a new DynamicGridViewAdapter over that inner list. The header texts come from
 * the first item of that inner list.
 */
package com.meldaren.recommandationapp.mvp.profile.adapter;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bralenex.R;
import com.meldaren.recommandationapp.mvp.profile.mode.DynamicItem;
import com.meldaren.recommandationapp.mvp.profile.mode.ProfileColumnDetailData;
import com.meldaren.recommandationapp.mvp.profile.presenter.ProfilePresenter;
import com.meldaren.recommandationapp.ui.BaseActivity;
import com.meldaren.recommandationapp.ui.widget.NoScrollGridView;

import java.util.ArrayList;

public class ColumnDetailAdapter extends BaseAdapter{
    private BaseActivity mContext;
    private ProfileColumnDetailData mData;
    /**
     * The constructor always overwrites this initial empty list.
     */
    private ArrayList<ArrayList<DynamicItem>> mList = new ArrayList<>();
    public ColumnDetailAdapter(BaseActivity context,ProfileColumnDetailData data){
        mContext = context;
        mData = data;
        // data must be non-null, since getTagList is called on it here.
        mList = ProfilePresenter.arrageDynamicListData(data.getTagList());
    }
    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public ArrayList<DynamicItem> getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return setupDynamicItemView(position,convertView,parent);
    }

    private View setupDynamicItemView(int position, View convertView, ViewGroup parent){
        DynamicViewHolder mViewHolder ;
        // The holder caches the three child lookups in the view's tag, so recycled rows skip
        // findViewById.
        if(convertView == null){
            convertView = View.inflate(mContext, R.layout.profile_dynamic_layout,null);
            mViewHolder = new DynamicViewHolder(convertView);
            convertView.setTag(mViewHolder);
        }else{
            mViewHolder = (DynamicViewHolder)convertView.getTag();
        }
        // A new grid adapter is built on every bind, so a recycled row never keeps the previous
        // row's items.
        DynamicGridViewAdapter mAdapter = new DynamicGridViewAdapter(mContext,getItem(position));
        mViewHolder.mGridView.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();
        // Both header texts come from the first item only, so each inner list needs at least one
        // item; an empty one throws IndexOutOfBoundsException here.
        String title = getItem(position).get(0).getUpdataTimeStr();
        String subTitle = getItem(position).get(0).getUpdateTimeSubStr();
        mViewHolder.mTilte.setText(getItem(position).get(0).getUpdataTimeStr());
        if(!TextUtils.isEmpty(title)){
            mViewHolder.mTilte.setText(title);
        }
        // An empty subtitle clears the text view.
        if(!TextUtils.isEmpty(subTitle)){
            mViewHolder.mSubTitle.setText(subTitle);
        }else{
            mViewHolder.mSubTitle.setText("");
        }
        return convertView;
    }

    /**
     * Holds the row view together with its title, subtitle and grid children, found once when the
     * row is inflated.
     */
    class DynamicViewHolder{
        public View mItemView;
        public TextView mTilte;
        public TextView mSubTitle;
        public NoScrollGridView mGridView;
        public DynamicViewHolder(View view){
            mItemView = view;
            mTilte = (TextView)mItemView.findViewById(R.id.item_title);
            mSubTitle = (TextView)mItemView.findViewById(R.id.item_subtitle);
            mGridView = (NoScrollGridView)mItemView.findViewById(R.id.photo_list);

        }
    }
}
