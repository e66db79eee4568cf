package com.meldaren.recommandationapp.service.delete;

import com.meldaren.recommandationapp.http.impl.JsonNetTaskMessage;
import com.meldaren.recommandationapp.http.impl.NetTaskMessage;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Deletes one comment with "comment/delete" (params commentId and token).
 */
public class DeleteCommentsMessage extends JsonNetTaskMessage<Integer>{

	public DeleteCommentsMessage(NetTaskMessage.HTTP_TYPE httpType) {
		super(httpType);
		setRequestAction("comment/delete");
	}

	/**
	 * 0 when the reply says success, 1 otherwise. getBoolean throws JSONException if "success" is
	 * missing or is not a boolean.
	 */
	@Override
	protected Integer parseNetTaskResponse(JSONObject jsonObject)
			throws JSONException {
		if(jsonObject != null && jsonObject.getBoolean("success")) {
			return 0;
		}
		return 1;
	}

}
