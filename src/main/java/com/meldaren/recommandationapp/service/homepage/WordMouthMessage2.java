/*
 * Fetches the recommended feed from top/recommed with versionCode 2 and caches it per tag. After
 * the same errCode check used by other messages, it returns data.feeds as ChoiceItem objects. It
 * keeps stamp, opStamp and the operation cards in fields that the getters expose after parsing.
 * The static loaders rebuild the feeds or the cards from the cached data for a given tagId.
 */
package com.meldaren.recommandationapp.service.homepage;

import android.app.Activity;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.meldaren.recommandationapp.cache.CacheManager;
import com.meldaren.recommandationapp.http.impl.JsonNetTaskMessage;
import com.meldaren.recommandationapp.http.impl.JianjianJSONException;
import com.meldaren.recommandationapp.http.impl.NetTaskMessage;
import com.meldaren.recommandationapp.mvp.choice.model.ChoiceItem;
import com.meldaren.recommandationapp.mvp.choice.model.ChoiceOperationItem;
import com.meldaren.recommandationapp.ui.JianjianApplication;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class WordMouthMessage2 extends JsonNetTaskMessage<List<ChoiceItem>> {
	
	private String stamp;
	private String opStamp;
	/**
	 * Set on each parse and may be null when the reply has no operationCardList.
	 */
	private ArrayList<ChoiceOperationItem> operationCardList;
	
	public WordMouthMessage2(NetTaskMessage.HTTP_TYPE httpType) {
		super(httpType);
		setRequestAction("top/recommed");
		setParam("versionCode", 2);
	}

	@Override
	public List<ChoiceItem> parseNetTaskResponse(final String content) throws JianjianJSONException {
		JSONObject object = JSONObject.parseObject(content);
		String status = object.getString("errCode");
		// An absent or "0" errCode passes. Any other numeric code is thrown as
		// JianjianJSONException with errMsg.
		if (!TextUtils.isEmpty(status) && !TextUtils.equals(status, "0")) {
			JianjianJSONException exception = new JianjianJSONException();
			exception.error = Integer.parseInt(status);
			String errMsg = object.getString("errMsg");
			exception.message = errMsg;
			throw exception;
		}

		String data = object.getString("data");
		JSONObject obj = JSONObject.parseObject(data);
		String list = obj.getString("feeds");
		// Both stamps are taken from the reply's data object and stay null until a reply is
		// parsed.
		stamp = obj.getString("stamp");
		opStamp = obj.getString("opStamp");
		operationCardList =(ArrayList<ChoiceOperationItem>) JSON.parseArray(obj.getString("operationCardList"), ChoiceOperationItem.class);
		List<ChoiceItem> ret = JSON.parseArray(list, ChoiceItem.class);
		int choiceItemSize =0;
		int operatorItemSize=0;
		
		if(ret!=null){
			choiceItemSize = ret.size();
		}
		if(operationCardList!=null){
			operatorItemSize = operationCardList.size();
		}
		
		// Saves only when feeds and cards together are non-empty. For example, 0 feeds and 0 cards
		// skip the save and keep the earlier cache, while 0 feeds and 2 cards save. The key is
		// "toprecommed" followed by this message's tagId parameter.
		if(choiceItemSize+operatorItemSize>0)
			CacheManager.saveCache(JianjianApplication.getInstance(), "top/recommed".replace("/","")+getParam("tagId"), data);
		return ret;
	}

	@Override
	protected ArrayList<ChoiceItem> parseNetTaskResponse(org.json.JSONObject jsonObject) throws JSONException {
		return null;
	}
	
	public String getStamp()
	{
		return stamp;
	}
	public String getOpStamp()
	{
		return opStamp;
	}
	
	
	/**
	 * tagId must match the tagId parameter of the request that filled the cache, or the key will
	 * not match. Any failure returns null.
	 */
	public static List<ChoiceItem> getLocalParseNetTaskResponseFeedList(Activity mContext,String tagId){
		List<ChoiceItem> ret = null;
		try {
			String data = (String)CacheManager.loadCache(mContext, "top/recommed".replace("/","")+tagId, true);
			JSONObject obj = JSONObject.parseObject(data);
			String list = obj.getString("feeds");
			ret = JSON.parseArray(list, ChoiceItem.class);
		} catch (Exception e) {
		}
		return ret;
	}
	
	/**
	 * Reads the operation cards from the same per-tag cache entry and returns null on any failure.
	 */
	public static List<ChoiceOperationItem> getLocalParseNetTaskResponseOperatorList(Activity mContext,String tagId){
		ArrayList<ChoiceOperationItem> list = null;
		try {
			String data = (String)CacheManager.loadCache(mContext, "top/recommed".replace("/","")+tagId, true);
			JSONObject obj = JSONObject.parseObject(data);
			list = (ArrayList<ChoiceOperationItem>) JSON.parseArray(obj.getString("operationCardList"), ChoiceOperationItem.class);
		} catch (Exception e) {
		}
		return list;
	}
	
	/**
	 * Returns the cards from the last parsed reply, or null before any parse.
	 */
	public ArrayList<ChoiceOperationItem>getOperationCardList(){
		return operationCardList;
	}
}
