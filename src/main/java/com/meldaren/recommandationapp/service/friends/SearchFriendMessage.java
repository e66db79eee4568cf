/*
 * Requests "friend/search" and builds FriendSearchData from the reply. The data.user object
 * becomes a User through Utils.getUserFromJson, and data.friendType sets the type. A null reply
 * returns null; any other reply creates a result object.
 */
package com.meldaren.recommandationapp.service.friends;

import com.meldaren.recommandationapp.data.FriendSearchData;
import com.meldaren.recommandationapp.http.impl.JsonNetTaskMessage;
import com.meldaren.recommandationapp.http.impl.NetTaskMessage;
import com.meldaren.recommandationapp.util.JSONUtils;
import com.meldaren.recommandationapp.util.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchFriendMessage extends JsonNetTaskMessage<FriendSearchData> {

	public SearchFriendMessage(NetTaskMessage.HTTP_TYPE opType) {
		super(opType);
		setRequestAction("friend/search");
	}

	@Override
	protected FriendSearchData parseNetTaskResponse(JSONObject jsonObject)
			throws JSONException {
		FriendSearchData data = null;
		if (jsonObject != null) {
			JSONObject dataObj = JSONUtils.getObject(jsonObject, "data");
			JSONObject userObj = JSONUtils.getObject(dataObj, "user");
			data = new FriendSearchData();
			data.setUser(Utils.getUserFromJson(userObj));
			// friendType is read from the data object next to user, not from inside the user
			// object.
			data.setType(JSONUtils.getInt(dataObj, "friendType"));
		}
		return data;
	}
	
}
