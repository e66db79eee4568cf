/*
 * Sets up the local device photo list in multi-select mode (MUTIL_SELECT_MODE), so photos can be
 * ticked.
 */
package com.meldaren.recommandationapp.mvp.photolist.presenter;

import com.meldaren.recommandationapp.mvp.photolist.view.IPhotoChooseView;
import com.meldaren.recommandationapp.ui.BaseActivity;

/**
 * 本地照片列表选择
 *
 */
public class LocalPhotoListChoosePresenter extends LocalPhotoListPresenter{

    public LocalPhotoListChoosePresenter(BaseActivity mContext,IPhotoChooseView view) {
        super(mContext,view,IPhotoListPresenter.MUTIL_SELECT_MODE);
    }
}
