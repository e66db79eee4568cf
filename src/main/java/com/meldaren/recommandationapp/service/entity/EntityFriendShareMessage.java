/*
 * Requests shared entity feeds from entity/share, with isFriend choosing which posts are returned.
 * The reply string is parsed with fastjson. A nonzero errCode becomes a thrown
 * JianjianJSONException; otherwise the stamp is saved in AppPrefs and the feeds array becomes a
 * list of Recommendation objects.
 */
package com.meldaren.recommandationapp.service.entity;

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

public class EntityFriendShareMessage extends JsonNetTaskMessage
{

	public EntityFriendShareMessage(NetTaskMessage.HTTP_TYPE httpType, boolean isFriend) {
		super(httpType);
		setRequestAction("entity/share"); //$NON-NLS-1$
		// Friends' posts, or everyone else's.
		setParam("isFriend", isFriend); //$NON-NLS-1$
	}

	@Override
	public List<Recommendation> parseNetTaskResponse(String content)
			throws JianjianJSONException {

		JSONObject obj = JSONObject.parseObject(content);
		String errCode = obj.getString("errCode"); //$NON-NLS-1$
		// A missing or empty errCode, or 0, counts as success; errCode 7 throws an exception
		// carrying error 7 and the errMsg text. A non-numeric code makes Integer.parseInt throw
		// NumberFormatException instead.
		if (!TextUtils.isEmpty(errCode)
				&& !TextUtils.equals(errCode, "0"))//$NON-NLS-1$
		{
			JianjianJSONException e = new JianjianJSONException();
			e.error = Integer.parseInt(errCode);
			String errMessage = obj.getString("errMsg"); //$NON-NLS-1$
			e.message = errMessage;

			throw e;
		}
		String dataStr = obj.getString("data"); //$NON-NLS-1$
		JSONObject dataObject = JSONObject.parseObject(dataStr);

		String arrayStr = dataObject.getString("feeds"); //$NON-NLS-1$
		String entityStamp = dataObject.getString("stamp"); //$NON-NLS-1$

		AppPrefs appPrefs = AppPrefs.getInstance(context);
		// The stamp is saved before the feeds are parsed, so it is stored even if feed parsing
		// then fails.
		appPrefs.setEntityStamp(entityStamp);

		List<Recommendation> recommends = JSON.parseArray(arrayStr,
				Recommendation.class);
		return recommends;
	}

	@Override
	protected Object parseNetTaskResponse(org.json.JSONObject jsonobject)
			throws JSONException {
		// This org.json overload always returns null.
		return null;
	}

}
