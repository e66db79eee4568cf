/*
 * Fetches client/config and maps the reply's data object onto ConfigData, then fills its listData
 * from the spiderMap field. The data text is parsed twice. org.json is used only to pull spiderMap
 * out as a string, and fastjson builds the full ConfigData.
 */
package com.meldaren.recommandationapp.service.config;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.meldaren.recommandationapp.data.ConfigData;
import com.meldaren.recommandationapp.data.WebSearchConfigListData;
import com.meldaren.recommandationapp.http.impl.JsonNetTaskMessage;
import com.meldaren.recommandationapp.http.impl.JianjianJSONException;
import com.meldaren.recommandationapp.http.impl.NetTaskMessage;

import org.json.JSONException;

public class GetConfigMessage extends JsonNetTaskMessage<ConfigData> {

	public GetConfigMessage(NetTaskMessage.HTTP_TYPE type) {
		super(type);
		setRequestAction("client/config");
	}

	@Override
	public ConfigData parseNetTaskResponse(String content) throws JianjianJSONException {
		JSONObject root = JSONObject.parseObject(content);
		
		String errCode = root.getString("errCode");
		if (!TextUtils.isEmpty(errCode) && !TextUtils.equals(errCode, "0")) {
			JianjianJSONException jex = new JianjianJSONException();
			jex.error = Integer.parseInt(errCode);
			jex.message = root.getString("errMsg");
			throw jex;
		}
		
		// get data
		String data = root.getString("data");
		
		// If data is not a JSON object, jo stays null. The getString below then throws, the
		// exception is swallowed, and spiderMap stays null.
		org.json.JSONObject jo = null;
		try {
			jo = new org.json.JSONObject(data);
		} catch (Exception e) {
		}
		
		String spiderMap = null;
		
		try {
			// Every backslash is stripped before fastjson parses the text, so {\"a\":1} becomes
			// {"a":1}.
			spiderMap = jo.getString("spiderMap").replace("\\", "");
		} catch (Exception e) {
		}

		ConfigData cData = JSON.parseObject(data, ConfigData.class);
		
		// Without a spiderMap, listData keeps whatever fastjson set from data.
		if (spiderMap != null) {
			WebSearchConfigListData spiderData = JSON.parseObject(spiderMap, WebSearchConfigListData.class);
			cData.listData = spiderData;
		}
		return cData;
	}

	@Override
	protected ConfigData parseNetTaskResponse(org.json.JSONObject jsonObject) throws JSONException {
		return null;
	}

}
