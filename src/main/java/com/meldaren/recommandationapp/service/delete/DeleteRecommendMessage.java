/*
 * Sends a request to the recommend/delete action and turns the JSON reply into a status code: 0 on
 * success, 1 otherwise.
 */
package com.meldaren.recommandationapp.service.delete;

import com.meldaren.recommandationapp.app.JianjianObserableCenter;
import com.meldaren.recommandationapp.http.impl.JsonNetTaskMessage;
import com.meldaren.recommandationapp.http.impl.NetTaskMessage;

import org.json.JSONException;
import org.json.JSONObject;

public class DeleteRecommendMessage extends JsonNetTaskMessage<Integer>{

	public DeleteRecommendMessage(NetTaskMessage.HTTP_TYPE httpType) {
		super(httpType);
		setRequestAction("recommend/delete");
	}

	@Override
	protected Integer parseNetTaskResponse(JSONObject jsonObject)
			throws JSONException {
		if(jsonObject != null)
		{			
			// getBoolean throws JSONException when success is missing or not a boolean.
			boolean isSuccess = jsonObject.getBoolean("success"); //$NON-NLS-1$
			if(isSuccess) {
				// On success, event 5 is flagged as changed before observers are notified of it.
				JianjianObserableCenter.getInstance().setChanged(5);
				JianjianObserableCenter.getInstance().notifyObservers(5, null);
			    return 0;
			}
		}
		return 1;
	}

}
