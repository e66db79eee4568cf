/*
 * Four steps that the adapter calls back into for select and photo taps.
 */
package com.meldaren.recommandationapp.mvp.photolist.presenter;

public interface PhotoChooseCallBack {

    boolean beforeSelect(int pos);

    void afterSelect(int pos);

    boolean clickSelectIcon(int pos);

    void clickPhoto(int pos);
}
