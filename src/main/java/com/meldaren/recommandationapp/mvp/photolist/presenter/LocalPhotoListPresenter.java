/*
 * Loads photos from the device's own storage. loadPhotoList sets the title to the all-photos label
 * and queries every photo on a background thread. It then replaces mPhotos, shares that list
 * through JianjianApplication.LOCAL_IMAGE_LIST and posts a refresh. loadAblumList starts on its
 * own thread at the same time and fills the album list.
 */
package com.meldaren.recommandationapp.mvp.photolist.presenter;

import com.meldaren.recommandationapp.album.PhotoAlbumItem;
import com.meldaren.recommandationapp.album.PhotoAlbumUtil;
import com.meldaren.recommandationapp.module.photochooser.PhotoBean;
import com.meldaren.recommandationapp.module.photochooser.PhotoQueryHelper;
import com.meldaren.recommandationapp.mvp.photolist.view.IPhotoChooseView;
import com.meldaren.recommandationapp.ui.BaseActivity;
import com.meldaren.recommandationapp.ui.JianjianApplication;

import java.util.ArrayList;
import java.util.List;

public class LocalPhotoListPresenter extends PhotoListPresenter{

    public LocalPhotoListPresenter(BaseActivity mContext,IPhotoChooseView view,int mode) {
        super(mContext,view,mode);
    }

    @Override
    public void loadPhotoList() {
        mView.upDateAblumTitleTv("全部图片");

        new Thread(){
            @Override
            public void run() {
                //查询全部的图片显示到列表
                mPhotos = PhotoQueryHelper.queryAllPhotosInRecPhoto(mContext);
                JianjianApplication.LOCAL_IMAGE_LIST = mPhotos;
                // This runs off the UI thread, so it must go through fillPhotoList, which posts to
                // the UI thread.
                fillPhotoList();
            }
        }.start();

        loadAblumList();
    }

    @Override
    public void loadAblumList() {
        super.loadAblumList();
        new Thread(new Runnable(){
            @Override
            public void run() {
                // Runs a second query to count photos and pick a cover. If the query returns null,
                // no albums are added at all.
                List<PhotoBean> lst = PhotoQueryHelper.queryAllPhotos(mContext);
                if(lst != null){
                    // The pseudo-album comes first, and its cover is the first photo's path, or ""
                    // if the device has none. Its display name must stay equal to the label that
                    // onAlbumSelected checks.
                    mListAlbum.add(new PhotoAlbumItem("全部图片",
                            "全部图片", lst.size(), lst.size() > 0 ? lst.get(0).path : ""));
                    //获取全部专辑
                    ArrayList<PhotoAlbumItem> data = PhotoAlbumUtil.getImagePathsByContentProvider(mContext);
                    if(data != null){
                        // Appends after the pseudo-album. mListAlbum is never cleared here, so
                        // calling this again adds the albums a second time.
                        mListAlbum.addAll(data);
                    }
                }
            }
        }).start();
    }
}
