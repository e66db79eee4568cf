/*
 * Sends a profile change to the action given by the caller and returns the whole parsed reply as a
 * JSON string, leaving errCode and data for the caller to read.
 */
package com.meldaren.recommandationapp.service.profile;

import com.meldaren.recommandationapp.http.impl.JsonNetTaskMessage;
import com.meldaren.recommandationapp.http.impl.NetTaskMessage;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改用户信息
 */
public class ModifyProfileMessage extends JsonNetTaskMessage<String>
{
	public ModifyProfileMessage(String requestAction, NetTaskMessage.HTTP_TYPE httpType)
	{
		super(httpType);
		setRequestAction(requestAction);

	}

	@Override
	protected String parseNetTaskResponse(JSONObject jsonObject) throws JSONException
	{
		return jsonObject.toString();
	}
}
