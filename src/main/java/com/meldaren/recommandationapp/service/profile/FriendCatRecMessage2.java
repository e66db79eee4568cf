/*
 * Loads a feed of Recommendation items from profile/feed. The String overload checks errCode, then
 * reads data.feeds as an array and passes data.stamp to AppPrefs as the entity stamp, using the
 * inherited context. The org.json overload returns null.
 */
package com.meldaren.recommandationapp.service.profile;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.meldaren.recommandationapp.http.impl.JsonNetTaskMessage;
import com.meldaren.recommandationapp.http.impl.JianjianJSONException;
import com.meldaren.recommandationapp.http.impl.NetTaskMessage;
import com.meldaren.recommandationapp.model.Recommendation;
import com.meldaren.recommandationapp.persistent.AppPrefs;

import java.util.List;

import org.json.JSONException;

public class FriendCatRecMessage2 extends JsonNetTaskMessage<List<Recommendation>>
{
	public FriendCatRecMessage2(NetTaskMessage.HTTP_TYPE httpType)
	{
		super(httpType);
		setRequestAction("profile/feed");
	}

	public List<Recommendation> parseNetTaskResponse(String result) throws JianjianJSONException
	{
		com.alibaba.fastjson.JSONObject jobj = com.alibaba.fastjson.JSONObject.parseObject(result);
		String errcodestr = jobj.getString("errCode");
		// An errCode that is present and not "0" throws JianjianJSONException with that code and
		// errMsg. A missing or empty code is treated as success.
		if (!TextUtils.isEmpty(errcodestr) && !TextUtils.equals(errcodestr, "0"))
		{
			JianjianJSONException je = new JianjianJSONException();
			je.error = Integer.parseInt(errcodestr);
			je.message = jobj.getString("errMsg");
			throw je;
		}

		String data = jobj.getString("data");
		com.alibaba.fastjson.JSONObject jobj2 = com.alibaba.fastjson.JSONObject.parseObject(data);
		String jsonarray = jobj2.getString("feeds");
		String t = jobj2.getString("stamp");
		// The stamp is stored before the feed is parsed, so it is saved even if parseArray later
		// fails.
		AppPrefs.getInstance(context).setEntityStamp(t);
		List<Recommendation> results = JSON.parseArray(jsonarray, Recommendation.class);
		return results;
	}

	@Override
	protected List<Recommendation> parseNetTaskResponse(org.json.JSONObject jsonObject) throws JSONException
	{
		return null;
	}
}
