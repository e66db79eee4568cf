/*
 * Sends the account/wxbinding request with the current session token and turns the reply into a
 * RedPackDetailInfo read from data.redPack. A nonzero errCode in the reply is thrown as a
 * JianjianJSONException that carries the server's code and errMsg, so no result is returned in
 * that case.
 */
package com.meldaren.recommandationapp.service.redpackage;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.meldaren.recommandationapp.app.UserAccountInfo;
import com.meldaren.recommandationapp.http.impl.JsonNetTaskMessage;
import com.meldaren.recommandationapp.http.impl.JianjianJSONException;
import com.meldaren.recommandationapp.http.impl.NetTaskMessage;
import com.meldaren.recommandationapp.model.RedPackDetailInfo;

import org.json.JSONException;

/**
 *  绑定微信号到当前账户消息类
 */
public class BindingWxToAccountMessage extends JsonNetTaskMessage {

	/**
	 * The token is read from the session when the message is built, so it carries whichever
	 * session is current at construction, not at send time.
	 */
	public BindingWxToAccountMessage(NetTaskMessage.HTTP_TYPE type) {
		super(type);
		setRequestAction("account/wxbinding");
		setParam("token", UserAccountInfo.getInstance().getSession());
	}
	
	@Override
	public Object parseNetTaskResponse(String businessData)
	        throws JianjianJSONException {
	    JSONObject obj = JSONObject.parseObject(businessData);
        String errCode = obj.getString("errCode");
        // An absent or empty errCode counts as success, just like "0". For example, errCode "1003"
        // throws with error set to 1003.
        if (!TextUtils.isEmpty(errCode) && !TextUtils.equals(errCode, "0")) {
            JianjianJSONException ex = new JianjianJSONException();
            ex.error = Integer.parseInt(errCode);
            ex.message = obj.getString("errMsg");
            throw ex;
        } 
        String redpackInfo = obj.getJSONObject("data").getString("redPack");
        RedPackDetailInfo info = JSON.parseObject(redpackInfo, RedPackDetailInfo.class);
        return info;
	}
	
	@Override
	protected Object parseNetTaskResponse(org.json.JSONObject jsonObject)
	        throws JSONException {
	    return null;
	}
}
