/*
 * Sends a request to account/deviceinfo. Its JSONObject parser returns null, so that path yields
 * no result object.
 */
package com.meldaren.recommandationapp.service.config;

import com.meldaren.recommandationapp.http.impl.JsonNetTaskMessage;
import com.meldaren.recommandationapp.http.impl.NetTaskMessage;

import org.json.JSONException;
import org.json.JSONObject;

public class SendDeviceInfoMessage extends JsonNetTaskMessage {

	public SendDeviceInfoMessage(NetTaskMessage.HTTP_TYPE type) {
		super(type);
		setRequestAction("account/deviceinfo");
	}

	@Override
	protected Object parseNetTaskResponse(JSONObject jsonObject) throws JSONException {
		return null;
	}

}
