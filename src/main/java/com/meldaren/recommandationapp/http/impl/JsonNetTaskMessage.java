/*
 * Base for requests whose reply is JSON. The string parser first checks the reply's errCode. A
 * nonzero errCode is thrown as a JianjianJSONException that carries errCode and errMsg. Otherwise
 * the reply goes to the subclass's JSONObject parser. A JSONException from malformed text or from
 * the subclass is printed, and the method returns null.
 */
package com.meldaren.recommandationapp.http.impl;

import com.meldaren.recommandationapp.util.JSONUtils;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class JsonNetTaskMessage<T> extends NetTaskMessage<T> {
	private static final long serialVersionUID = 1L;

	public JsonNetTaskMessage(HTTP_TYPE httpType) {
		super(httpType);
	}
	public JsonNetTaskMessage(String requestUrl, HTTP_TYPE httpType, boolean isPostContentRequest) {
		super(requestUrl, httpType, isPostContentRequest);
	}

	@Override
	public T parseNetTaskResponse(String jsonString) throws JianjianJSONException {
		T ret = null;
		try {
			JSONObject json = new JSONObject(jsonString);
			if (json != null) {
				int error = JSONUtils.getInt(json, "errCode");
				if (error != 0) {
					JianjianJSONException ex = new JianjianJSONException();
					ex.error = error;
					String msg = JSONUtils.getString(json, "errMsg");
					ex.message = msg;
					throw ex;
				}
			}

			// The string is parsed a second time, so the subclass receives a fresh JSONObject.
			ret = parseNetTaskResponse(new JSONObject(jsonString));

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return ret;
	}

	protected abstract T parseNetTaskResponse(JSONObject json) throws JSONException;

}
