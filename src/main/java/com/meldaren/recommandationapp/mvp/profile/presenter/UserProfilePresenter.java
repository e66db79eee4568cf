/*
 * Presents another user's profile. It shows the header from cache only when both a cached friend
 * profile and a non-empty cached recommendation list exist. It then selects the first tab if none
 * is chosen and fetches the profile, and optionally the tab lists, from the server.
 */
package com.meldaren.recommandationapp.mvp.profile.presenter;

import com.meldaren.recommandationapp.cache.CacheManager;
import com.meldaren.recommandationapp.data.FriendProfileData;
import com.meldaren.recommandationapp.model.Recommendation;
import com.meldaren.recommandationapp.mvp.profile.View.IProfileFragmentView;
import com.meldaren.recommandationapp.ui.BaseActivity;

import java.util.ArrayList;

public class UserProfilePresenter extends ProfilePresenter {


    public UserProfilePresenter(BaseActivity mContext, IProfileFragmentView mFragmentView) {
        super(mContext, mFragmentView);
    }



    public void startLoadData(boolean loadTabData) {


        // Any exception while reading either cache entry is ignored, and loading continues with
        // the server query.
        String mCachePath = "cache_user_" + userId;
        try {
            FriendProfileData mProfileData = (FriendProfileData) CacheManager.loadCache(mContext, mCachePath, true);

            ArrayList<Recommendation> temp = (ArrayList<Recommendation>) CacheManager.loadCache(mContext, "cache_user_rec__" + userId, true);
            // All three conditions must hold. A missing or empty recommendation list leaves the
            // header unchanged until the server responds.
            if (mProfileData != null && temp != null && temp.size() != 0) {
                mFragmentView.setupProfileTitle(true);
               mFragmentView.setupProfileHeadView(mUserPrifileBean);

            }
        } catch (Exception ignored) {
        }

        // Tab 0 is COLUMN_TAB, the same default MyProfilePresenter uses.
        if (tabNum == -1) {
            changeTab(0);
        }

        // Unlike MyProfilePresenter, this runs without checking userId.
        startQueryProfileInfo(loadTabData);

    }


}
