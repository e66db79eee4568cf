/*
 * Base for requests whose subclass parses the raw reply text itself, with no errCode check and no
 * checked exception, unlike the JSON-based base.
 */
package com.meldaren.recommandationapp.http.impl;

public abstract class NormalNetTaskMessage<T> extends NetTaskMessage<T> {
	private static final long serialVersionUID = 1L;

	public NormalNetTaskMessage(HTTP_TYPE httpType) {
		super(httpType);
	}

	public NormalNetTaskMessage(String requestUrl, HTTP_TYPE httpType, boolean isPostContentRequest) {
		super(requestUrl, httpType, isPostContentRequest);
	}
	
	@Override
	public abstract T parseNetTaskResponse(String jsonString);

}
