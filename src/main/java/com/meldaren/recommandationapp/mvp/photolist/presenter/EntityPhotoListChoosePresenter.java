/*
 * Sets up the entity photo list in multi-select mode (MUTIL_SELECT_MODE), so the adapter shows
 * select icons and runs the selection callbacks.
 */
package com.meldaren.recommandationapp.mvp.photolist.presenter;

import com.meldaren.recommandationapp.model.Entity;
import com.meldaren.recommandationapp.mvp.photolist.view.IPhotoChooseView;
import com.meldaren.recommandationapp.ui.BaseActivity;

public class EntityPhotoListChoosePresenter extends EntityPhotoListPresenter{

    public EntityPhotoListChoosePresenter(BaseActivity mContext,IPhotoChooseView view,Entity mEntity) {
        super(mContext,view,mEntity,IPhotoListPresenter.MUTIL_SELECT_MODE);
    }
}
