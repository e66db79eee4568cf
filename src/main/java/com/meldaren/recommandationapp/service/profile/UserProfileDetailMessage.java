/*
 * Fetches profile/detail and maps data.detail into a UserProfileDetail. Fields are reached with
 * JSONUtils on org.json objects. The detail object is then turned back into text so fastjson can
 * bind it to the class.
 */
package com.meldaren.recommandationapp.service.profile;

import com.alibaba.fastjson.JSON;
import com.meldaren.recommandationapp.data.UserProfileDetail;
import com.meldaren.recommandationapp.http.impl.JsonNetTaskMessage;
import com.meldaren.recommandationapp.http.impl.NetTaskMessage;
import com.meldaren.recommandationapp.util.JSONUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class UserProfileDetailMessage extends JsonNetTaskMessage<UserProfileDetail>
{

	public UserProfileDetailMessage(NetTaskMessage.HTTP_TYPE httpType)
	{
		super(httpType);
		setRequestAction("profile/detail");
	}

	@Override
	protected UserProfileDetail parseNetTaskResponse(JSONObject jsonObject) throws JSONException
	{
		if (null != jsonObject)
		{
			JSONObject dataJsonObject = JSONUtils.getObject(jsonObject, "data");
			JSONObject detailJsonObject = JSONUtils.getObject(dataJsonObject, "detail");
			// Returns null when the reply or its detail object is absent.
			if (null != detailJsonObject)
			{
				UserProfileDetail results = JSON.parseObject(detailJsonObject.toString(),
						UserProfileDetail.class);
				return results;
			}
		}

		return null;
	}

}
