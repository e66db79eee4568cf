/*
 * Builds a POST request for the "favorite/add" action and turns the JSON reply into a Boolean read
 * from its "success" field.
 */
package com.meldaren.recommandationapp.service.favorite;

import com.meldaren.recommandationapp.http.impl.JsonNetTaskMessage;
import com.meldaren.recommandationapp.http.impl.NetTaskMessage;
import com.meldaren.recommandationapp.util.JSONUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class AddFavoriteMessage extends JsonNetTaskMessage<Boolean> {
	
	public AddFavoriteMessage(){
		super(NetTaskMessage.HTTP_TYPE.HTTP_TYPE_POST);
		setRequestAction("favorite/add");
	}


	@Override
	protected Boolean parseNetTaskResponse(JSONObject jsonObject)
			throws JSONException {
		// The primitive flag is boxed so that it matches the Boolean result type declared on the
		// base message.
		boolean isSuccess = JSONUtils.getBoolean(jsonObject, "success");
		return Boolean.valueOf(isSuccess);
	}

}
