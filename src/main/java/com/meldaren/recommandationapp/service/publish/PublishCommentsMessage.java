/*
 * Sends a comment through the "comment/send" action and reads the new comment's id back from
 * data.commentId.
 */
package com.meldaren.recommandationapp.service.publish;

import com.meldaren.recommandationapp.http.impl.JsonNetTaskMessage;
import com.meldaren.recommandationapp.http.impl.NetTaskMessage;

import org.json.JSONException;
import org.json.JSONObject;

public class PublishCommentsMessage extends JsonNetTaskMessage<Long> {

	public PublishCommentsMessage(NetTaskMessage.HTTP_TYPE type) {
		super(type);
		this.setRequestAction("comment/send");
	}

	@Override
	protected Long parseNetTaskResponse(JSONObject obj) throws JSONException {
		// A null reply yields -1 rather than an id. A reply without data or commentId makes
		// org.json throw JSONException instead.
		if (obj != null) {
			long id = obj.getJSONObject("data").getLong("commentId");
			return id;
		}		
		return (long) -1;
	}
	
    public String getNewConmentId(JSONObject obj) throws JSONException {
    	
    	if (obj != null) {
    		String id = obj.getJSONObject("data").getString("commentId");
    		
    		if (id != null)
    		  return id;
    	} 
		
    	return null;
    }
}
