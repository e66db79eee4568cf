/*
 * Shared presenter logic for profile screens. It keeps one list per tab, and favorites and
 * dynamics also have grouped forms built for display. Each list has its own page counter. The
 * three query methods send paged requests over FusionBus. Their callbacks clear the list on a
 * pull-down, cache the response, append it, regroup where needed, notify the view and advance the
 * page. startQueryProfileInfo fetches the header first and can then start all three tab queries.
 * Subclasses supply startLoadData, which decides what to show from the cache before querying.
 */
package com.meldaren.recommandationapp.mvp.profile.presenter;

import android.content.Intent;

import com.meldaren.recommandationapp.app.UserAccountInfo;
import com.meldaren.recommandationapp.cache.CacheManager;
import com.meldaren.recommandationapp.controller.FusionBus;
import com.meldaren.recommandationapp.controller.FusionCallBack;
import com.meldaren.recommandationapp.controller.FusionMessage;
import com.meldaren.recommandationapp.mvp.profile.View.IProfileFragmentView;
import com.meldaren.recommandationapp.mvp.profile.mode.DynamicItem;
import com.meldaren.recommandationapp.mvp.profile.mode.ProfileBean;
import com.meldaren.recommandationapp.mvp.profile.mode.ProfileColumnItem;
import com.meldaren.recommandationapp.mvp.profile.mode.ProfileFavoriteItem;
import com.meldaren.recommandationapp.mvp.profile.netmessage.ProfileColumnMessage;
import com.meldaren.recommandationapp.mvp.profile.netmessage.ProfileDynamicMessage;
import com.meldaren.recommandationapp.mvp.profile.netmessage.ProfileFavoriteMessage;
import com.meldaren.recommandationapp.mvp.profile.netmessage.ProfileInfoMessage;
import com.meldaren.recommandationapp.ui.BaseActivity;
import com.meldaren.recommandationapp.ui.CreateColumnActivity;
import com.meldaren.recommandationapp.ui.MainFragmentsActivity;
import com.meldaren.recommandationapp.ui.webview.StringUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public abstract class ProfilePresenter implements IProfilePresenter {
    /**
     * Null until a cached or fetched profile is assigned; getProfileBean can return null before
     * then.
     */
    protected ProfileBean mUserPrifileBean;
    protected BaseActivity mContext;
    protected IProfileFragmentView mFragmentView;
    /**
     * Compared with the signed-in account's id to decide whether requests carry noticedUserId,
     * which marks a profile other than the user's own.
     */
    protected long userId;
    protected ArrayList<ProfileFavoriteItem> mFavorList = new ArrayList<>();
    /**
     * Derived from mFavorList by arrageFavoriteData in pairs; it must be rebuilt after each change
     * to mFavorList.
     */
    protected ArrayList<ArrayList<ProfileFavoriteItem>> mFavoriteGroupList = new ArrayList<>();
    /**
     * Derived from mDynamicList by arrageDynamicListData; each inner list holds consecutive items
     * of the same date.
     */
    protected ArrayList<ArrayList<DynamicItem>> mDynamicGroupList = new ArrayList<>();

    protected ArrayList<DynamicItem> mDynamicList = new ArrayList<>();
    protected ArrayList<ProfileColumnItem> mColumnList = new ArrayList<>();
    /**
     * Each counter is the page to request next. A pull-down resets it to 1, and each successful
     * response adds 1, so after a pull-down the next "load more" asks for page 2.
     */
    protected int mFavoritePage = 1;
    protected int mDynamicPage = 1;
    protected int mColumnPage = 1;
    /**
     * -1 means no tab is selected yet; startLoadData in both subclasses then switches to the
     * column tab.
     */
    public int tabNum = -1;


    public ProfilePresenter(BaseActivity mContext, IProfileFragmentView mFragmentView) {
        this.mContext = mContext;
        this.mFragmentView = mFragmentView;
    }

    @Override
    public void setUser(long userId) {
        this.userId = userId;
    }

    public abstract void startLoadData(boolean isLoadTabData);

    @Override
    public void addObserver() {

    }

    @Override
    public void deleteObserver() {

    }

    /**
     * 虚拟方法，选择加载
     *
     * @param isPulldown 是否下拉刷新
     */
    public void startQuery(boolean isPulldown) {
        // Any tab number other than the column or photo-list tab falls through to favorites,
        // including -1 before a tab is chosen.
        if (tabNum == COLUMN_TAB) {
            startQueryColumn(isPulldown);
        } else if (tabNum == PHOTOLIST_TAB) {
            startQueryDynamic(isPulldown);
        } else {
            startQueryFavorite(isPulldown);
        }
    }

    @Override
    public void refreshData() {
        mFragmentView.notifyDataList();
    }

    public ArrayList<? extends Object> getTabListDatas(int curTabNum) {
        // Returns the field's current list. startQueryDynamic replaces mDynamicGroupList with a
        // new list, so callers should fetch again after a refresh.
        return curTabNum == COLUMN_TAB ? mColumnList : curTabNum == PHOTOLIST_TAB ? mDynamicGroupList : mFavoriteGroupList;
    }


    /**
     * Returns true and tells the view only when the tab actually changes; selecting the current
     * tab again does nothing.
     */
    public boolean changeTab(int newTabNum) {
        boolean change = false;
        if (tabNum == newTabNum) {
            change = false;
        } else {
            tabNum = newTabNum;
            mFragmentView.tabClickAction(tabNum);
            change = true;
        }
        return change;
    }

    @Override
    public ProfileBean getProfileBean() {
        return mUserPrifileBean;
    }

    public int getCurTab() {
        return tabNum;
    }


    /**
     * When isLoadTabData is true, all three tab lists are reloaded as pull-downs after the header
     * arrives, so tab queries never run before the profile is known.
     */
    protected void startQueryProfileInfo( final boolean isLoadTabData) {
        ProfileInfoMessage message = new ProfileInfoMessage();
        message.setParam("userId", userId);
        // noticedUserId is sent only when the profile shown is not the signed-in account's own.
        if (userId != UserAccountInfo.getInstance().getId()) {
            message.setParam("noticedUserId", userId);
        }
        message.setFusionCallBack(new FusionCallBack() {

            @Override
            public void onFinish(FusionMessage message) {// 调用回调
                super.onFinish(message);
                // The response is cached and shown even if it is null; onFailed leaves the current
                // profile unchanged.
                mUserPrifileBean = (ProfileBean) message.getResponseData();
                String mCachePath = "cache_user_" + userId;
                CacheManager.saveCache(mContext, mCachePath, mUserPrifileBean);
                mFragmentView.setupProfileTitle(!(mContext instanceof MainFragmentsActivity));
                mFragmentView.setupProfileHeadView(mUserPrifileBean);
                if (isLoadTabData) {
                    startQueryFavorite(true);
                    startQueryDynamic(true);
                    startQueryColumn(true);
                }

            }

            @Override
            public void onFailed(FusionMessage message) {// 调用回调
                super.onFailed(message);


            }
        });
        FusionBus.getInstance(mContext).sendMessage(message);
    }


    /**
     * 读取收藏
     *
     * @param ispulldown 是否下拉刷新
     */

    protected void startQueryFavorite(final boolean ispulldown) {
        final ProfileFavoriteMessage message = new ProfileFavoriteMessage();
        message.setContext(mContext);
        message.setParam("token", UserAccountInfo.getInstance().getSession());
        message.setParam("size", 20);
        // A pull-down always requests page 1 and resets the counter; otherwise the stored counter
        // is sent as a string.
        if (ispulldown) {
            mFavoritePage = 1;
            message.setParam("page", String.valueOf(1));
        } else {
            message.setParam("page", String.valueOf(mFavoritePage));
        }
        if (userId != UserAccountInfo.getInstance().getId()) {
            message.setParam("noticedUserId", userId);
        }
        // userId here is always the signed-in account, and the viewed profile travels as
        // noticedUserId.
        message.setParam("userId", UserAccountInfo.getInstance().getId());

        message.setFusionCallBack(new FusionCallBack() {

            @Override
            public void onFinish(FusionMessage msg) {// 调用回调
                super.onFinish(msg);
                // The list is cleared only when the response arrives, so the old items stay
                // visible while the request is pending.
                if (ispulldown) {
                    mFavorList.clear();
                }
                ArrayList<ProfileFavoriteItem> data = (ArrayList<ProfileFavoriteItem>) msg.getResponseData();
                // The cache key is the request action with slashes removed, followed by the viewed
                // user's id.
                String mCachePath = message.getRequestAction().replace("/", "") + userId;
                CacheManager.saveCache(mContext, mCachePath, data);
                if (data != null) {
                    mFavorList.addAll(data);
                }
                mFragmentView.notifyDataList();
                arrageFavoriteData();
                // The page advances even when the response is null or empty, so the next "load
                // more" asks for the following page. A failure does not advance it.
                mFavoritePage++;
            }

            @Override
            public void onFailed(FusionMessage msg) {// 调用回调
                super.onFailed(msg);
            }
        });

        FusionBus.getInstance(mContext).sendMessage(message);
    }


    protected void startQueryDynamic(final boolean isPullDown) {
        final ProfileDynamicMessage message = new ProfileDynamicMessage();
        message.setContext(mContext);
        message.setParam("size", 20);
        // Same paging rule as favorites: a pull-down sends page 1, and otherwise the next unread
        // page is sent.
        if (isPullDown) {
            mDynamicPage = 1;
            message.setParam("page", String.valueOf(1));
        } else {
            message.setParam("page", String.valueOf(mDynamicPage));
        }
        if (userId != UserAccountInfo.getInstance().getId()) {
            message.setParam("noticedUserId", userId);
        }
        message.setParam("userId", UserAccountInfo.getInstance().getId());

        message.setFusionCallBack(new FusionCallBack() {

            @Override
            public void onFinish(FusionMessage msg) {// 调用回调
                super.onFinish(msg);
                if (isPullDown) {
                    mDynamicList.clear();
                }
                ArrayList<DynamicItem> data = (ArrayList<DynamicItem>) msg.getResponseData();
                String mCachePath = message.getRequestAction().replace("/", "") + userId;
                CacheManager.saveCache(mContext, mCachePath, data);
                if (data != null) {
                    mDynamicList.addAll(data);
                }
                // Regroups the whole accumulated list on every response, so groups can span pages.
                mDynamicGroupList = MyProfilePresenter.arrageDynamicListData(mDynamicList);
                mFragmentView.notifyDataList();
                // Advances only on success, so a failed request is retried on the same page.
                mDynamicPage++;
            }

            @Override
            public void onFailed(FusionMessage msg) {// 调用回调
                super.onFailed(msg);
            }
        });

        FusionBus.getInstance(mContext).sendMessage(message);
    }


    /**
     * 整理收藏信息，每两条一组
     */

    public void arrageFavoriteData() {
        // Rebuilds the pairs from scratch each time. For example, with 5 items the groups are
        // [0,1], [2,3] and [4].
        mFavoriteGroupList.clear();
        int i = 0;
        int size = mFavorList.size();
        // The second get throws at the end of an odd-length list, and the break ends the loop.
        // Each group is added before its second item, so the last group can hold a single item.
        for (; i < size; ) {

            ArrayList<ProfileFavoriteItem> temp = new ArrayList<>();
            try {
                temp.add(mFavorList.get(i));
            } catch (Exception e) {
                break;
            }
            mFavoriteGroupList.add(temp);
            i++;
            try {
                temp.add(mFavorList.get(i));
                i++;
            } catch (Exception e) {

                break;
            }
        }
        mFragmentView.notifyDataList();
    }

    /**
     * 加载游记列表
     *
     * @param isPulldown 是否下拉刷新
     */
    final protected void startQueryColumn(final boolean isPulldown) {
        final ProfileColumnMessage message = new ProfileColumnMessage();
        message.setContext(mContext);
        message.setParam("size", 20);
        message.setParam("versionCode", "2");
        if (isPulldown) {
            mColumnPage = 1;
            message.setParam("page", String.valueOf(1));
        } else {
            message.setParam("page", String.valueOf(mColumnPage));
        }
        message.setParam("userId", UserAccountInfo.getInstance().getId());
        if (userId != UserAccountInfo.getInstance().getId()) {
            message.setParam("noticedUserId", userId);
        }
        message.setFusionCallBack(new FusionCallBack() {

            @Override
            public void onFinish(FusionMessage msg) {// 调用回调
                super.onFinish(msg);
                // Like the other tabs, a pull-down replaces the list; otherwise the new page is
                // appended.
                if (isPulldown) {
                    mColumnList.clear();
                }
                ArrayList<ProfileColumnItem> data = (ArrayList<ProfileColumnItem>) msg.getResponseData();
                String mCachePath = message.getRequestAction().replace("/", "") + userId;
                CacheManager.saveCache(mContext, mCachePath, data);
                if (data != null) {
                    mColumnList.addAll(data);
                }
                mFragmentView.notifyDataList();
                mColumnPage++;
            }

            @Override
            public void onFailed(FusionMessage msg) {// 调用回调
                super.onFailed(msg);
            }
        });

        FusionBus.getInstance(mContext).sendMessage(message);
    }


    /**
     * 整理动态信息按日期分组
     */
    public static ArrayList<ArrayList<DynamicItem>> arrageDynamicListData(ArrayList<DynamicItem> mDynamicList) {
        //将数据按照日期分组
        ArrayList<ArrayList<DynamicItem>> mDynamicGroupList = new ArrayList<>();
        // Collects the current date group; it is pushed to the result whenever an item's date
        // differs from the item before it.
        ArrayList<DynamicItem> tempList = new ArrayList<>();
        SimpleDateFormat formatYear = new SimpleDateFormat("yyyy");
        SimpleDateFormat formatMonth = new SimpleDateFormat("MM月");
        SimpleDateFormat formatDay = new SimpleDateFormat("dd");
        Date curDate = new Date(System.currentTimeMillis());//获取当前时间
        String curYear = formatYear.format(curDate);
        String curMonth = formatMonth.format(curDate);
        // Returns an empty list for null or empty input, so no empty group is added.
        if (mDynamicList == null || mDynamicList.size() == 0) {
            return mDynamicGroupList;
        } else {
            int size = mDynamicList.size();
            for (int i = 0; i < size; i++) {
                DynamicItem item = mDynamicList.get(i);
                // Year and month come from the item's updateTime in the device's default time
                // zone; the month text ends in "月", for example "03月".
                String itemYear = formatYear.format(new Date(item.getUpdateTime()));
                String itemMonth = formatMonth.format(new Date(item.getUpdateTime()));
                item.setYear(itemYear);
                item.setMonth(itemMonth);
                item.setUpdataTimeStr(item.getMonth());
                item.setUpdateTimeSubStr(item.getYear());

                // Compares only neighbouring items, so groups rely on the list already being in
                // date order. Equal dates that are not adjacent form separate groups.
                if (i - 1 >= 0) {
                    DynamicItem preItem = mDynamicList.get(i - 1);
                    if (StringUtils.isStringEqual(item.getYear(), preItem.getYear())
                            && StringUtils.isStringEqual(item.getMonth(), preItem.getMonth())
                            && StringUtils.isStringEqual(item.getDay(), preItem.getDay())) {
                    } else {
                        mDynamicGroupList.add(tempList);
                        tempList = new ArrayList<>();
                    }
                }
                tempList.add(item);
            }
        }
        // Pushes the last open group, which the loop never adds itself.
        mDynamicGroupList.add(tempList);
        return mDynamicGroupList;
    }

    /**
     * Empties every tab list but keeps the page counters, the profile and the selected tab.
     */
    public void clearData() {
        mFavorList.clear();
        mFavoriteGroupList.clear();
        mColumnList.clear();
        mDynamicGroupList.clear();
        mDynamicList.clear();
    }

    public void createColumn() {
        Intent intent = new Intent();
        intent.setClass(mContext, CreateColumnActivity.class);
        // Request code 0 is returned to the host activity's onActivityResult.
        mContext.startActivityForResult(intent, 0);
    }
}
