/*
 * Fetches the account's followers with the session token and binds data.fansUserList into Fan
 * objects, the same type the followed-users list produces.
 */
package com.meldaren.recommandationapp.mvp.profile.netmessage;

import com.alibaba.fastjson.JSON;
import com.meldaren.recommandationapp.app.UserAccountInfo;
import com.meldaren.recommandationapp.http.impl.JsonNetTaskMessage;
import com.meldaren.recommandationapp.http.impl.NetTaskMessage;
import com.meldaren.recommandationapp.mvp.profile.mode.Fan;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class FansListMessage extends JsonNetTaskMessage<ArrayList<Fan>> {
    public FansListMessage() {
        super(NetTaskMessage.HTTP_TYPE.HTTP_TYPE_GET);
        setRequestAction("personal/fans");
        setParam("token", UserAccountInfo.getInstance().getSession());
    }

    @Override
    protected ArrayList<Fan> parseNetTaskResponse(JSONObject jsonObject) throws JSONException {
        // A missing errCode throws JSONException.
        int errCode = jsonObject.getInt("errCode");
        // The result is null on any non-zero errCode, so callers need a null check.
        ArrayList<Fan> bean = null;

        if (errCode == 0) {
            JSONObject tmp = jsonObject.getJSONObject("data");
            // Read as JSON text so that fastjson can bind each element, including its follow
            // status, into a Fan.
            String data = tmp.getString("fansUserList");
            if (data == null) return null;
            bean = (ArrayList<Fan>) JSON.parseArray(data, Fan.class);
            return bean;
        }
        return bean;
    }
}
