/*
 * GET request that follows a user or a tag, sends the session token, and reads back the resulting
 * follow status code.
 */
package com.meldaren.recommandationapp.mvp.profile.netmessage;

import com.meldaren.recommandationapp.app.UserAccountInfo;
import com.meldaren.recommandationapp.http.impl.JsonNetTaskMessage;
import com.meldaren.recommandationapp.http.impl.NetTaskMessage;

import org.json.JSONException;
import org.json.JSONObject;

class AddAttentionMessage extends JsonNetTaskMessage<Integer> {

    /**
     * Same as passing false to the other constructor.
     */
    public AddAttentionMessage() {
        super(NetTaskMessage.HTTP_TYPE.HTTP_TYPE_GET);
        setRequestAction("personal/addNotice");
        setParam("token", UserAccountInfo.getInstance().getSession());
    }

    /**
     * isTag picks addTagNotice over addNotice; AttentionUtil then adds tagId only in the tag case.
     */
    public AddAttentionMessage(boolean isTag) {
        super(NetTaskMessage.HTTP_TYPE.HTTP_TYPE_GET);
        if (isTag) {
            setRequestAction("personal/addTagNotice");
        } else {
            setRequestAction("personal/addNotice");
        }
        setParam("token", UserAccountInfo.getInstance().getSession());
    }

    @Override
    protected Integer parseNetTaskResponse(JSONObject jsonObject) throws JSONException {
        // A missing errCode key throws JSONException.
        int errCode = jsonObject.getInt("errCode");
        Integer bean = 0;

        // Example: errCode 0 with data {noticeStatus: 2} returns 2; any other errCode returns 0.
        if (errCode == 0) {
            JSONObject tmp = jsonObject.getJSONObject("data");
            bean = tmp.getInt("noticeStatus");
            return bean;
        }
        return bean;
    }
}
