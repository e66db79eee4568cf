/*
 * Backs a list of photo thumbnails with rows that come from a PhotoListPresenter, which owns the
 * photo list, the selected list and the mode. getView reuses rows through a ViewHolder tag, and
 * createItemView binds the thumbnail and wires two taps. In multi-select mode, tapping the select
 * icon runs the callback in order: beforeSelect, then clickSelectIcon, then afterSelect. Tapping
 * the photo goes to the callback's clickPhoto, or opens PhotoReviewActivity when no callback is
 * set. Set the callback through setClickCallBack before rows are tapped.
 */
package com.meldaren.recommandationapp.mvp.photolist.adapter;

import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bralenex.R;
import com.meldaren.recommandationapp.model.RecPhoto;
import com.meldaren.recommandationapp.module.photochooser.PhotoReviewActivity;
import com.meldaren.recommandationapp.mvp.photolist.presenter.IPhotoListPresenter;
import com.meldaren.recommandationapp.mvp.photolist.presenter.PhotoChooseCallBack;
import com.meldaren.recommandationapp.mvp.photolist.presenter.PhotoListPresenter;
import com.meldaren.recommandationapp.mvp.photolist.view.ViewHolder;
import com.meldaren.recommandationapp.ui.BaseActivity;
import com.meldaren.recommandationapp.util.ImageLoader;

/**
 * 照片列表
 *
 */
public class PhotoListAdapter extends BaseAdapter{

    protected final LayoutInflater mInflater;
    protected final BaseActivity context;
    protected final ImageLoader mImageLoader = new ImageLoader();
    protected PhotoListPresenter mPhotoPresenter;
    /**
     * When null, select taps only reset the icon to unselected, and photo taps open the review
     * screen directly.
     */
    protected PhotoChooseCallBack clickCallBack;
    /**
     * Read once from the presenter's mode in the constructor. Only MUTIL_SELECT_MODE shows the
     * select icon, so a later mode change has no effect here.
     */
    protected boolean mIsSelectMode;

    public PhotoListAdapter(BaseActivity context,PhotoListPresenter mPhotoPresenter) {
        this.context = context;
        this.mInflater = LayoutInflater.from(context);
        this.mPhotoPresenter = mPhotoPresenter;
        this.mIsSelectMode = mPhotoPresenter.getmMode() == IPhotoListPresenter.MUTIL_SELECT_MODE;
    }

    @Override
    public int getCount() {
        // The count follows the presenter's list directly, so the view must be refreshed after
        // that list changes or grows.
        return mPhotoPresenter.getmPhotos() == null ? 0:mPhotoPresenter.getmPhotos().size();
    }

    @Override
    public RecPhoto getItem(int position) {
        return mPhotoPresenter.getmPhotos() == null ? null: mPhotoPresenter.getmPhotos().get(position);
    }

    @Override
    public long getItemId(int position) {
        // The ID is the photo's hashCode, so it depends on how RecPhoto defines hashCode.
        return mPhotoPresenter.getmPhotos() == null ? 0: mPhotoPresenter.getmPhotos().get(position).hashCode();
    }

    @Override
    public View getView(int pos, View convertView, ViewGroup parent) {
        ViewHolder holder;

        // A new row is inflated only when there is no recycled view. Otherwise the holder stored
        // in the tag is reused and all fields are bound again below.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.layout_photochooser_item, null);
            holder = new ViewHolder();
            holder.icon =  ((ImageView) convertView.findViewById(R.id.photo));
            holder.name = (TextView) convertView.findViewById(R.id.name);
            holder.select = (ImageView) convertView.findViewById(R.id.image);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        createItemView(holder,pos);
        return convertView;
    }

    /**
     * Binds one row by reading the photo at pos from the presenter's list. The click listeners
     * capture pos and holder, so every bind replaces them.
     */
    protected void createItemView(final ViewHolder holder,final int pos) {

        final RecPhoto photo = mPhotoPresenter.getmPhotos().get(pos);
        // The thumbnail is loaded only when a small image path exists.
        if (!TextUtils.isEmpty(photo.small)) {
            mImageLoader.displayImage(photo.small, holder.icon, false);
        }

        if(mIsSelectMode){
            holder.select.setVisibility(View.VISIBLE);
            // Chooses the initial icon from the presenter's selected list. For example, if the
            // photo at pos 3 is in getmSelectList, the icon shows as selected.
            Boolean isSelect = isItemSelect(pos);
            if(isSelect != null && isSelect){
               holder.select.setImageResource(R.drawable.bigimage_selected);
            }else{
               holder.select.setImageResource(R.drawable.bigimage_unselect);
            }
            holder.select.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    //检测是否能再选择图片
                    if(clickCallBack != null){
                        // The callback can refuse the tap, for example when the selection limit is
                        // reached. The icon is then left unchanged.
                        boolean isCanClick = clickCallBack.beforeSelect(pos);
                        if(!isCanClick) return;
                    }

                    //实现选择/取消选择
                    boolean isSelected = false;
                    // clickSelectIcon toggles the selection and returns the new state. afterSelect
                    // runs after it, so the confirm button counts the updated list.
                    if(clickCallBack != null){
                        isSelected = clickCallBack.clickSelectIcon(pos);
                        //选择图片完成后执行回调 更新确定按钮的显示
                        clickCallBack.afterSelect(pos);
                    }
                    if(isSelected){
                        holder.select.setImageResource(R.drawable.bigimage_selected);
                    }else{
                        holder.select.setImageResource(R.drawable.bigimage_unselect);
                    }
                }
            });
        }

        holder.icon.setTag(photo.bucketId);
        holder.icon.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // A set callback takes priority. Otherwise the review screen is opened with
                // "from_net" fixed to true and the current selection passed along.
                if(clickCallBack != null){
                    clickCallBack.clickPhoto(pos);
                }else{
                    Intent intent = new Intent(context,PhotoReviewActivity.class);
                    intent.putExtra("paths",mPhotoPresenter.getmPhotos());
                    intent.putExtra("from_net", true);
                    intent.putExtra("photos",mPhotoPresenter.getmSelectList());
                    intent.putExtra("default_selection", pos);
                    context.startActivity(intent);
                }
            }
        });
    }

    /**
     * Uses List.contains, so a photo counts as selected according to RecPhoto.equals.
     */
    public boolean isItemSelect(int pos){
        return mPhotoPresenter.getmSelectList().contains(mPhotoPresenter.getmPhotos().get(pos));
    }

    public void setClickCallBack(PhotoChooseCallBack callBack){
        this.clickCallBack = callBack;
    }
}
