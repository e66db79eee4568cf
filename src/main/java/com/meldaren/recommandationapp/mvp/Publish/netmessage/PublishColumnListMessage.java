/*
 * Builds a GET request to tag/publish carrying the current session token, and turns the reply into
 * the list of columns a user can publish to. The token is read once, when the message is
 * constructed. Parsing yields a list only when errCode is 0, and yields null otherwise.
 */
package com.meldaren.recommandationapp.mvp.Publish.netmessage;

import com.alibaba.fastjson.JSON;
import com.meldaren.recommandationapp.app.UserAccountInfo;
import com.meldaren.recommandationapp.http.impl.JsonNetTaskMessage;
import com.meldaren.recommandationapp.http.impl.NetTaskMessage;
import com.meldaren.recommandationapp.mvp.Publish.model.PublishColunmItem;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class PublishColumnListMessage extends JsonNetTaskMessage<ArrayList<PublishColunmItem>> {

    public PublishColumnListMessage() {
        super(NetTaskMessage.HTTP_TYPE.HTTP_TYPE_GET);

        setRequestAction("tag/publish");

        setParam("token", UserAccountInfo.getInstance().getSession());
    }

    @Override
    protected ArrayList<PublishColunmItem> parseNetTaskResponse(JSONObject jsonObject) throws JSONException {
        // org.json getInt throws JSONException when errCode is absent, so a malformed reply fails
        // here instead of returning null.
        int errCode = jsonObject.getInt("errCode");
        ArrayList<PublishColunmItem> bean = null;
        if (errCode == 0) {
            JSONObject dataObject = jsonObject.getJSONObject("data");
            // The tag list is read back as raw JSON text so fastjson can bind it straight onto
            // PublishColunmItem objects.
            String info = dataObject.getString("tagList");
            if(null != info){
                bean = (ArrayList<PublishColunmItem>) JSON.parseArray(info, PublishColunmItem.class);
            }
        }
        return bean;
    }
}
