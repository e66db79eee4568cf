/*
 * Requests "community/recommendNoticedUser" and turns each object in data.recommendNoticedUserList
 * into a User with fastjson. A null reply, missing data, or a missing or empty array all yield
 * null rather than an empty list.
 */
package com.meldaren.recommandationapp.service.friends;

import com.alibaba.fastjson.JSON;
import com.meldaren.recommandationapp.http.impl.JsonNetTaskMessage;
import com.meldaren.recommandationapp.http.impl.NetTaskMessage;
import com.meldaren.recommandationapp.model.User;
import com.meldaren.recommandationapp.util.JSONUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecommendUserMessage extends JsonNetTaskMessage<ArrayList<User>> {

	public RecommendUserMessage(NetTaskMessage.HTTP_TYPE opType) {
		super(opType);
		setRequestAction("community/recommendNoticedUser");
	}

	@Override
	protected ArrayList<User> parseNetTaskResponse(JSONObject jsonObject)
			throws JSONException {
		if (jsonObject != null) {
			JSONObject dataObj = JSONUtils.getObject(jsonObject, "data");
			if (dataObj != null) {
				JSONArray arr = JSONUtils.getArray(dataObj, "recommendNoticedUserList");
				if (arr != null && arr.length() > 0) {
					ArrayList<User> list = new ArrayList<User>();
					for(int i=0; i<arr.length(); i++){
						JSONObject tmp = (JSONObject)arr.get(i);
						// The org.json element is written back to text because fastjson cannot
						// bind an org.json object directly. fastjson then maps its fields onto
						// User.
						User tmpData = JSON.parseObject(tmp.toString(), User.class);
						
						list.add(tmpData);
						
					}
					return list;
				}
			}
		}
		return null;
	}

}
