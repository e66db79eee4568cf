/*
 * Fetches one page of the community choice list with a GET request carrying the session token, and
 * caches the raw list JSON for offline use. Each parsed reply also records the server's stamp in
 * mStamp. FindPresenter copies that stamp and sends it back with the next page request.
 * getLocalData rebuilds the list from the cache under the same key that parsing writes.
 */
package com.meldaren.recommandationapp.mvp.find.netmessage;

import com.alibaba.fastjson.JSON;
import com.meldaren.recommandationapp.app.UserAccountInfo;
import com.meldaren.recommandationapp.cache.CacheManager;
import com.meldaren.recommandationapp.http.impl.JsonNetTaskMessage;
import com.meldaren.recommandationapp.http.impl.NetTaskMessage;
import com.meldaren.recommandationapp.mvp.find.model.FindData;
import com.meldaren.recommandationapp.ui.JianjianApplication;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class HomeFindListMessage extends JsonNetTaskMessage<ArrayList<FindData>> {

    public HomeFindListMessage() {
        super(NetTaskMessage.HTTP_TYPE.HTTP_TYPE_GET);
        setRequestAction("community/choice");
        setParam("token", UserAccountInfo.getInstance().getSession());
    }

    /**
     * Holds the stamp from the last parsed reply and stays null until a reply is parsed. The
     * caller reads it from the message object that is handed back in onFinish.
     */
    public String mStamp;

    @Override
    protected ArrayList<FindData> parseNetTaskResponse(JSONObject response) throws JSONException {
        int errCode = response.getInt("errCode");
        String data = response.getJSONObject("data").getString("choiceList");
        // The key is "communitychoice". The cache is written before the stamp is read and before
        // errCode is checked, so a reply that lacks data.stamp still updates the cache before
        // JSONException is thrown.
        CacheManager.saveCache(JianjianApplication.getInstance(), "community/choice".replace("/", ""), data);
        mStamp = response.getJSONObject("data").getString("stamp");
        ArrayList<FindData> bean = null;
        // Any non-zero errCode yields null, while mStamp still takes the reply's stamp.
        if (errCode == 0) {
            bean = (ArrayList<FindData>) JSON.parseArray(data, FindData.class);
        }
        return bean;
    }

    /**
     * Returns null when nothing is cached or the text cannot be loaded or parsed, because every
     * exception is swallowed.
     */
    public static ArrayList<FindData> getLocalData() {
        ArrayList<FindData> ret = null;
        try {
            String data = (String) CacheManager.loadCache(JianjianApplication.getInstance(), "community/choice".replace("/", ""), true);
            ret = (ArrayList<FindData>) JSON.parseArray(data, FindData.class);
        } catch (Exception e) {
        }
        return ret;
    }
}
