/*
 * Sends a logout request to the account/logout action. The reply is not parsed: the JSONObject
 * overload returns null for every response.
 */
package com.meldaren.recommandationapp.service.login;

import com.meldaren.recommandationapp.http.impl.JsonNetTaskMessage;
import com.meldaren.recommandationapp.http.impl.NetTaskMessage;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 退出登录
 */
public class LogoutMessage extends JsonNetTaskMessage
{

	public LogoutMessage(NetTaskMessage.HTTP_TYPE httpType)
	{
		super(httpType);
		setRequestAction("account/logout");
	}

	@Override
	protected Object parseNetTaskResponse(JSONObject jsonObject) throws JSONException
	{
		return null;
	}
}
