/*
 * Presents the signed-in account's own profile. It first shows whatever profile and tab lists are
 * stored locally, then asks the server for fresh data through the inherited query methods. A
 * userId of 0 counts as signed out, and then the view is only asked to run its login check. It
 * also listens for app-wide observable events and for login and logout broadcasts, re-querying or
 * changing userId in response. addObserver must run before deleteObserver, because deleteObserver
 * unregisters the receiver that addObserver registered.
 */
package com.meldaren.recommandationapp.mvp.profile.presenter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.meldaren.recommandationapp.app.JianjianObserableCenter;
import com.meldaren.recommandationapp.app.JianjianObservable;
import com.meldaren.recommandationapp.app.JianjianObserver;
import com.meldaren.recommandationapp.app.UserAccountInfo;
import com.meldaren.recommandationapp.cache.CacheManager;
import com.meldaren.recommandationapp.mvp.profile.View.IProfileFragmentView;
import com.meldaren.recommandationapp.mvp.profile.mode.DynamicItem;
import com.meldaren.recommandationapp.mvp.profile.mode.ProfileBean;
import com.meldaren.recommandationapp.mvp.profile.mode.ProfileColumnItem;
import com.meldaren.recommandationapp.mvp.profile.mode.ProfileFavoriteItem;
import com.meldaren.recommandationapp.mvp.profile.netmessage.ProfileColumnMessage;
import com.meldaren.recommandationapp.mvp.profile.netmessage.ProfileDynamicMessage;
import com.meldaren.recommandationapp.mvp.profile.netmessage.ProfileFavoriteMessage;
import com.meldaren.recommandationapp.ui.BaseActivity;
import com.meldaren.recommandationapp.ui.MainFragmentsActivity;

import java.util.ArrayList;
import java.util.Observable;

public class MyProfilePresenter extends ProfilePresenter {


    /**
     * Created in addObserver and later removed by deleteObserver, so it is null until addObserver
     * has run.
     */
    protected JianjianObserver observer;


    public MyProfilePresenter(BaseActivity mContext, IProfileFragmentView mFragmentView) {
        super(mContext, mFragmentView);
    }



    /**
     * Cached data is shown first so the screen fills at once; startQueryProfileInfo then replaces
     * it with server data. Local items are appended to whatever the lists already hold, and only
     * clearData empties them.
     */
    public void startLoadData(boolean isLoadTabData) {
        // The logout broadcast sets userId to 0, so this branch separates a signed-in account from
        // a signed-out one.
        if (userId != 0) {
            String mCachePath = "cache_user_" + userId;
            try {
                // Reads the same key that startQueryProfileInfo writes after a successful fetch,
                // "cache_user_" plus the id.
                mUserPrifileBean = (ProfileBean) CacheManager.loadCache(mContext, mCachePath, true);
                if (mUserPrifileBean != null) {
                    // The flag is true only when the host activity is not MainFragmentsActivity,
                    // so the title differs when the profile opens on its own screen.
                    mFragmentView.setupProfileTitle(!(mContext instanceof MainFragmentsActivity));
                    mFragmentView.setupProfileHeadView(mUserPrifileBean);
                }
                // If any local load throws, the remaining loads are skipped because the catch
                // below swallows the exception, but the finally block still runs.
                ArrayList<ProfileFavoriteItem> profileFavoriteItems = ProfileFavoriteMessage.getLocalData(userId);
                if (profileFavoriteItems != null) {
                    mFavorList.addAll(profileFavoriteItems);
                    arrageFavoriteData();
                }
                ArrayList<DynamicItem> profileDynamicItems = ProfileDynamicMessage.getLocalData(userId);
                if (profileDynamicItems != null) {
                    mDynamicList.addAll(profileDynamicItems);
                    // Builds date groups from the whole list and appends them to the existing
                    // groups instead of replacing them.
                    mDynamicGroupList.addAll(arrageDynamicListData(mDynamicList));

                }
                ArrayList<ProfileColumnItem> profileColumnItems = ProfileColumnMessage.getLocalData(userId);
                if (profileColumnItems != null) {
                    mColumnList.addAll(profileColumnItems);
                }

            } catch (Exception ignored) {
            } finally {
                // The view is refreshed only when a cached profile was found, even if some tab
                // lists did load.
                if (mUserPrifileBean != null) {
                    refreshData();
                }
            }
            // A value of -1 means no tab has been chosen yet, so the column tab becomes the
            // default on the first load.
            if (tabNum == -1) {
                changeTab(COLUMN_TAB);
            }
            // Runs whether or not the cache loaded; the network result overwrites the cached
            // profile.
            startQueryProfileInfo(isLoadTabData);

        } else {
            // Signed out: the view decides what to show from the current login state, and no query
            // is sent.
            mFragmentView.setupProfileTitle(!(mContext instanceof MainFragmentsActivity));
            mFragmentView.loginCheckWithLoadData(UserAccountInfo.isLogin());
        }


    }


    @Override
    public void addObserver() {
        // A single observer serves all four registered types and picks the action from the
        // observable's type number.
        observer = new JianjianObserver() {

            @Override
            public void update(Observable observable, Object obj) {

                // Types 5 and 9 reload tab data as a pull-down refresh, type 5 for all tabs and
                // type 9 for favorites only. Types 15 and 2 refresh only the profile header.
                if (((JianjianObservable) observable).getObservableType() == 5) {
                    startQueryProfileInfo(true);
                } else if (((JianjianObservable) observable).getObservableType() == 9) {
                    startQueryFavorite(true);
                } else if (((JianjianObservable) observable).getObservableType() == 15) {
                    startQueryProfileInfo(false);
                }else if (((JianjianObservable) observable).getObservableType() == 2) {
                    startQueryProfileInfo(false);
                }

            }

        };

        // These four registrations match the four types handled in update; a type that is not
        // registered here never reaches the observer.
        JianjianObserableCenter.getInstance().addObserver(observer, 9);
        JianjianObserableCenter.getInstance().addObserver(observer, 5);
        JianjianObserableCenter.getInstance().addObserver(observer, 15);
        JianjianObserableCenter.getInstance().addObserver(observer, 2);

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.bralenex.login.success");// 登陆成功
        filter.addAction("com.bralenex.logout");// 注销成功
        filter.addAction("com.bralenex.newmessage");// 收到新的消息
        // The receiver stays registered until deleteObserver, and the context keeps a reference to
        // this presenter until then.
        mContext.registerReceiver(newMessageReceiver, filter);
    }

    @Override
    public void deleteObserver() {
        {
            // Removes the observer from every type it was added for, then unregisters the
            // receiver. Android throws if the receiver was never registered, so addObserver must
            // have been called first.
            JianjianObserableCenter.getInstance().deleteObserver(observer);
            mContext.unregisterReceiver(newMessageReceiver);

        }
    }




    /**
     * 处理登陆成功、注销成功的广播
     */
    private BroadcastReceiver newMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the login-success and logout actions change state; any other action from the
            // filter passes through without effect.
            if (intent != null) {
                if ("com.bralenex.login.success".equals(intent.getAction())) {
                    // Takes the new account's id so the next startLoadData follows the signed-in
                    // branch instead of the signed-out one.
                    userId = UserAccountInfo.getInstance().getId();
                    mFragmentView.loginCheckWithLoadData(UserAccountInfo.isLogin());

                } else if ("com.bralenex.logout".equals(intent.getAction())) { // 注销
                    // Resetting to 0 makes the next startLoadData take the signed-out branch.
                    userId = 0;
                    mFragmentView.loginCheckWithLoadData(UserAccountInfo.isLogin());


                }
            }
        }
    };
}
