/*
 * Requests a verification code, from account/sendcode by default or from any action passed in, and
 * maps the reply's success, errCode and errMsg into a GetPinCodeResult. The String overload builds
 * an org.json object and hands it to the JSONObject overload, which reads the fields.
 */
package com.meldaren.recommandationapp.service.login;

import com.meldaren.recommandationapp.http.impl.JsonNetTaskMessage;
import com.meldaren.recommandationapp.http.impl.JianjianJSONException;
import com.meldaren.recommandationapp.http.impl.NetTaskMessage;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取验证码
 */
public class GetPinCodeMessage extends JsonNetTaskMessage<GetPinCodeMessage.GetPinCodeResult>
{

	public GetPinCodeMessage(NetTaskMessage.HTTP_TYPE httpType, String action)
	{
		super(httpType);
		setRequestAction(action);
	}

	public GetPinCodeMessage(NetTaskMessage.HTTP_TYPE httpType)
	{
		super(httpType);
		setRequestAction("account/sendcode");
	}

	@Override
	public GetPinCodeResult parseNetTaskResponse(String result) throws JianjianJSONException
	{
		GetPinCodeResult getPinCodeResult = null;
		// Malformed JSON, or a missing success, errCode or errMsg key, makes org.json throw. The
		// trace is printed and null is returned, so callers must check for null.
		try
		{
			getPinCodeResult = parseNetTaskResponse(new JSONObject(result));
		} catch (JSONException e)
		{
			e.printStackTrace();
		}
		return getPinCodeResult;
	}

	@Override
	protected GetPinCodeResult parseNetTaskResponse(JSONObject jsonObject) throws JSONException
	{
		GetPinCodeResult getPinCodeResult = new GetPinCodeResult();
		boolean success = jsonObject.getBoolean("success");
		int errCode = jsonObject.getInt("errCode");
		String errMsg = jsonObject.getString("errMsg");

		getPinCodeResult.success = success;
		getPinCodeResult.errCode = errCode;
		getPinCodeResult.errMsg = errMsg;
		return getPinCodeResult;
	}

	public class GetPinCodeResult
	{
		public int errCode;
		public boolean success;
		public String errMsg;
		public String code;
	}
}
