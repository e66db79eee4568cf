/*
 * Sends a location update to the location/update action without reading the reply's content. The
 * String overload returns true for any reply it is handed, and the org.json overload returns null.
 */
package com.meldaren.recommandationapp.service.location;

import com.meldaren.recommandationapp.http.impl.JsonNetTaskMessage;
import com.meldaren.recommandationapp.http.impl.JianjianJSONException;
import com.meldaren.recommandationapp.http.impl.NetTaskMessage;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateLoacionMessage extends JsonNetTaskMessage
{

	public UpdateLoacionMessage(NetTaskMessage.HTTP_TYPE httpType)
	{
		super(httpType);
		setRequestAction("location/update");
	}

	public Boolean parseNetTaskResponse(String result) throws JianjianJSONException
	{
		return true;
	}

	@Override
	protected Object parseNetTaskResponse(JSONObject jsonObject) throws JSONException
	{
		return null;
	}
}
