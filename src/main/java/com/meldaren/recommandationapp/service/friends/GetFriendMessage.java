/*
 * Requests "friend/list" and converts each element of the reply's data.list array into a User
 * through Utils.getUserFromJson. The users are collected into FriendListData. A null reply, a
 * missing data object, or a missing or empty list all return null rather than an empty
 * FriendListData, so callers must check for null.
 */
package com.meldaren.recommandationapp.service.friends;

import com.meldaren.recommandationapp.data.FriendListData;
import com.meldaren.recommandationapp.http.impl.JsonNetTaskMessage;
import com.meldaren.recommandationapp.http.impl.NetTaskMessage;
import com.meldaren.recommandationapp.model.User;
import com.meldaren.recommandationapp.util.JSONUtils;
import com.meldaren.recommandationapp.util.Utils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetFriendMessage extends JsonNetTaskMessage<FriendListData> {

	public GetFriendMessage(NetTaskMessage.HTTP_TYPE opType) {
		super(opType);
		setRequestAction("friend/list");
	}

	@Override
	protected FriendListData parseNetTaskResponse(JSONObject jsonObject)
			throws JSONException {
		if (jsonObject != null) {
			JSONObject dataObj = JSONUtils.getObject(jsonObject, "data");
			if (dataObj != null) {
				JSONArray arr = JSONUtils.getArray(dataObj, "list");
				// An empty array returns null, not a FriendListData holding an empty list.
				if (arr != null && arr.length() > 0) {
					FriendListData data = new FriendListData();
					ArrayList<User> userList = new ArrayList<User>();
					for (int i=0; i<arr.length(); i++) {
						// Each array element must be a JSON object, otherwise this cast throws
						// ClassCastException.
						JSONObject tmp = (JSONObject) arr.get(i);
						userList.add(Utils.getUserFromJson(tmp));
					}
					data.setUserList(userList);
					return data;
				}
			}
		}
		return null;
	}

}
