/*
 * Requests the details of one entity from "entity/detail" and decodes the reply with fastjson
 * through the String overload. If "errCode" is present and is not "0", the reply becomes a
 * JianjianJSONException. Otherwise "data" is bound to FeedDetailData and saved in CacheManager
 * under a key made of the action name and the "entityId" parameter. getLocalParseNetTaskResponse
 * reads that same key back, so the two key formats must stay identical.
 */
package com.meldaren.recommandationapp.service.feed;

import android.app.Activity;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.meldaren.recommandationapp.cache.CacheManager;
import com.meldaren.recommandationapp.data.FeedDetailData;
import com.meldaren.recommandationapp.http.impl.JsonNetTaskMessage;
import com.meldaren.recommandationapp.http.impl.JianjianJSONException;
import com.meldaren.recommandationapp.http.impl.NetTaskMessage;
import com.meldaren.recommandationapp.ui.JianjianApplication;

import org.json.JSONException;

public class FeedDetailMessage extends JsonNetTaskMessage{
	
	public FeedDetailMessage(NetTaskMessage.HTTP_TYPE opType) {
		super(opType);
		setRequestAction("entity/detail");
	}

	
	@Override
	public FeedDetailData parseNetTaskResponse(String content) throws JianjianJSONException{
		JSONObject json = JSONObject.parseObject(content);
		String status = json.getString("errCode");
		// A missing or empty code counts as success, and so does "0". For example, "1001" throws
		// an exception with error 1001 and the reply's errMsg.
		if(!TextUtils.isEmpty(status) && !TextUtils.equals(status, "0")){
			JianjianJSONException exception = new JianjianJSONException();
			exception.error = Integer.parseInt(status);
			String errMsg = json.getString("errMsg");
			exception.message = errMsg;
			throw exception;
		}
		
		String data = json.getString("data");
		FeedDetailData ret = JSON.parseObject(data, FeedDetailData.class);
		// The key is "entitydetail" followed by the entityId parameter, for example
		// "entitydetail42". The request must carry entityId for the local lookup to find this
		// entry.
		CacheManager.saveCache(JianjianApplication.getInstance(), "entity/detail".replace("/", "")+getParam("entityId"), ret);
		return ret;
	}
	
	/**
	 * Loads the detail that an earlier network parse saved for this entityId, using the same
	 * "entitydetail"+id key. The cast assumes that the cached object is a FeedDetailData.
	 */
	public static FeedDetailData getLocalParseNetTaskResponse(Activity mContext,long entityId) {
		FeedDetailData data = (FeedDetailData) CacheManager.loadCache(mContext,
				"entity/detail".replace("/", "") + entityId, true);
		return data;
	}


	@Override
	protected Object parseNetTaskResponse(org.json.JSONObject jsonObject)
			throws JSONException {
		return null;
	}
}
