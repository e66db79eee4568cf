/*
 * Holds the shared state and the selection logic for every photo-list screen: the photo list, the
 * album list, the selected list, the mode and the maximum count. Subclasses supply loadPhotoList.
 * The adapter drives selection through the PhotoChooseCallBack methods, and the album popup drives
 * onAlbumSelected. Background loaders report back through fillPhotoList, which posts
 * refreshPhotoList to the UI thread, while refreshPhotoList itself calls the view directly.
 */
package com.meldaren.recommandationapp.mvp.photolist.presenter;

import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import com.bralenex.R;
import com.meldaren.recommandationapp.album.PhotoAlbumItem;
import com.meldaren.recommandationapp.album.PhotoAlbumUtil;
import com.meldaren.recommandationapp.model.RecPhoto;
import com.meldaren.recommandationapp.module.photochooser.PhotoQueryHelper;
import com.meldaren.recommandationapp.module.photochooser.PhotoReviewActivity;
import com.meldaren.recommandationapp.mvp.photolist.view.IPhotoChooseView;
import com.meldaren.recommandationapp.ui.BaseActivity;
import com.meldaren.recommandationapp.ui.JianjianApplication;
import com.meldaren.recommandationapp.ui.widget.ChooseAlbumPopupWindow;

import java.util.ArrayList;

public abstract class PhotoListPresenter implements IPhotoListPresenter,PhotoChooseCallBack,ChooseAlbumPopupWindow.OnAlbumSelectedListener{
    protected BaseActivity mContext;
    protected int mMode;
    protected IPhotoChooseView mView;
    /**
     * Stays 0 until setmMaxSize is called. With 0, beforeSelect refuses every new selection.
     */
    protected int mMaxSize;

    protected ArrayList<RecPhoto> mPhotos = new ArrayList<>();
    protected ArrayList<PhotoAlbumItem> mListAlbum = new ArrayList<>();
    //选中图片集合
    protected ArrayList<RecPhoto> mSelectList = new ArrayList<>();

    public PhotoListPresenter(BaseActivity mContext,IPhotoChooseView view,int mode) {
        this.mContext = mContext;
        this.mMode = mode;
        this.mView = view;
    }

    @Override
    public abstract void loadPhotoList();

    @Override
    public void loadAblumList() {}

    @Override
    public void changeAlbum(PhotoAlbumItem item) {
        mView.upDateAblumTitleTv(item.getDisplayName());
    }

    @Override
    public void fillPhotoList() {
        mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                refreshPhotoList();
            }
        });
    }

    @Override
    public void refreshPhotoList() {
        mView.refreshPhotoList();
    }

    public int getmMaxSize() {
        return mMaxSize;
    }

    public void setmMaxSize(int mMaxSize) {
        this.mMaxSize = mMaxSize;
    }

    @Override
    public boolean beforeSelect(int pos) {
        boolean canSelect = true;
        // Photos that are already selected always pass, so they can still be deselected at the
        // limit. For example, with a maximum of 9 and 9 selected, tapping an unselected photo
        // shows the toast and returns false.
        if(!mSelectList.contains(mPhotos.get(pos)) && mSelectList.size() >= mMaxSize){
            Toast.makeText(mContext,mContext.getString(R.string.photo_chooser_max_count,mMaxSize),Toast.LENGTH_SHORT).show();
            canSelect = false;
        }
        return canSelect;
    }

    @Override
    public void afterSelect(int pos) {
        // Builds the confirm label. With 3 of 9 selected it reads "确定(3/9)", and with none
        // selected it is just "确定".
        StringBuffer buffer = new StringBuffer("确定");
        if(mSelectList.size() > 0){
            buffer.append("(").append(mSelectList.size()).append("/").append(mMaxSize).append(")");
        }
        mView.upDateSelectButton(buffer.toString());
    }

    @Override
    public boolean clickSelectIcon(int pos) {
        boolean selected = false;
        // Toggles membership by equals. It returns true when the photo was just added and false
        // when it was removed.
        if(mSelectList.contains(mPhotos.get(pos))){
            mSelectList.remove(mPhotos.get(pos));
            selected = false;
        }else{
            mSelectList.add(mPhotos.get(pos));
            selected = true;
        }
        return selected;
    }

    @Override
    public void clickPhoto(int pos) {
        Intent intent = new Intent(mContext,PhotoReviewActivity.class);
        intent.putExtra("paths",mPhotos);
        intent.putExtra("model", mMode);
        // Whether the photos are from the network is taken from the first photo only, so the list
        // must not be empty here.
        intent.putExtra("from_net", mPhotos.get(0).isNet);
        intent.putExtra("photos",mSelectList);
        // The "model" and "extra.max_count" extras let the review screen keep the same mode and
        // limit.
        intent.putExtra("extra.max_count",mMaxSize);
        intent.putExtra("default_selection", pos);
        mContext.startActivity(intent);
    }

    /**
     * 点击专辑后的处理
     */
    @Override
    public void onAlbumSelected(PhotoAlbumItem item) {
        if(item != null){
            changeAlbum(item);
            mPhotos.clear();
            // The all-photos label chosen in the popup triggers a query of the whole device. Any
            // other album loads its folder by path name. Both queries run on the calling thread.
            if(TextUtils.equals(item.getDisplayName(), "全部图片")){
                mPhotos.addAll(PhotoQueryHelper.queryAllPhotosInRecPhoto(mContext));
            }else{
                mPhotos.addAll(PhotoAlbumUtil.getAllImagePathsByFolderInRecPhoto(item.getPathName()));
            }

            // mPhotos is cleared and refilled in place, so the shared global and the adapter keep
            // pointing at the same list.
            JianjianApplication.LOCAL_IMAGE_LIST = mPhotos;
            refreshPhotoList();
        }
    }

    public static String mCameraFilePath;

    public int getmMode() {
        return mMode;
    }

    public ArrayList<RecPhoto> getmPhotos() {
        return mPhotos;
    }

    public ArrayList<PhotoAlbumItem> getmListAlbum() {
        return mListAlbum;
    }

    public ArrayList<RecPhoto> getmSelectList() {
        return mSelectList;
    }
}
