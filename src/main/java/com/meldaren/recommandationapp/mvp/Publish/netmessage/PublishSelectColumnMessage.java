/*
 * Requests the signed-in user's personal columns from personal/listColumn with the session token
 * taken at construction. A reply with errCode 0 is parsed from data.personalColumnList into
 * PublishSelectColunmItem objects, and any other errCode gives null. PublishSelectColumnAdapter
 * shows the result.
 */
package com.meldaren.recommandationapp.mvp.Publish.netmessage;

import com.alibaba.fastjson.JSON;
import com.meldaren.recommandationapp.app.UserAccountInfo;
import com.meldaren.recommandationapp.http.impl.JsonNetTaskMessage;
import com.meldaren.recommandationapp.http.impl.NetTaskMessage;
import com.meldaren.recommandationapp.mvp.Publish.model.PublishSelectColunmItem;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

//栏目列表的数据
public class PublishSelectColumnMessage extends JsonNetTaskMessage<ArrayList<PublishSelectColunmItem>> {

    public PublishSelectColumnMessage() {
        super(NetTaskMessage.HTTP_TYPE.HTTP_TYPE_GET);

        setRequestAction("personal/listColumn");

        setParam("token", UserAccountInfo.getInstance().getSession());
    }

    @Override
    protected ArrayList<PublishSelectColunmItem> parseNetTaskResponse(JSONObject jsonObject) throws JSONException {
        int errCode = jsonObject.getInt("errCode");
        ArrayList<PublishSelectColunmItem> bean = null;
        if (errCode == 0) {
            JSONObject dataObject = jsonObject.getJSONObject("data");
            // Both getJSONObject and getString throw JSONException when their key is missing, so a
            // successful reply lacking these fields fails instead of returning null.
            String info = dataObject.getString("personalColumnList");
            if(null != info){
                // fastjson matches JSON keys to the public fields of PublishSelectColunmItem, such
                // as id, tagId and columnName.
                bean = (ArrayList<PublishSelectColunmItem>) JSON.parseArray(info, PublishSelectColunmItem.class);
            }
        }
        return bean;
    }
}
