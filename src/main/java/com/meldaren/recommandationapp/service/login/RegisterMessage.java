/*
 * Sends a registration to account/register and reads the reply into a RegisterResult holding
 * errCode, errMsg, and the token and user found under data. Fields are read through JSONUtils, and
 * the user is built by Utils.getUserFromJson. The org.json overload returns null, so parsing lives
 * in the String overload.
 */
package com.meldaren.recommandationapp.service.login;

import com.meldaren.recommandationapp.http.impl.JsonNetTaskMessage;
import com.meldaren.recommandationapp.http.impl.NetTaskMessage;
import com.meldaren.recommandationapp.model.User;
import com.meldaren.recommandationapp.util.JSONUtils;
import com.meldaren.recommandationapp.util.Utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册
 */
public class RegisterMessage extends JsonNetTaskMessage<RegisterMessage.RegisterResult>
{

	public RegisterMessage(NetTaskMessage.HTTP_TYPE httpType)
	{
		super(httpType);
		setRequestAction("account/register");
	}

	@Override
	public RegisterResult parseNetTaskResponse(String result)
	{
		// data 中含 token 和 user 信息
		RegisterResult registerResult = new RegisterResult();
		JSONObject jsonObject;
		try
		{
			jsonObject = new JSONObject(result);
			if (jsonObject != null)
			{
				registerResult.errCode = JSONUtils.getInt(jsonObject, "errCode");
				registerResult.errMsg = JSONUtils.getString(jsonObject, "errMsg");
				JSONObject dataJsonObject = JSONUtils.getObject(jsonObject, "data");
				registerResult.token = JSONUtils.getString(dataJsonObject, "token");
				registerResult.user = Utils
						.getUserFromJson(JSONUtils.getObject(dataJsonObject, "user"));
			}
		} catch (JSONException e)
		{
			e.printStackTrace();
			registerResult = null;
		}
		return registerResult;
	}

	@Override
	protected RegisterResult parseNetTaskResponse(JSONObject jsonObject) throws JSONException
	{
		return null;
	}


	public class RegisterResult
	{

		public int errCode;
		public String errMsg;
		public String token;
		public User user;
	}
}
