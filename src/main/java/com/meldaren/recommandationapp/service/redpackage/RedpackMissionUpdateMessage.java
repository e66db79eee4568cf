/*
 * Reports a finished red packet task to redpack/finishtask. The static updataRedpackMisssion
 * helper builds a GET message, adds the task type, attaches the caller's callback and hands the
 * message to the FusionBus singleton. The reply is only checked for an error errCode and yields
 * null on success.
 */
package com.meldaren.recommandationapp.service.redpackage;

import android.os.Bundle;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.meldaren.recommandationapp.app.UserAccountInfo;
import com.meldaren.recommandationapp.controller.FusionBus;
import com.meldaren.recommandationapp.controller.FusionCallBack;
import com.meldaren.recommandationapp.http.impl.JsonNetTaskMessage;
import com.meldaren.recommandationapp.http.impl.JianjianJSONException;
import com.meldaren.recommandationapp.http.impl.NetTaskMessage;
import com.meldaren.recommandationapp.model.RedPackDetailInfo;
import com.meldaren.recommandationapp.ui.JianjianApplication;

import org.json.JSONException;

/**
 *  红包任务完成 消息体
 */
public class RedpackMissionUpdateMessage extends JsonNetTaskMessage {

	public RedpackMissionUpdateMessage(NetTaskMessage.HTTP_TYPE type) {
		super(type);
		setRequestAction("redpack/finishtask");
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
        // Success gives null, so callbacks learn the outcome from whether an exception was raised.
        return null;
	}
	
	@Override
	protected RedPackDetailInfo parseNetTaskResponse(org.json.JSONObject jsonObject)
	        throws JSONException {
	    return null;
	}
	
	/**
	 * The callback is attached before sendMessage so it is in place when the reply arrives.
	 * taskType is added next to the token already set in the constructor, and that token is the
	 * session current at the moment this helper runs.
	 */
	public static void updataRedpackMisssion(int task_type, Bundle b, FusionCallBack callback) {
        RedpackMissionUpdateMessage msg = new RedpackMissionUpdateMessage(NetTaskMessage.HTTP_TYPE.HTTP_TYPE_GET);
        msg.setParam("taskType", task_type);
        msg.setFusionCallBack(callback);
        FusionBus.getInstance(JianjianApplication.getInstance()).sendMessage(msg);
    }
}
