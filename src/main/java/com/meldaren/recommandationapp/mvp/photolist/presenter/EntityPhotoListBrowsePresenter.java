/*
 * Sets up the entity photo list in browse mode (BROWSE_MODE), which leaves the adapter's select
 * icons off.
 */
package com.meldaren.recommandationapp.mvp.photolist.presenter;

import com.meldaren.recommandationapp.model.Entity;
import com.meldaren.recommandationapp.mvp.photolist.view.IPhotoChooseView;
import com.meldaren.recommandationapp.ui.BaseActivity;

public class EntityPhotoListBrowsePresenter extends EntityPhotoListPresenter{

    public EntityPhotoListBrowsePresenter(BaseActivity mContext,IPhotoChooseView view,Entity mEntity) {
        super(mContext,view,mEntity,IPhotoListPresenter.BROWSE_MODE);
    }
}
