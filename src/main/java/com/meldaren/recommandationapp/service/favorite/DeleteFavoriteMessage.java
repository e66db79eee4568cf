/*
 * Builds a POST request for the "favorite/delete" action and reads the reply's "success" field as
 * the Boolean result, in the same way as the add-favorite message.
 */
package com.meldaren.recommandationapp.service.favorite;

import com.meldaren.recommandationapp.http.impl.JsonNetTaskMessage;
import com.meldaren.recommandationapp.http.impl.NetTaskMessage;
import com.meldaren.recommandationapp.util.JSONUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class DeleteFavoriteMessage extends JsonNetTaskMessage<Boolean> {
	
	public DeleteFavoriteMessage(){
		super(NetTaskMessage.HTTP_TYPE.HTTP_TYPE_POST);
		setRequestAction("favorite/delete");
	}

	@Override
	protected Boolean parseNetTaskResponse(JSONObject jsonObject)
			throws JSONException {
		// The flag is boxed to fit the generic Boolean result type of the base message.
		boolean isSuccess = JSONUtils.getBoolean(jsonObject, "success");
		return Boolean.valueOf(isSuccess);
	}
	
}
