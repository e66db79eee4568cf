/*
 * Requests nearby users from the location/near action and turns the JSON reply into a list of
 * LocationUserData. The String overload does the work with fastjson: it rejects replies whose
 * errCode is set and not "0", then reads data.list as an array. The org.json overload returns
 * null.
 */
package com.meldaren.recommandationapp.service.location;

import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.meldaren.recommandationapp.data.LocationUserData;
import com.meldaren.recommandationapp.http.impl.JsonNetTaskMessage;
import com.meldaren.recommandationapp.http.impl.JianjianJSONException;
import com.meldaren.recommandationapp.http.impl.NetTaskMessage;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class NearLocationFriendMessage extends JsonNetTaskMessage
{

	public NearLocationFriendMessage(NetTaskMessage.HTTP_TYPE httpType)
	{
		super(httpType);
		setRequestAction("location/near");
	}

	public List<LocationUserData> parseNetTaskResponse(String result) throws JianjianJSONException
	{
		com.alibaba.fastjson.JSONObject jobj = com.alibaba.fastjson.JSONObject.parseObject(result);
		String errcodestr = jobj.getString("errCode");
		// A missing or empty errCode counts as success, as does "0". Any other value, e.g. "1003",
		// throws with error 1003 and the reply's errMsg. A non-numeric code makes parseInt throw
		// NumberFormatException instead.
		if (!TextUtils.isEmpty(errcodestr) && !TextUtils.equals(errcodestr, "0"))
		{
			JianjianJSONException je = new JianjianJSONException();
			je.error = Integer.parseInt(errcodestr);
			je.message = jobj.getString("errMsg");
			throw je;
		}

		String data = jobj.getString("data");
		com.alibaba.fastjson.JSONObject jobj2 = com.alibaba.fastjson.JSONObject.parseObject(data);
		String jsonarray = jobj2.getString("list");
		List<LocationUserData> results = JSON.parseArray(jsonarray, LocationUserData.class);
		// When parseArray gives null, an empty list is returned instead.
		if (results == null)
			results = new ArrayList<LocationUserData>();
		Log.d("testlog", results.toString());
		return results;
	}

	@Override
	protected LocationUserData parseNetTaskResponse(org.json.JSONObject jsonObject) throws JSONException
	{
		return null;
	}
}
