/*
 * GET request to personal/tagList that binds the whole data value of a successful response into
 * one ProfileColumnDetailData with fastjson.
 */
package com.meldaren.recommandationapp.mvp.profile.netmessage;

import com.alibaba.fastjson.JSON;
import com.meldaren.recommandationapp.app.UserAccountInfo;
import com.meldaren.recommandationapp.http.impl.JsonNetTaskMessage;
import com.meldaren.recommandationapp.http.impl.NetTaskMessage;
import com.meldaren.recommandationapp.mvp.profile.mode.ProfileColumnDetailData;

import org.json.JSONException;
import org.json.JSONObject;

public class ColumnDetailMessage extends JsonNetTaskMessage<ProfileColumnDetailData> {
    public ColumnDetailMessage() {
        super(NetTaskMessage.HTTP_TYPE.HTTP_TYPE_GET);
        setRequestAction("personal/tagList");
        setParam("token", UserAccountInfo.getInstance().getSession());
    }

    @Override
    protected ProfileColumnDetailData parseNetTaskResponse(JSONObject jsonObject) throws JSONException {
        // A missing errCode key throws JSONException.
        int errCode = jsonObject.getInt("errCode");
        // Left null for any non-zero errCode.
        ProfileColumnDetailData bean = null;

        if (errCode == 0) {
            // Unlike the list messages, data itself is passed on: getString turns the nested
            // object into its JSON text for fastjson to parse.
            String data = jsonObject.getString("data");
            if (data == null) return null;
            bean = JSON.parseObject(data, ProfileColumnDetailData.class);
            return bean;
        }
        return bean;
    }
}
