/*
 * Requests "personal/recommendUser" and decodes the reply's data.recommendUserList with fastjson
 * into FriendRequestDataItem objects. It returns null when the reply is null or the list string is
 * null.
 */
package com.meldaren.recommandationapp.service.friends;

import com.alibaba.fastjson.JSON;
import com.meldaren.recommandationapp.data.FriendRequestDataItem;
import com.meldaren.recommandationapp.http.impl.JsonNetTaskMessage;
import com.meldaren.recommandationapp.http.impl.NetTaskMessage;
import com.meldaren.recommandationapp.util.JSONUtils;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class GetRequestFriendMessage extends JsonNetTaskMessage<ArrayList<FriendRequestDataItem>>  {

	public GetRequestFriendMessage(NetTaskMessage.HTTP_TYPE opType) {
		super(opType);
		setRequestAction("personal/recommendUser");
	}

	@Override
	protected ArrayList<FriendRequestDataItem> parseNetTaskResponse(JSONObject jsonObject)
			throws JSONException {
		if (jsonObject != null) {
			// The list is taken as raw JSON text so that fastjson can bind it directly to the item
			// class.
			String dataObj = JSONUtils.getObject(jsonObject, "data").getString("recommendUserList");
			if (dataObj != null) {
				// The cast assumes that parseArray's List is an ArrayList.
				return (ArrayList<FriendRequestDataItem>) JSON.parseArray(dataObj, FriendRequestDataItem.class);

			}
		}
		return null;
	}
	
}
