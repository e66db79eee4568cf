/*
 * Loads a user's column list. The personal/column request sends the session token and binds
 * data.columnList into ProfileColumnItem objects with fastjson. getLocalData reads a list from
 * CacheManager under a key built from the action and the user id.
 */
package com.meldaren.recommandationapp.mvp.profile.netmessage;

import com.alibaba.fastjson.JSON;
import com.meldaren.recommandationapp.app.UserAccountInfo;
import com.meldaren.recommandationapp.cache.CacheManager;
import com.meldaren.recommandationapp.http.impl.JsonNetTaskMessage;
import com.meldaren.recommandationapp.http.impl.NetTaskMessage;
import com.meldaren.recommandationapp.mvp.profile.mode.ProfileColumnItem;
import com.meldaren.recommandationapp.ui.JianjianApplication;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ProfileColumnMessage extends JsonNetTaskMessage<ArrayList<ProfileColumnItem>> {
    public ProfileColumnMessage() {
        super(NetTaskMessage.HTTP_TYPE.HTTP_TYPE_GET);
        setRequestAction("personal/column");
        setParam("token", UserAccountInfo.getInstance().getSession());
    }

    @Override
    protected ArrayList<ProfileColumnItem> parseNetTaskResponse(JSONObject jsonObject) throws JSONException {
        int errCode = jsonObject.getInt("errCode");
        // Stays null on any non-zero errCode.
        ArrayList<ProfileColumnItem> bean = null;
        if (errCode == 0) {
            JSONObject tmp = jsonObject.getJSONObject("data");
            // Read as JSON text and bound element by element with fastjson.
            String data = tmp.getString("columnList");
            if (data == null) return null;
            bean = (ArrayList<ProfileColumnItem>) JSON.parseArray(data, ProfileColumnItem.class);
            return bean;
        }
        return bean;
    }

    public static ArrayList<ProfileColumnItem> getLocalData(long userId) {
        // Example: userId 42 gives the key personalcolumn42, since every slash in the action path
        // is removed before the id is appended.
        String mCachePath = "personal/column".replace("/", "") + userId;
        // The cast expects an ArrayList of ProfileColumnItem under this key; any other stored type
        // throws ClassCastException.
        ArrayList<ProfileColumnItem> ret = (ArrayList<ProfileColumnItem>) CacheManager.
                loadCache(JianjianApplication.getInstance(), mCachePath, true);
        return ret;
    }
}
