/*
 * Fetches a friend list from either the phone-contacts action or the Weibo friend-list action. It
 * maps the reply's data.list array into ContactFriendData objects with fastjson. The one-argument
 * constructor always targets "contacts/list".
 */
package com.meldaren.recommandationapp.service.friends;

import com.alibaba.fastjson.JSON;
import com.meldaren.recommandationapp.data.ContactFriendData;
import com.meldaren.recommandationapp.http.impl.JsonNetTaskMessage;
import com.meldaren.recommandationapp.http.impl.NetTaskMessage;
import com.meldaren.recommandationapp.util.JSONUtils;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ContactFriendsMessage extends JsonNetTaskMessage<ArrayList<ContactFriendData>> {

	public ContactFriendsMessage(NetTaskMessage.HTTP_TYPE opType){
		super(opType);
		setRequestAction("contacts/list");
	}
	
	// 1为联系人，其他为微博好友
	public ContactFriendsMessage(NetTaskMessage.HTTP_TYPE opType, int type){
		super(opType);
		// For example, a type of 0 or 2 both select "weibo/friendlist".
		if (type == 1) {
			setRequestAction("contacts/list");
		} else {
			setRequestAction("weibo/friendlist");
		}
	}
 
	@Override
	protected ArrayList<ContactFriendData> parseNetTaskResponse(JSONObject jsonObject)
			throws JSONException {
		// The list starts empty, so a null reply yields an empty list rather than null.
		ArrayList<ContactFriendData> data = new ArrayList<ContactFriendData>();
		if (jsonObject != null) {
			String dataObj = JSONUtils.getObject(jsonObject, "data").getString("list");
			// The cast assumes that the List returned by parseArray is an ArrayList.
			data = (ArrayList<ContactFriendData>) JSON.parseArray(dataObj, ContactFriendData.class);
		}

		return data;
	}

}
