/*
 * Sends a request to the "client/lastversion" action and turns the JSON reply into an
 * UpdateResponseData. The constructor fixes the action, and the caller picks the HTTP type.
 * parseNetTaskResponse reads every field from the nested "data" object of the reply.
 */
package com.meldaren.recommandationapp.service.update;

import com.meldaren.recommandationapp.data.UpdateResponseData;
import com.meldaren.recommandationapp.http.impl.JsonNetTaskMessage;
import com.meldaren.recommandationapp.http.impl.NetTaskMessage;
import com.meldaren.recommandationapp.util.JSONUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 自动版本更新请求
 */
public class AutoUpdateMessage extends JsonNetTaskMessage<UpdateResponseData> {

    public AutoUpdateMessage(NetTaskMessage.HTTP_TYPE type) {
        super(type);
        setRequestAction("client/lastversion");
    }
    
    @Override
    protected UpdateResponseData parseNetTaskResponse(JSONObject data)
            throws JSONException {
    	// When data is null the method returns null and builds no object; callers must handle a
    	// null result.
    	UpdateResponseData updateResponseData = null;
    	if (data != null) {
    		// The org.json getJSONObject call throws JSONException if "data" is missing or is not
    		// an object, so a reply without it fails here instead of giving an empty result.
    		JSONObject infoObject = data.getJSONObject("data");
    		updateResponseData = new UpdateResponseData();
    		updateResponseData.setVersion(JSONUtils.getString(infoObject, "version"));
    		updateResponseData.setUrl(JSONUtils.getString(infoObject, "url"));
    		updateResponseData.setDate(JSONUtils.getLong(infoObject, "createTime"));
    		updateResponseData.setForce(JSONUtils.getInt(infoObject, "force"));
    		updateResponseData.setUpdateLog(JSONUtils.getString(infoObject, "updateLog"));
    	}
        return updateResponseData;
    }
    
}
