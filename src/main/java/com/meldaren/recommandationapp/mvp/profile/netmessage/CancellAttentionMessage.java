/*
 * GET request that unfollows a user or tag with the session token and, on success, binds the
 * data.columnList array into ProfileColumnItem objects with fastjson.
 */
package com.meldaren.recommandationapp.mvp.profile.netmessage;

import com.alibaba.fastjson.JSON;
import com.meldaren.recommandationapp.app.UserAccountInfo;
import com.meldaren.recommandationapp.http.impl.JsonNetTaskMessage;
import com.meldaren.recommandationapp.http.impl.NetTaskMessage;
import com.meldaren.recommandationapp.mvp.profile.mode.ProfileColumnItem;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class CancellAttentionMessage extends JsonNetTaskMessage<ArrayList<ProfileColumnItem>> {
    /**
     * Equivalent to passing false to the other constructor.
     */
    public CancellAttentionMessage() {
        super(NetTaskMessage.HTTP_TYPE.HTTP_TYPE_GET);
        setRequestAction("personal/canceNotice");
        setParam("token", UserAccountInfo.getInstance().getSession());
    }

    /**
     * isTag selects canceTagNotice over canceNotice; AttentionUtil adds tagId only in the tag
     * case.
     */
    public CancellAttentionMessage(boolean isTag) {
        super(NetTaskMessage.HTTP_TYPE.HTTP_TYPE_GET);
        if (isTag) {
            setRequestAction("personal/canceTagNotice");
        } else {
            setRequestAction("personal/canceNotice");
        }
        setParam("token", UserAccountInfo.getInstance().getSession());
    }

    @Override
    protected ArrayList<ProfileColumnItem> parseNetTaskResponse(JSONObject jsonObject) throws JSONException {
        // A missing errCode key throws JSONException.
        int errCode = jsonObject.getInt("errCode");
        // Returned as null for any non-zero errCode.
        ArrayList<ProfileColumnItem> bean = null;

        if (errCode == 0) {
            JSONObject tmp = jsonObject.getJSONObject("data");
            // Reads the same columnList key as ProfileColumnMessage, so both yield
            // ProfileColumnItem lists.
            String data = tmp.getString("columnList");
            if (data == null) return null;
            bean = (ArrayList<ProfileColumnItem>) JSON.parseArray(data, ProfileColumnItem.class);
            return bean;
        }
        return bean;
    }
}
