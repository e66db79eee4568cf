/*
 * Sends a column create or modify request and returns the columnId from the reply. The
 * two-argument constructor picks personal/addColumn when bIsCreate is true and
 * personal/modifyColumn otherwise. The one-argument form always adds.
 */
package com.meldaren.recommandationapp.service.column;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.meldaren.recommandationapp.http.impl.JsonNetTaskMessage;
import com.meldaren.recommandationapp.http.impl.JianjianJSONException;
import com.meldaren.recommandationapp.http.impl.NetTaskMessage;

import org.json.JSONException;

public class CreateColumnMessage extends JsonNetTaskMessage {

	public CreateColumnMessage(NetTaskMessage.HTTP_TYPE type) {
		super(type);
		setRequestAction("personal/addColumn");
	}
	
	public CreateColumnMessage(NetTaskMessage.HTTP_TYPE type , boolean bIsCreate ) {
		super(type);
		setRequestAction(bIsCreate?"personal/addColumn":"personal/modifyColumn");
	}
	
	@Override
	public Long parseNetTaskResponse(String content) throws JianjianJSONException {
		JSONObject root = JSONObject.parseObject(content);
		
		String errCode = root.getString("errCode");
		// An absent or empty errCode counts as success, as does "0". For example, errCode "12"
		// throws with error 12 and the errMsg text.
		if (!TextUtils.isEmpty(errCode) && !TextUtils.equals(errCode, "0")) {
			JianjianJSONException jex = new JianjianJSONException();
			jex.error = Integer.parseInt(errCode);
			jex.message = root.getString("errMsg");
			throw jex;
		}
		
		// get data
		String data = root.getString("data");
		// columnId stays 0 when data is not a JSON object or has no columnId, because the
		// JSONException below is only printed.
		long columnId = 0;
		try {
			org.json.JSONObject jo = new org.json.JSONObject(data);
			columnId = jo.getLong("columnId");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return columnId;
	}

	@Override
	protected Object parseNetTaskResponse(org.json.JSONObject jsonObject) throws JSONException {
		return null;
	}

}
