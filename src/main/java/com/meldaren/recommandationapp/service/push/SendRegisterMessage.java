/*
 * Registers for notifications through the "notify/register" action. The org.json parse step yields
 * null whatever the reply holds.
 */
package com.meldaren.recommandationapp.service.push;

import com.meldaren.recommandationapp.http.impl.JsonNetTaskMessage;
import com.meldaren.recommandationapp.http.impl.NetTaskMessage;

import org.json.JSONException;
import org.json.JSONObject;

public class SendRegisterMessage extends JsonNetTaskMessage<Integer> {

	public SendRegisterMessage(NetTaskMessage.HTTP_TYPE type) {
		super(type);
		this.setRequestAction("notify/register");
	}

	@Override
	protected Integer parseNetTaskResponse(JSONObject obj) throws JSONException {
		return null;
	}

}
