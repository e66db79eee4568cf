/*
 * Loads a user's favorites. The personal/collection request sends the session token and binds
 * data.collectList into ProfileFavoriteItem objects with fastjson. getLocalData reads a list back
 * from CacheManager under a key made from the action and the user id.
 */
package com.meldaren.recommandationapp.mvp.profile.netmessage;

import com.alibaba.fastjson.JSON;
import com.meldaren.recommandationapp.app.UserAccountInfo;
import com.meldaren.recommandationapp.cache.CacheManager;
import com.meldaren.recommandationapp.http.impl.JsonNetTaskMessage;
import com.meldaren.recommandationapp.http.impl.NetTaskMessage;
import com.meldaren.recommandationapp.mvp.profile.mode.ProfileFavoriteItem;
import com.meldaren.recommandationapp.ui.JianjianApplication;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ProfileFavoriteMessage extends JsonNetTaskMessage<ArrayList<ProfileFavoriteItem>> {

    public ProfileFavoriteMessage() {
        super(NetTaskMessage.HTTP_TYPE.HTTP_TYPE_GET);
        setRequestAction("personal/collection");
        setParam("token", UserAccountInfo.getInstance().getSession());
    }

    @Override
    protected ArrayList<ProfileFavoriteItem> parseNetTaskResponse(JSONObject jsonObject) throws JSONException {
        // A missing errCode key throws JSONException.
        int errCode = jsonObject.getInt("errCode");
        // Remains null for any non-zero errCode.
        ArrayList<ProfileFavoriteItem> bean = null;

        if (errCode == 0) {
            JSONObject tmp = jsonObject.getJSONObject("data");
            // The key is collectList, not collection as in the action path.
            String data = tmp.getString("collectList");
            if (data == null) return null;
            bean = (ArrayList<ProfileFavoriteItem>) JSON.parseArray(data, ProfileFavoriteItem.class);
            return bean;
        }
        return bean;
    }

    public static ArrayList<ProfileFavoriteItem> getLocalData(long userId) {
        // Example: userId 15 yields personalcollection15.
        String mCachePath = "personal/collection".replace("/", "") + userId;
        // A cached value of another type would make this cast throw ClassCastException.
        ArrayList<ProfileFavoriteItem> ret = (ArrayList<ProfileFavoriteItem>) CacheManager.
                loadCache(JianjianApplication.getInstance(), mCachePath, true);
        return ret;
    }
}
