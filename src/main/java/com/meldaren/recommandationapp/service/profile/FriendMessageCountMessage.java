/*
 * Asks notify/unreadcount for unread notification counts and reads the reply's data object into a
 * FriendMessageUnreadCount with fastjson. The constructor fixes a versionCode parameter on the
 * request. The String overload checks errCode before reading data, and the org.json overload
 * returns null.
 */
package com.meldaren.recommandationapp.service.profile;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.meldaren.recommandationapp.data.FriendMessageUnreadCount;
import com.meldaren.recommandationapp.http.impl.JsonNetTaskMessage;
import com.meldaren.recommandationapp.http.impl.JianjianJSONException;
import com.meldaren.recommandationapp.http.impl.NetTaskMessage;

import org.json.JSONException;

public class FriendMessageCountMessage extends JsonNetTaskMessage<FriendMessageUnreadCount>
{
	public FriendMessageCountMessage(NetTaskMessage.HTTP_TYPE httpType)
	{
		super(httpType);
		setRequestAction("notify/unreadcount");
		// Set once at construction, so each request sent by this message carries versionCode=3.
		setParam("versionCode","3");
	}

	public FriendMessageUnreadCount parseNetTaskResponse(String result) throws JianjianJSONException
	{
		com.alibaba.fastjson.JSONObject jobj = com.alibaba.fastjson.JSONObject.parseObject(result);
		String errcodestr = jobj.getString("errCode");
		// Any set errCode except "0" throws with that code and errMsg, and a missing code passes.
		if (!TextUtils.isEmpty(errcodestr) && !TextUtils.equals(errcodestr, "0"))
		{
			JianjianJSONException je = new JianjianJSONException();
			je.error = Integer.parseInt(errcodestr);
			je.message = jobj.getString("errMsg");
			throw je;
		}

		String data = jobj.getString("data");

		FriendMessageUnreadCount results = JSON.parseObject(data, FriendMessageUnreadCount.class);
		return results;
	}

	@Override
	protected FriendMessageUnreadCount parseNetTaskResponse(org.json.JSONObject jsonObject) throws JSONException
	{
		return null;
	}
}
