/*
 * Asks user/inviteurl for the current user's invite link and returns data.url as a string. On
 * success the link is also written to the shared UserAccountInfo singleton, so other code can read
 * it later without repeating the request. An error errCode throws before that write happens.
 */
package com.meldaren.recommandationapp.service.redpackage;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.meldaren.recommandationapp.app.UserAccountInfo;
import com.meldaren.recommandationapp.http.impl.JsonNetTaskMessage;
import com.meldaren.recommandationapp.http.impl.JianjianJSONException;
import com.meldaren.recommandationapp.http.impl.NetTaskMessage;

import org.json.JSONException;

/**
 *  获取共享链接 消息体
 */
public class GetShareURIMessage extends JsonNetTaskMessage<String> {

	public GetShareURIMessage(NetTaskMessage.HTTP_TYPE type) {
		super(type);
		setRequestAction("user/inviteurl");
		setParam("token", UserAccountInfo.getInstance().getSession());
	}
	
	@Override
	public String parseNetTaskResponse(String businessData)
	        throws JianjianJSONException {
	    JSONObject obj = JSONObject.parseObject(businessData);
        String errCode = obj.getString("errCode");
        if (!TextUtils.isEmpty(errCode) && !TextUtils.equals(errCode, "0")) {
            JianjianJSONException ex = new JianjianJSONException();
            ex.error = Integer.parseInt(errCode);
            ex.message = obj.getString("errMsg");
            throw ex;
        } 
        String shareURl = obj.getJSONObject("data").getString("url");
        // The link is stored even when the reply's url is absent (null), which overwrites any
        // earlier value.
        UserAccountInfo.getInstance().shareUri = shareURl;
        return shareURl;
	}
	
	@Override
	protected String parseNetTaskResponse(org.json.JSONObject jsonObject)
	        throws JSONException {
	    return null;
	}
	
}
