/*
 * Fetches a profile from profile/info and reads the reply's data object into a FriendProfileData
 * with fastjson. The String overload throws JianjianJSONException for a set errCode other than "0"
 * and otherwise maps data. The org.json overload returns null.
 */
package com.meldaren.recommandationapp.service.profile;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.meldaren.recommandationapp.data.FriendProfileData;
import com.meldaren.recommandationapp.http.impl.JsonNetTaskMessage;
import com.meldaren.recommandationapp.http.impl.JianjianJSONException;
import com.meldaren.recommandationapp.http.impl.NetTaskMessage;

import org.json.JSONException;

public class FriendProfileMessage extends JsonNetTaskMessage<FriendProfileData>
{
	public FriendProfileMessage(NetTaskMessage.HTTP_TYPE httpType)
	{
		super(httpType);
		setRequestAction("profile/info");
	}

	public FriendProfileData parseNetTaskResponse(String result) throws JianjianJSONException
	{
		com.alibaba.fastjson.JSONObject jobj = com.alibaba.fastjson.JSONObject.parseObject(result);
		String errcodestr = jobj.getString("errCode");
		// Missing, empty and "0" codes count as success. E.g. errCode "5" throws with error 5 and
		// the errMsg text, and a non-numeric code fails in parseInt.
		if (!TextUtils.isEmpty(errcodestr) && !TextUtils.equals(errcodestr, "0"))
		{
			JianjianJSONException je = new JianjianJSONException();
			je.error = Integer.parseInt(errcodestr);
			je.message = jobj.getString("errMsg");
			throw je;
		}

		String data = jobj.getString("data");

		FriendProfileData results = JSON.parseObject(data, FriendProfileData.class);
		return results;
	}

	@Override
	protected FriendProfileData parseNetTaskResponse(org.json.JSONObject jsonObject) throws JSONException
	{
		return null;
	}
}
