/*
 * Publishes a recommendation and saves the server's data.id in recommendId while parsing. It
 * reports success as 0 and anything else as -1. The second constructor picks the action from
 * content_type: 2 selects "PublishNeed" and any other value selects "recommend/publish".
 */
package com.meldaren.recommandationapp.service.publish;

import com.meldaren.recommandationapp.http.impl.JsonNetTaskMessage;
import com.meldaren.recommandationapp.http.impl.NetTaskMessage;

import org.json.JSONException;
import org.json.JSONObject;

public class PublishRecMessage extends JsonNetTaskMessage<Integer> {
    
	public long recommendId;
	
	public PublishRecMessage(NetTaskMessage.HTTP_TYPE type) {
		super(type);
		this.setRequestAction("recommend/publish");
	}
	
	public PublishRecMessage(NetTaskMessage.HTTP_TYPE type, int content_type) {
		super(type);
		
		if(content_type == 2){
			this.setRequestAction("PublishNeed");
		}else{
			this.setRequestAction("recommend/publish");
		}
	}

	@Override
	protected Integer parseNetTaskResponse(JSONObject obj) throws JSONException {
		if (obj != null) {
			// recommendId is written before success is checked, so it holds the returned id even
			// when success is false.
			recommendId = (getRecommendId(obj));
			boolean isSuccess = obj.getBoolean("success");
			if (isSuccess) {
			  return 0;
			}
		}		
		return -1;
	}
	
    public long getRecommendId(JSONObject obj) throws JSONException{
    	long identify = obj.getJSONObject("data").getLong("id");
    	return identify;
    }
}
