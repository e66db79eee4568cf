/*
 * Declares the presenter steps for the photo list and album list, plus the mode values and intent
 * keys shared by the chooser screens.
 */
package com.meldaren.recommandationapp.mvp.photolist.presenter;

import com.meldaren.recommandationapp.album.PhotoAlbumItem;

public interface IPhotoListPresenter {

    /**
     * 加载照片列表
     */
    void loadPhotoList();

    /**
     * 加载专辑列表
     */
    void loadAblumList();

    /**
     * 点击专辑后的处理
     */
    void changeAlbum(PhotoAlbumItem item);

    /**
     * 查询结束后显示结果
     */
    void fillPhotoList();

    /**
     * 刷新照片列表信息
     */
    void refreshPhotoList();

    //直接启动剪切时的mode
    public static final int CLIP_MODE = 3;
    /**
     * The key matches the literal "extra.max_count" used when opening the review screen.
     */
    public static final String EXTRA_MAX_COUNT = "extra.max_count";

    //进入选择照片列表的mode
    public static final String EXTRA_MODE = "extra.mode";
    /**
     * This is the only mode that makes the adapter show select icons.
     */
    public static final int MUTIL_SELECT_MODE = 2;
    //提交选择图片的标识
    public static final String EXTRA_PTHOTOS = "photos";
    //图片浏览模式
    public static final int BROWSE_MODE = 4;

    //大图预览返回的mode
    public static final int REVIEW_MODE = 5;
}
