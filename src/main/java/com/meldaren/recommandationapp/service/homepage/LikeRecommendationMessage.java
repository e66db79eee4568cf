/*
 * Requests that like or unlike a recommendation. The one-argument constructor targets
 * recommend/praise, and the two-argument one always targets recommend/cancelpraise. The reply's
 * errCode and errMsg are copied into a FusionMessageResult. A null object yields a default result,
 * and a missing key throws JSONException.
 */
package com.meldaren.recommandationapp.service.homepage;

import com.meldaren.recommandationapp.controller.FusionMessageResult;
import com.meldaren.recommandationapp.http.impl.JsonNetTaskMessage;
import com.meldaren.recommandationapp.http.impl.NetTaskMessage;

import org.json.JSONException;
import org.json.JSONObject;

public class LikeRecommendationMessage extends JsonNetTaskMessage<FusionMessageResult> {

	public LikeRecommendationMessage(NetTaskMessage.HTTP_TYPE httpType) {
		super(httpType);
		setRequestAction("recommend/praise");
	}
	public LikeRecommendationMessage(NetTaskMessage.HTTP_TYPE httpType,boolean isPraise) {
		super(httpType);
		setRequestAction("recommend/cancelpraise");
	}
	@Override
	protected FusionMessageResult parseNetTaskResponse(JSONObject jsonObject) throws JSONException 
	{
		FusionMessageResult rsp = new FusionMessageResult();
		if(jsonObject!= null){
			int errCode= jsonObject.getInt("errCode");
			String errMsg = jsonObject.getString("errMsg");
			rsp.errCode = errCode;
			rsp.errMsg = errMsg;
		}
		return rsp;
	}

}
