/*
 * Fetches the community banner list with a GET request carrying the session token. It keeps the
 * raw banner JSON in the local cache so that getLocalData can rebuild the list without the
 * network. parseNetTaskResponse writes that cache on every parsed reply, then uses errCode to
 * decide between returning a parsed list and returning null.
 */
package com.meldaren.recommandationapp.mvp.find.netmessage;

import com.alibaba.fastjson.JSON;
import com.meldaren.recommandationapp.app.UserAccountInfo;
import com.meldaren.recommandationapp.cache.CacheManager;
import com.meldaren.recommandationapp.http.impl.JsonNetTaskMessage;
import com.meldaren.recommandationapp.http.impl.NetTaskMessage;
import com.meldaren.recommandationapp.mvp.choice.model.ChoiceOperationItem;
import com.meldaren.recommandationapp.ui.JianjianApplication;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class HomeFindBannerListMessage extends JsonNetTaskMessage<ArrayList<ChoiceOperationItem>> {

    /**
     * The action and the token are fixed here, so every instance sends the same request. The token
     * is read once, when the message is built.
     */
    public HomeFindBannerListMessage() {
        super(NetTaskMessage.HTTP_TYPE.HTTP_TYPE_GET);
        setRequestAction("community/banner");
        setParam("token", UserAccountInfo.getInstance().getSession());
    }

    @Override
    protected ArrayList<ChoiceOperationItem> parseNetTaskResponse(JSONObject response) throws JSONException {
        int errCode = response.getInt("errCode");
        // Throws JSONException when data or bannerList is missing, which happens before anything
        // is cached.
        String data = response.getJSONObject("data").getString("bannerList");
        // The cache key is the action with its slash removed, "communitybanner", which is the same
        // key getLocalData reads. The write happens before errCode is checked, so a reply with a
        // non-zero errCode still replaces the cached text.
        CacheManager.saveCache(JianjianApplication.getInstance(), "community/banner".replace("/", ""), data);
        ArrayList<ChoiceOperationItem> bean = null;
        // Any non-zero errCode yields null, not an empty list.
        if (errCode == 0) {
            bean = (ArrayList<ChoiceOperationItem>) JSON.parseArray(data, ChoiceOperationItem.class);
        }
        return bean;
    }

    /**
     * Returns null when nothing is cached or the cached text cannot be loaded or parsed, because
     * every exception is swallowed. Callers must null-check the result.
     */
    public static ArrayList<ChoiceOperationItem> getLocalData() {
        ArrayList<ChoiceOperationItem> ret = null;
        try {
            String data = (String) CacheManager.loadCache(JianjianApplication.getInstance(), "community/banner".replace("/", ""), true);
            ret = (ArrayList<ChoiceOperationItem>) JSON.parseArray(data, ChoiceOperationItem.class);
        } catch (Exception e) {
        }
        return ret;
    }
}
