/*
 * Lists local photos in clip mode (CLIP_MODE). Tapping a photo returns that photo to the calling
 * activity instead of opening a preview.
 */
package com.meldaren.recommandationapp.mvp.photolist.presenter;

import android.app.Activity;
import android.content.Intent;

import com.meldaren.recommandationapp.mvp.photolist.view.IPhotoChooseView;
import com.meldaren.recommandationapp.ui.BaseActivity;

public class LocalPhotoListClipPresenter extends LocalPhotoListPresenter{

    public LocalPhotoListClipPresenter(BaseActivity mContext,IPhotoChooseView view) {
        super(mContext,view,IPhotoListPresenter.CLIP_MODE);
    }

    @Override
    public void clickPhoto(int pos) {
        Intent intent = new Intent();
        // The tapped RecPhoto goes back as the "intent_data" extra with RESULT_OK, and then the
        // screen closes.
        intent.putExtra("intent_data",mPhotos.get(pos));
        mContext.setResult(Activity.RESULT_OK,intent);
        mContext.finish();
    }
}
