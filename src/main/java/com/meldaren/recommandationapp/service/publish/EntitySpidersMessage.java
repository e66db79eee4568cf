/*
 * Requests "entity/spiders" with the current session token and decodes the reply's data.spiderInfo
 * into a list of SpiderCatagoryInfo. The token is read once in the constructor, so the message
 * carries whatever session was current when it was built, not when it is sent. Parsing applies the
 * same errCode check as the other fastjson-based messages before any data is read.
 */
package com.meldaren.recommandationapp.service.publish;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.meldaren.recommandationapp.app.UserAccountInfo;
import com.meldaren.recommandationapp.data.SpiderCatagoryInfo;
import com.meldaren.recommandationapp.http.impl.JsonNetTaskMessage;
import com.meldaren.recommandationapp.http.impl.JianjianJSONException;
import com.meldaren.recommandationapp.http.impl.NetTaskMessage;

import java.util.List;

import org.json.JSONException;

public class EntitySpidersMessage extends JsonNetTaskMessage{

	public EntitySpidersMessage(NetTaskMessage.HTTP_TYPE type) {
		super(type);
		this.setRequestAction("entity/spiders");
		this.setParam("token", UserAccountInfo.getInstance().getSession());
	}

	@Override
	public Object parseNetTaskResponse(String result)
			throws JianjianJSONException {
		JSONObject jobj = JSONObject.parseObject(result);
		String errCode = jobj.getString("errCode");
		if (!TextUtils.isEmpty(errCode) && !TextUtils.equals(errCode, "0")) {
			JianjianJSONException e = new JianjianJSONException();
			e.error = Integer.parseInt(errCode);
			e.message = jobj.getString("errMsg");
			throw e;
		}
		JSONObject jobData = jobj.getJSONObject("data");
		// spiderInfo is taken as text and parsed separately into typed SpiderCatagoryInfo
		// elements.
		String spiderInfo = jobData.getString("spiderInfo");
		List<SpiderCatagoryInfo> ret = JSON.parseArray(spiderInfo, SpiderCatagoryInfo.class);
		return ret;
	}

	@Override
	protected Object parseNetTaskResponse(org.json.JSONObject json)
			throws JSONException {
		return null;
	}

}
