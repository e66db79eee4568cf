/*
 * Requests the search/q action and turns its JSON reply into a list of Entity objects. The reply
 * is first read with org.json to check errCode. The data field is then reparsed with fastjson, and
 * its list array is mapped onto Entity.
 */
package com.meldaren.recommandationapp.service.Search;

import com.alibaba.fastjson.JSON;
import com.meldaren.recommandationapp.http.impl.JsonNetTaskMessage;
import com.meldaren.recommandationapp.http.impl.JianjianJSONException;
import com.meldaren.recommandationapp.http.impl.NetTaskMessage;
import com.meldaren.recommandationapp.model.Entity;
import com.meldaren.recommandationapp.util.JSONUtils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchEntityMessage extends JsonNetTaskMessage{

	public SearchEntityMessage(NetTaskMessage.HTTP_TYPE type) {
		super(type);
		setRequestAction("search/q");
	}

	@Override
	public List<Entity> parseNetTaskResponse(String content) throws JianjianJSONException {
		List<Entity> list = null;
		try {
			JSONObject dataRootObj = new JSONObject(content);
	        if (dataRootObj != null) {
	            int jsonErr = JSONUtils.getInt(dataRootObj, "errCode");
	            // Any nonzero errCode stops parsing here with a JianjianJSONException carrying
	            // that code and errMsg, so no list is built.
	            if (jsonErr != 0) {
	                JianjianJSONException jex = new JianjianJSONException();
	                jex.error = jsonErr;
	                jex.message = JSONUtils.getString(dataRootObj, "errMsg");
	                throw jex;
	            }
	        }
			String dataStr = dataRootObj.getString("data");
			// data is read back as raw text so fastjson can parse it independently of the org.json
			// tree.
			com.alibaba.fastjson.JSONObject jsonObject = com.alibaba.fastjson.JSONObject.parseObject(dataStr);
			String listStr = jsonObject.getString("list");
			list = JSON.parseArray(listStr, Entity.class);
		} catch (JSONException e) {
			// Malformed content or a missing data field ends up here, so the caller gets null
			// instead of an exception.
			e.printStackTrace();
		}
		return list;
	}

	@Override
	protected Object parseNetTaskResponse(JSONObject jsonObject) throws JSONException {
		return null;
	}

}
