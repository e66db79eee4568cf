/*
 * Fetches the channel tags from tag/channel and caches them for offline use. The String parser
 * rejects replies whose errCode is present and not "0". Otherwise it returns data.channelList as
 * SearchCategory objects and stores data.moreChannelList in a public field. It then caches the raw
 * data object. The static loaders read that cache back, so they only have content after a
 * successful fetch.
 */
package com.meldaren.recommandationapp.service.homepage;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.meldaren.recommandationapp.cache.CacheManager;
import com.meldaren.recommandationapp.data.SearchCategory;
import com.meldaren.recommandationapp.http.impl.JsonNetTaskMessage;
import com.meldaren.recommandationapp.http.impl.JianjianJSONException;
import com.meldaren.recommandationapp.http.impl.NetTaskMessage;
import com.meldaren.recommandationapp.model.ChannelClassifydata;
import com.meldaren.recommandationapp.ui.JianjianApplication;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class TopChoiceChannelMessage extends JsonNetTaskMessage<List<SearchCategory>>
{
	/**
	 * Filled only by the String parser, so it stays null until a reply has been parsed.
	 */
	public List<ChannelClassifydata> moreChannelList;
	public TopChoiceChannelMessage(NetTaskMessage.HTTP_TYPE httpType)
	{
		super(httpType);
		setRequestAction("tag/channel");
	}

	@Override
	public List<SearchCategory> parseNetTaskResponse(final String content) throws JianjianJSONException {
		JSONObject object = JSONObject.parseObject(content);
		String status = object.getString("errCode");
		// An absent or "0" errCode passes. For "3", a JianjianJSONException is thrown with error 3
		// and the reply's errMsg. A non-numeric code makes parseInt throw NumberFormatException
		// instead.
		if (!TextUtils.isEmpty(status) && !TextUtils.equals(status, "0")) {
			JianjianJSONException exception = new JianjianJSONException();
			exception.error = Integer.parseInt(status);
			String errMsg = object.getString("errMsg");
			exception.message = errMsg;
			throw exception;
		}

		String data = object.getString("data");
		JSONObject obj = JSONObject.parseObject(data);
		String list = obj.getString("channelList");
		String moreList = obj.getString("moreChannelList");
		moreChannelList = JSON.parseArray(moreList, ChannelClassifydata.class);
		List<SearchCategory> ret = JSON.parseArray(list, SearchCategory.class);
		// Caches only the data object string, under the key "tagchannel" (the action with its
		// slash removed), which both static loaders also use.
		CacheManager.saveCache(JianjianApplication.getInstance(), "tag/channel".replace("/",""), data);
		return ret;
	}
	@Override
	protected ArrayList<SearchCategory> parseNetTaskResponse(org.json.JSONObject jsonObject) throws JSONException
	{
		return null;
	}
	
	
	/**
	 * Returns null when the cache is empty or unreadable, because every exception is swallowed.
	 */
	public static List<SearchCategory> getLocalParseNetTaskResponse(){
		List<SearchCategory> ret = null;
		try {
			String data = (String)CacheManager.loadCache(JianjianApplication.getInstance(), "tag/channel".replace("/",""), true);
			JSONObject obj = JSONObject.parseObject(data);
			String list = obj.getString("channelList");
			ret = JSON.parseArray(list, SearchCategory.class);
		} catch (Exception e) {
		}
		return ret;
	}
	
	/**
	 * Reads the moreChannelList half of the same cached object, with the same null-on-failure
	 * rule.
	 */
	public static List<ChannelClassifydata> getLocalMoreChannelParseNetTaskResponse(){
		List<ChannelClassifydata> ret = null;
		try {
			String data = (String)CacheManager.loadCache(JianjianApplication.getInstance(), "tag/channel".replace("/",""), true);
			JSONObject obj = JSONObject.parseObject(data);
			String list = obj.getString("moreChannelList");
			ret = JSON.parseArray(list, ChannelClassifydata.class);
		} catch (Exception e) {
		}
		return ret;
	}
	
}
