/*
 * Sends a personal/delColumn request and reports true once the reply carries no error code.
 * Failure is signalled only by a thrown exception, never by false.
 */
package com.meldaren.recommandationapp.service.column;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.meldaren.recommandationapp.http.impl.JsonNetTaskMessage;
import com.meldaren.recommandationapp.http.impl.JianjianJSONException;
import com.meldaren.recommandationapp.http.impl.NetTaskMessage;

import org.json.JSONException;

public class DeleteColumnMessage extends JsonNetTaskMessage {

	public DeleteColumnMessage(NetTaskMessage.HTTP_TYPE type) {
		super(type);
		setRequestAction("personal/delColumn");
	}

	@Override
	public Boolean parseNetTaskResponse(String content) throws JianjianJSONException {
		JSONObject root = JSONObject.parseObject(content);
		
		String errCode = root.getString("errCode");
		// Because Integer.parseInt reads the code, a non-numeric errCode surfaces as
		// NumberFormatException rather than JianjianJSONException.
		if (!TextUtils.isEmpty(errCode) && !TextUtils.equals(errCode, "0")) {
			JianjianJSONException jex = new JianjianJSONException();
			jex.error = Integer.parseInt(errCode);
			jex.message = root.getString("errMsg");
			throw jex;
		}

		return true;
	}

	@Override
	protected Object parseNetTaskResponse(org.json.JSONObject jsonObject) throws JSONException {
		return null;
	}

}
