package com.meldaren.recommandationapp.service.login;

import com.meldaren.recommandationapp.controller.FusionMessageResult;
import com.meldaren.recommandationapp.http.impl.JsonNetTaskMessage;
import com.meldaren.recommandationapp.http.impl.NetTaskMessage;
import com.meldaren.recommandationapp.util.JSONUtils;
import com.meldaren.recommandationapp.util.Utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录 (phone and password) with "account/login".
 */
public class LoginMessage extends JsonNetTaskMessage<FusionMessageResult>
{

	public LoginMessage(NetTaskMessage.HTTP_TYPE httpType)
	{
		super(httpType);
		setRequestAction("account/login");
	}

	/**
	 * Parsed like RegisterMessage: errCode and errMsg are filled in without throwing, so the
	 * caller checks errCode; token and user come from data. Malformed JSON gives null.
	 */
	@Override
	public FusionMessageResult parseNetTaskResponse(String result)
	{
		FusionMessageResult loginResult = new FusionMessageResult();
		JSONObject jsonObject;
		try
		{
			jsonObject = new JSONObject(result);
			loginResult.errCode = JSONUtils.getInt(jsonObject, "errCode");
			loginResult.errMsg = JSONUtils.getString(jsonObject, "errMsg");
			JSONObject dataJsonObject = JSONUtils.getObject(jsonObject, "data");
			loginResult.token = JSONUtils.getString(dataJsonObject, "token");
			loginResult.user = Utils
					.getUserFromJson(JSONUtils.getObject(dataJsonObject, "user"));
		} catch (JSONException e)
		{
			e.printStackTrace();
			loginResult = null;
		}
		return loginResult;
	}

	/**
	 * Always null. Login results come only from the string overload.
	 */
	@Override
	protected FusionMessageResult parseNetTaskResponse(JSONObject jsonObject) throws JSONException
	{
		return null;
	}
}
