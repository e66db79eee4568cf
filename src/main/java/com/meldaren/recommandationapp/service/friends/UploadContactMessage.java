/*
 * Sends contacts to the "contacts/upload" action. The reply parser returns null, and
 * UploadContactResults is an empty class used only as the result type.
 */
package com.meldaren.recommandationapp.service.friends;

import com.meldaren.recommandationapp.http.impl.JsonNetTaskMessage;
import com.meldaren.recommandationapp.http.impl.NetTaskMessage;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadContactMessage extends JsonNetTaskMessage<UploadContactMessage.UploadContactResults> {

	public UploadContactMessage(NetTaskMessage.HTTP_TYPE opType) {
		super(opType);
		setRequestAction("contacts/upload");
	}

	@Override
	protected UploadContactResults parseNetTaskResponse(JSONObject jsonObject)
			throws JSONException {
		return null;
	}
	
	/**
	 * This is a non-static inner class, so creating one needs an enclosing UploadContactMessage
	 * instance.
	 */
	public class UploadContactResults {
		
	}
	
}
