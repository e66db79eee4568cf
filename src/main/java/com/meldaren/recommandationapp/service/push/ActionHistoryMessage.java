/*
 * Fetches notification history through "notify/list", always sending versionCode "2", and binds
 * the reply's data object to HistoryMessageData with fastjson. Parsing first rejects any reply
 * whose errCode is present and not "0". It does so by throwing JianjianJSONException carrying that
 * code and errMsg.
 */
package com.meldaren.recommandationapp.service.push;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.meldaren.recommandationapp.data.HistoryMessageData;
import com.meldaren.recommandationapp.http.impl.JsonNetTaskMessage;
import com.meldaren.recommandationapp.http.impl.JianjianJSONException;
import com.meldaren.recommandationapp.http.impl.NetTaskMessage;

import org.json.JSONException;

public class ActionHistoryMessage extends JsonNetTaskMessage<HistoryMessageData> {

	public ActionHistoryMessage(NetTaskMessage.HTTP_TYPE type) {
		super(type);
		this.setRequestAction("notify/list");
		this.setParam("versionCode", "2");
	}

	@Override
	protected HistoryMessageData parseNetTaskResponse(org.json.JSONObject obj)
			throws JSONException {
		return null;
	}

	@Override
	public HistoryMessageData parseNetTaskResponse(String result)
			throws JianjianJSONException {
		JSONObject jobj = JSONObject.parseObject(result);
		String errCode = jobj.getString("errCode");
		if (!TextUtils.isEmpty(errCode) && !TextUtils.equals(errCode, "0")) {
			JianjianJSONException e = new JianjianJSONException();
			e.error = Integer.parseInt(errCode);
			e.message = jobj.getString("errMsg");
			throw e;
		}
		
		// data is taken as JSON text and bound in one pass, so what gets filled depends on
		// HistoryMessageData's properties matching the reply's keys.
		String hisData = jobj.getString("data");
		HistoryMessageData ret = JSON.parseObject(hisData, HistoryMessageData.class);
		return ret;
	}

}
