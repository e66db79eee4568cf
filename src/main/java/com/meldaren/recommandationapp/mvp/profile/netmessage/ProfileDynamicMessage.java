/*
 * Loads a user's dynamic items. The personal/dynamic request sends the session token and binds
 * data.dynamicList into DynamicItem objects with fastjson. getLocalData reads a list from
 * CacheManager by user id.
 */
package com.meldaren.recommandationapp.mvp.profile.netmessage;

import com.alibaba.fastjson.JSON;
import com.meldaren.recommandationapp.app.UserAccountInfo;
import com.meldaren.recommandationapp.cache.CacheManager;
import com.meldaren.recommandationapp.http.impl.JsonNetTaskMessage;
import com.meldaren.recommandationapp.http.impl.NetTaskMessage;
import com.meldaren.recommandationapp.mvp.profile.mode.DynamicItem;
import com.meldaren.recommandationapp.ui.JianjianApplication;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ProfileDynamicMessage extends JsonNetTaskMessage<ArrayList<DynamicItem>> {

    public ProfileDynamicMessage() {
        super(NetTaskMessage.HTTP_TYPE.HTTP_TYPE_GET);
        setRequestAction("personal/dynamic");
        setParam("token", UserAccountInfo.getInstance().getSession());
    }

    @Override
    protected ArrayList<DynamicItem> parseNetTaskResponse(JSONObject jsonObject) throws JSONException {
        int errCode = jsonObject.getInt("errCode");
        // Null on any non-zero errCode.
        ArrayList<DynamicItem> bean = null;

        if (errCode == 0) {
            JSONObject tmp = jsonObject.getJSONObject("data");
            // A missing data or dynamicList key makes org.json throw JSONException.
            String data = tmp.getString("dynamicList");
            if (data == null) return null;
            bean = (ArrayList<DynamicItem>) JSON.parseArray(data, DynamicItem.class);
            return bean;
        }
        return bean;
    }

    public static ArrayList<DynamicItem> getLocalData(long userId) {
        // Example: userId 7 gives personaldynamic7, the action path without slashes followed by
        // the id.
        String mCachePath = "personal/dynamic".replace("/", "") + userId;
        // Cast to an ArrayList of DynamicItem; another type stored under the key would throw
        // ClassCastException here.
        ArrayList<DynamicItem> ret = (ArrayList<DynamicItem>) CacheManager.
                loadCache(JianjianApplication.getInstance(), mCachePath, true);
        return ret;
    }
}
