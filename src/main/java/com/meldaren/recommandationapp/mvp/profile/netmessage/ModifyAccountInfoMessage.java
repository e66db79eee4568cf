/*
 * GET request to account/modify, sent with the session token, whose parsed result is the whole
 * response as a JSON string.
 */
package com.meldaren.recommandationapp.mvp.profile.netmessage;

import com.meldaren.recommandationapp.app.UserAccountInfo;
import com.meldaren.recommandationapp.http.impl.JsonNetTaskMessage;
import com.meldaren.recommandationapp.http.impl.NetTaskMessage;

import org.json.JSONException;
import org.json.JSONObject;

public class ModifyAccountInfoMessage extends JsonNetTaskMessage<Object> {
    public ModifyAccountInfoMessage() {
        super(NetTaskMessage.HTTP_TYPE.HTTP_TYPE_GET);
        setRequestAction("account/modify");
        setParam("token", UserAccountInfo.getInstance().getSession());
    }
    @Override
    protected Object parseNetTaskResponse(JSONObject json) throws JSONException {
        // The value is discarded; the call only throws JSONException when errCode is missing or
        // not a number.
        json.getInt("errCode");
        return json.toString();
    }
}
