/*
 * Marks red packets as read by calling redpack/setread with the session token. The reply carries
 * no payload of interest, so success yields null. Only the errCode check matters: a nonempty code
 * other than "0" becomes a JianjianJSONException.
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
 *  将红包已读设置消息
 */
public class RedPackageSetRedMessage extends JsonNetTaskMessage {

	public RedPackageSetRedMessage(NetTaskMessage.HTTP_TYPE type) {
		super(type);
		setRequestAction("redpack/setread");
		setParam("token", UserAccountInfo.getInstance().getSession());
	}
	
	@Override
	public Object parseNetTaskResponse(String businessData)
	throws JianjianJSONException {
    JSONObject obj = JSONObject.parseObject(businessData);
    String errCode = obj.getString("errCode");
    if (!TextUtils.isEmpty(errCode) && !TextUtils.equals(errCode, "0")) {
        JianjianJSONException ex = new JianjianJSONException();
        ex.error = Integer.parseInt(errCode);
        ex.message = obj.getString("errMsg");
        throw ex;
    } 
    // Null is the success result. A caller tells success from failure by whether the exception was
    // thrown, not by the return value.
    return null;
}

@Override
protected Object parseNetTaskResponse(org.json.JSONObject jsonObject)
        throws JSONException {
    return null;
}
}
