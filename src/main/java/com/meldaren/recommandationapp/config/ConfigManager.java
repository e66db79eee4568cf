/*
 * Holds the app's remote configuration in a static ConfigData and refreshes it from the server.
 * getInstance must run first: it creates the singleton, replaces the shared Context with the one
 * given, and makes sure data is non-null, so callers read a fresh ConfigData with default field
 * values until a fetch succeeds. fetchConfig sends a GET message through FusionBus. When its
 * callback's onFinish gets a response, that object becomes data, and its fields are copied into
 * AppPrefs and CacheManager under fixed keys.
 */
package com.meldaren.recommandationapp.config;

import android.content.Context;

import com.meldaren.recommandationapp.cache.CacheManager;
import com.meldaren.recommandationapp.controller.FusionBus;
import com.meldaren.recommandationapp.controller.FusionMessage;
import com.meldaren.recommandationapp.controller.JianjianFusionCallBack;
import com.meldaren.recommandationapp.data.ConfigData;
import com.meldaren.recommandationapp.http.impl.NetTaskMessage;
import com.meldaren.recommandationapp.persistent.AppPrefs;
import com.meldaren.recommandationapp.service.config.GetConfigMessage;

public class ConfigManager {

    /**
     * Static, so every getInstance call overwrites it. The callback in fetchConfig reads whatever
     * Context was set last, not the one current when the fetch was started.
     */
    private static Context mContext;

    /**
     * Public and static, so other code reads it directly. getInstance keeps it non-null, and a
     * successful fetch swaps in the whole response object rather than merging fields into the old
     * one.
     */
    public static ConfigData data;

    private static ConfigManager instance;

    private ConfigManager(Context context) {
        mContext = context;
    }

    /**
     * The Context is replaced even when the instance already exists, so the most recent caller's
     * Context is the one used for later preference and cache writes.
     */
    public static ConfigManager getInstance(Context context) {
        if (null == instance) {
            instance = new ConfigManager(context);
        }
        mContext = context;
        if (null == data) {
            data = new ConfigData();
        }
        return instance;
    }

    public void fetchConfig() {
        GetConfigMessage message = new GetConfigMessage(NetTaskMessage.HTTP_TYPE.HTTP_TYPE_GET);
        // Passing false means onFailed shows no toast, so a failed fetch is silent and data keeps
        // its previous value.
        message.setFusionCallBack(new JianjianFusionCallBack(mContext, false) {

            @Override
            public void onFinish(FusionMessage msg) {
                super.onFinish(msg);

                // The response replaces data outright. A null response leaves data as it was and
                // skips every write below.
                ConfigData response = (ConfigData) msg.getResponseData();
                if (null != response) {
                    data = response;
                    AppPrefs.getInstance(mContext).setFeedbackChannel(data.getFeedbackChannel());
                    AppPrefs.getInstance(mContext).setFeedbackName(data.getFeedbackName());
                    AppPrefs.getInstance(mContext).setAppShareContent(data.getAppShareContent());
                    AppPrefs.getInstance(mContext).setFeedbackUrl(data.getFeedbackUrl());
                    AppPrefs.getInstance(mContext).setInvitationCheck(data.isInvitationCheck());
                    AppPrefs.getInstance(mContext).setEntityShareContent(data.getEntityShareContent());
                    AppPrefs.getInstance(mContext).setDownloadLink(data.getDownloadLink());
                    AppPrefs.getInstance(mContext).setNPCDesc(data.getMituAssistantProfileDescription());
                    AppPrefs.getInstance(mContext).setH5Link(data.getH5EntityLink());
                    AppPrefs.getInstance(mContext).set("h5EntityTitle4WX", data.getH5EntityTitle4WX());
                    AppPrefs.getInstance(mContext).set("h5EntitySubTitle4WX", data.getH5EntitySubTitle4WX());
                    AppPrefs.getInstance(mContext).set("h5EntityTitle4PYQ", data.getH5EntityTitle4PYQ());

                    CacheManager.saveCache(mContext,
                            "cache_home_category_data",
                            data.getHomeCategoryList());
                    CacheManager.saveCache(mContext,
                            "cache_search_category_data",
                            data.getSearchCategoryList());
                    CacheManager.saveCache(mContext,
                            "cache_recommand_search_category_data",
                            data.getRecommendSearchCategoryList());
                    CacheManager.saveCache(mContext,
                            "cache_recommand_search_category_data",
                            data.getRecommendSearchCategoryList());
                    // getTopTagList rebuilds its fixed five-entry list on each call, so this key
                    // stores those five entries whatever the response carried.
                    CacheManager.saveCache(mContext, "topTagList",
                            data.getTopTagList());
                    AppPrefs.getInstance(mContext).set("redpack_share_title", data.getRedPackDetailShareContent());
                    AppPrefs.getInstance(mContext).set("redpack_share_discription", data.getRedPackDetailShareContent2());
                    CacheManager.saveCache(mContext, "PUBLISH_SPIDER_FILTER", data.listData);

                    AppPrefs.getInstance(mContext).set("FriendFeedInviteGuideContent", data.FriendFeedInviteGuideContent);
                    AppPrefs.getInstance(mContext).set("FriendFeedInviteGuideImg", data.FriendFeedInviteGuideImg);
                }
            }
        });
        // Until onFinish receives a non-null response, data keeps whatever it held before this
        // call.
        FusionBus.getInstance(mContext).sendMessage(message);
    }
}
