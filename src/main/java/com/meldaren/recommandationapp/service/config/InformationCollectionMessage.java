/*
 * Reports user actions to the pv.gif request action as query or form parameters. The static
 * helpers build a message, fill its parameters and hand it to FusionBus for sending. The GET
 * helpers add fixed model, plat and versionCode values, plus the current user id and gender taken
 * from UserAccountInfo when called. The POST helper sends only the caller's map. Replies are
 * parsed the same way as the config request.
 */
package com.meldaren.recommandationapp.service.config;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.meldaren.recommandationapp.app.UserAccountInfo;
import com.meldaren.recommandationapp.controller.FusionBus;
import com.meldaren.recommandationapp.controller.FusionCallBack;
import com.meldaren.recommandationapp.controller.FusionMessage;
import com.meldaren.recommandationapp.data.ConfigData;
import com.meldaren.recommandationapp.data.WebSearchConfigListData;
import com.meldaren.recommandationapp.http.impl.JsonNetTaskMessage;
import com.meldaren.recommandationapp.http.impl.JianjianJSONException;
import com.meldaren.recommandationapp.http.impl.NetTaskMessage;

import java.util.HashMap;

import org.json.JSONException;

public class InformationCollectionMessage extends JsonNetTaskMessage  {
	
	/**
	 * Action codes sent as act_id. The set runs from 1000 to 1016, with no 1009.
	 */
	public static final int ACT_READ_ENTITY_DETAIL = 1000;
	public static final int ACT_READ_FEED_DETAIL = 1001;
	public static final int ACT_PRAISEED_FEED = 1002;
	public static final int ACT_ADDWISHLIST_FEED = 1003;
	public static final int ACT_REWARD_FEED = 1004;
	public static final int ACT_READ_WHOLE = 1005;
	public static final int ACT_OPERATE = 1006;
	public static final int ACT_ENTITY_SHOPPING = 1007;
	public static final int ACT_ENTITY_PLAYVIDEO = 1008;
	public static final int ACT_DEVICE_INFO = 1010;
	public static final int ACT_CLICK_BANNER = 1011;
	public static final int ACT_CLICK_DYNAMIC_FEED = 1012;
	public static final int ACT_CLICL_DYNAMIC_PROFILE = 1013;
	public static final int ACT_COLUMN_DETAIL = 1014;
	
	public static final int ACT_PROFILE_PHOTOTAB = 1015;
	public static final int ACT_PROFILE_FAVORTAB = 1016;
	
	/**
	 * Position codes. collectionInfo passes its postion argument through unchanged as the position
	 * parameter.
	 */
	public static final int POSTION_FRIEND_TAB = 1;
	public static final int POSTION_CHOICE_TAB = 2;
	public static final int POSTION_PROFILE_TAB = 3;
	
	public InformationCollectionMessage(NetTaskMessage.HTTP_TYPE type) {
		super(type);
		setRequestAction("pv.gif");
	}

	@Override
	public Object parseNetTaskResponse(String content) throws JianjianJSONException {
		JSONObject root = JSONObject.parseObject(content);
		
		String errCode = root.getString("errCode");
		if (!TextUtils.isEmpty(errCode) && !TextUtils.equals(errCode, "0")) {
			JianjianJSONException jex = new JianjianJSONException();
			jex.error = Integer.parseInt(errCode);
			jex.message = root.getString("errMsg");
			throw jex;
		}
		
		// get data
		String data = root.getString("data");
		
		org.json.JSONObject jo = null;
		try {
			jo = new org.json.JSONObject(data);
		} catch (Exception e) {
		}
		
		String spiderMap = null;
		
		try {
			spiderMap = jo.getString("spiderMap").replace("\\", "");
		} catch (Exception e) {
		}

		ConfigData cData = JSON.parseObject(data, ConfigData.class);
		
		if (spiderMap != null) {
			WebSearchConfigListData spiderData = JSON.parseObject(spiderMap, WebSearchConfigListData.class);
			cData.listData = spiderData;
		}
		return cData;
	}

	@Override
	protected Object parseNetTaskResponse(org.json.JSONObject jsonObject) throws JSONException {
		return null;
	}
	
	/**
	 * The log host is served by the same configured server as the API (NetTaskMessage base URL).
	 */
	@Override
	public String getBaseUrl() {
		return super.getBaseUrl();
	}
	
	
	/**
	 * GET with no callback, so the outcome is not observed here. The caller's ids go out as given,
	 * with cata_id under the name cateCode. User id and gender are read from the UserAccountInfo
	 * singleton at call time, so they reflect whoever is signed in then.
	 */
	public static void collectionInfo(Context mContext, int act_id, long entity_id,long feed_id, long cata_id, int postion, long tag_id){
		InformationCollectionMessage msg = new InformationCollectionMessage(NetTaskMessage.HTTP_TYPE.HTTP_TYPE_GET);
		msg.setParam("model", 1);
		msg.setParam("plat", 1);
		msg.setParam("act_id", act_id);
		msg.setParam("user_id",  UserAccountInfo.getInstance().getId());
		msg.setParam("entity_id",  entity_id);
		msg.setParam("feed_id",  feed_id);
		msg.setParam("cateCode",  cata_id);//分类id
		msg.setParam("position",  postion);
		msg.setParam("tag_id",  tag_id);
		msg.setParam("sex",  UserAccountInfo.getInstance().getGender());
		msg.setParam("versionCode",  2);
		FusionBus.getInstance(mContext).sendMessage(msg);
	}
	
	/**
	 * Sends the same parameters as the overload above, plus channelId.
	 */
	public static void collectionInfo(Context mContext, int act_id, long entity_id,long feed_id, long cata_id, int postion, long tag_id,String channelId){
		InformationCollectionMessage msg = new InformationCollectionMessage(NetTaskMessage.HTTP_TYPE.HTTP_TYPE_GET);
		msg.setParam("model", 1);
		msg.setParam("plat", 1);
		msg.setParam("act_id", act_id);
		msg.setParam("user_id",  UserAccountInfo.getInstance().getId());
		msg.setParam("entity_id",  entity_id);
		msg.setParam("feed_id",  feed_id);
		msg.setParam("cateCode",  cata_id);//分类id
		msg.setParam("position",  postion);
		msg.setParam("tag_id",  tag_id);
		msg.setParam("sex",  UserAccountInfo.getInstance().getGender());
		msg.setParam("channelId",  channelId);
		msg.setParam("versionCode",  2);
		FusionBus.getInstance(mContext).sendMessage(msg);
	}
	
	/**
	 * POST variant where the caller's map supplies every parameter. No model, plat, user, gender
	 * or versionCode values are added.
	 */
	public static void collectionInfoWithPost(Context mContext, HashMap<String, Object> hashMap){
		InformationCollectionMessage msg = new InformationCollectionMessage(NetTaskMessage.HTTP_TYPE.HTTP_TYPE_POST);
		msg.setParams(hashMap);
		// The callback only logs whether sending finished or failed. Nothing is returned to the
		// caller.
		msg.setFusionCallBack(new FusionCallBack() {

			@Override
			public void onFinish(FusionMessage message) {
				super.onFinish(message);
				Log.d("InformationCollection", "onFinish");
			}

			@Override
			public void onFailed(FusionMessage message) {
				super.onFailed(message);
				Log.d("InformationCollection", "onFailed");
			}
		});
		FusionBus.getInstance(mContext).sendMessage(msg);
	}
}
