/*
 * Requests "operate/require" and decodes the reply with fastjson through the String overload. A
 * non-empty "errCode" other than "0" is thrown as a JianjianJSONException carrying that code and
 * "errMsg". Otherwise "data" is bound to OperatorPageData. The org.json overload returns null, so
 * any result comes from the String path.
 */
package com.meldaren.recommandationapp.service.friends;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.meldaren.recommandationapp.data.OperatorPageData;
import com.meldaren.recommandationapp.http.impl.JsonNetTaskMessage;
import com.meldaren.recommandationapp.http.impl.JianjianJSONException;
import com.meldaren.recommandationapp.http.impl.NetTaskMessage;

import org.json.JSONException;

public class OperatorPageMessage extends JsonNetTaskMessage<OperatorPageData> {

	public OperatorPageMessage(NetTaskMessage.HTTP_TYPE opType) {
		super(opType);
		setRequestAction("operate/require");
	}

	@Override
	protected OperatorPageData parseNetTaskResponse(org.json.JSONObject jsonObject)
			throws JSONException {
		return null;
	}
	
	@Override
	public OperatorPageData parseNetTaskResponse(String content)
			throws JianjianJSONException {
		JSONObject json = JSONObject.parseObject(content);
		String status = json.getString("errCode");
		// For example, "0" or a missing code passes, while "500" throws an exception with error
		// 500.
		if (!TextUtils.isEmpty(status)
				&& !TextUtils.equals(status, "0")) {
			JianjianJSONException exception = new JianjianJSONException();
			exception.error = Integer.parseInt(status);
			String errMsg = json.getString("errMsg");
			exception.message = errMsg;
			throw exception;
		}
		// Unlike the feed-detail message, nothing is cached here; the parsed object is only
		// returned.
		String data = json.getString("data");
		OperatorPageData ret = JSON.parseObject(data, OperatorPageData.class);
		return ret;
	}

}
