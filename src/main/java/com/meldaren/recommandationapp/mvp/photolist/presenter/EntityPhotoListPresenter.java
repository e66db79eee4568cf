/*
 * Loads the photos of one Entity over the network instead of from the device. loadPhotoList shows
 * the entity's name as the title, then sends a GET message through FusionBus. The callback appends
 * the returned photos to the shared mPhotos list and posts a refresh with fillPhotoList.
 */
package com.meldaren.recommandationapp.mvp.photolist.presenter;

import com.meldaren.recommandationapp.controller.FusionBus;
import com.meldaren.recommandationapp.controller.FusionMessage;
import com.meldaren.recommandationapp.controller.JianjianFusionCallBack;
import com.meldaren.recommandationapp.http.impl.NetTaskMessage;
import com.meldaren.recommandationapp.model.Entity;
import com.meldaren.recommandationapp.model.RecPhoto;
import com.meldaren.recommandationapp.mvp.photolist.view.IPhotoChooseView;
import com.meldaren.recommandationapp.persistent.AppPrefs;
import com.meldaren.recommandationapp.service.publish.EntityPhotoListMessage;
import com.meldaren.recommandationapp.ui.BaseActivity;

import java.util.ArrayList;

public class EntityPhotoListPresenter extends PhotoListPresenter{

    private Entity mEntity;
    public EntityPhotoListPresenter(BaseActivity mContext,IPhotoChooseView view,Entity mEntity,int mode) {
        super(mContext,view,mode);
        this.mEntity = mEntity;
    }

    @Override
    public void loadPhotoList() {
        mView.upDateAblumTitleTv(mEntity.getName());
        startQuery();
    }

    private void startQuery() {
        // The request carries the session token, the entity ID and a size of 200.
        EntityPhotoListMessage message=new EntityPhotoListMessage(NetTaskMessage.HTTP_TYPE.HTTP_TYPE_GET);
        message.setParam("token",AppPrefs.getInstance(mContext).getSessionId());
        message.setParam("entityId", mEntity.getId());
        message.setParam("size",200);
        message.setFusionCallBack(new JianjianFusionCallBack(mContext, true) {
            @Override
            public void onFinish(FusionMessage msg) {
                // Runs the base callback's handling before the response is used.
                super.onFinish(msg);
                // Appends to mPhotos rather than replacing it, so calling loadPhotoList again adds
                // the results after the existing ones.
                mPhotos.addAll((ArrayList<RecPhoto>) msg.getResponseData());
                // fillPhotoList posts the refresh to the UI thread, so the view updates on the
                // correct thread.
                fillPhotoList();
            }
        });
        FusionBus.getInstance(mContext).sendMessage(message);
    }
}
