/*
 * Publishes a discussion through "discuss/publish". Parsing stores the returned data.id in the
 * public recommendId field and maps the success flag to 0 or -1.
 */
package com.meldaren.recommandationapp.service.publish;

import com.meldaren.recommandationapp.http.impl.JsonNetTaskMessage;
import com.meldaren.recommandationapp.http.impl.NetTaskMessage;

import org.json.JSONException;
import org.json.JSONObject;

public class PublishDiscussMessage extends JsonNetTaskMessage {
	public long recommendId;
	public PublishDiscussMessage(NetTaskMessage.HTTP_TYPE type) {
		super(type);
		this.setRequestAction("discuss/publish");
	}
	@Override
	protected Integer parseNetTaskResponse(JSONObject obj) throws JSONException {
		if (obj != null) {
			// The id is read before success is checked, so a reply lacking data.id throws
			// JSONException even when success is present.
			recommendId = (recommendId(obj));
			boolean isSuccess = obj.getBoolean("success");
			if (isSuccess) {
			  return 0;
			}
		}		
		return -1;
	}
	public long recommendId(JSONObject obj) throws JSONException {
		long identify = obj.getJSONObject("data").getLong("id");
		return identify;
	}
}
