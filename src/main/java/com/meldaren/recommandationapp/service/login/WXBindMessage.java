/*
 * Sends a bind request to account/wxbind and reads the reply's data object into a WXLoginResult
 * with fastjson. The String overload checks errCode first and throws JianjianJSONException on
 * failure. The org.json overload returns null. The declared return type is Object, though the
 * value built is a WXLoginResult.
 */
package com.meldaren.recommandationapp.service.login;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.meldaren.recommandationapp.data.WXLoginResult;
import com.meldaren.recommandationapp.http.impl.JsonNetTaskMessage;
import com.meldaren.recommandationapp.http.impl.JianjianJSONException;
import com.meldaren.recommandationapp.http.impl.NetTaskMessage;

import org.json.JSONException;
import org.json.JSONObject;

public class WXBindMessage extends JsonNetTaskMessage
{
	public WXBindMessage(NetTaskMessage.HTTP_TYPE httpType)
	{
		super(httpType);
		setRequestAction("account/wxbind");
	}

	public Object parseNetTaskResponse(String result) throws JianjianJSONException
	{
		com.alibaba.fastjson.JSONObject jobj = com.alibaba.fastjson.JSONObject.parseObject(result);
		String errcodestr = jobj.getString("errCode");
		// Only an errCode that is set and not "0" throws, carrying the code and errMsg; e.g. "2"
		// gives error 2, while a missing code is treated as success.
		if (!TextUtils.isEmpty(errcodestr) && !TextUtils.equals(errcodestr, "0"))
		{
			JianjianJSONException je = new JianjianJSONException();
			je.error = Integer.parseInt(errcodestr);
			je.message = jobj.getString("errMsg");
			throw je;
		}

		String data = jobj.getString("data");
		WXLoginResult wxLoginResult = JSON.parseObject(data, WXLoginResult.class);
		return wxLoginResult;
	}

	@Override
	protected Object parseNetTaskResponse(JSONObject jsonObject) throws JSONException
	{
		return null;
	}
}
