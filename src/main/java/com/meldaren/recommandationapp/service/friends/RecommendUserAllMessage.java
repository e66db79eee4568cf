/*
 * Requests "personal/recommendNoticedUser" and binds the reply's data.recommendNoticedUserList
 * with fastjson to RecommendUserItemData objects. It returns null for a null reply or a null list
 * string.
 */
package com.meldaren.recommandationapp.service.friends;

import com.alibaba.fastjson.JSON;
import com.meldaren.recommandationapp.data.RecommendUserItemData;
import com.meldaren.recommandationapp.http.impl.JsonNetTaskMessage;
import com.meldaren.recommandationapp.http.impl.NetTaskMessage;
import com.meldaren.recommandationapp.util.JSONUtils;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class RecommendUserAllMessage extends JsonNetTaskMessage<ArrayList<RecommendUserItemData>>  {

	public RecommendUserAllMessage(NetTaskMessage.HTTP_TYPE opType) {
		super(opType);
		setRequestAction("personal/recommendNoticedUser");
	}
	
	@Override
	protected ArrayList<RecommendUserItemData> parseNetTaskResponse(JSONObject jsonObject)
			throws JSONException {
		if (jsonObject != null) {
			String dataObj = JSONUtils.getObject(jsonObject, "data").getString("recommendNoticedUserList");
			if (dataObj != null) {
				// The cast assumes that the List returned by parseArray is an ArrayList.
				return (ArrayList<RecommendUserItemData>) JSON.parseArray(dataObj, RecommendUserItemData.class);
			}
		}
		return null;
	}

}
