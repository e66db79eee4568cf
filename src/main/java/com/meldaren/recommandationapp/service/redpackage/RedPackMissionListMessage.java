/*
 * Loads the red packet task list from redpack/tasklist and maps the whole data object onto one
 * RedpackMissionData. Like the other messages in this package, it sends the session token and
 * treats an empty or "0" errCode as success. Any other errCode is thrown as a
 * JianjianJSONException with errCode and errMsg.
 */
package com.meldaren.recommandationapp.service.redpackage;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.meldaren.recommandationapp.app.UserAccountInfo;
import com.meldaren.recommandationapp.http.impl.JsonNetTaskMessage;
import com.meldaren.recommandationapp.http.impl.JianjianJSONException;
import com.meldaren.recommandationapp.http.impl.NetTaskMessage;
import com.meldaren.recommandationapp.model.RedpackMissionData;

import org.json.JSONException;

/**
 *  任务列表详情 请求类
 */
public class RedPackMissionListMessage extends JsonNetTaskMessage<RedpackMissionData> {

	public RedPackMissionListMessage(NetTaskMessage.HTTP_TYPE type) {
		super(type);
		setRequestAction("redpack/tasklist");
		setParam("token", UserAccountInfo.getInstance().getSession());
	}

	@Override
	public RedpackMissionData parseNetTaskResponse(String businessData)
	        throws JianjianJSONException {
		JSONObject obj = JSONObject.parseObject(businessData);
        String errCode = obj.getString("errCode");
        if (!TextUtils.isEmpty(errCode) && !TextUtils.equals(errCode, "0")) {
            JianjianJSONException ex = new JianjianJSONException();
            ex.error = Integer.parseInt(errCode);
            ex.message = obj.getString("errMsg");
            throw ex;
        } 
        
        // Unlike the red packet messages, no nested key is picked here. The data object itself is
        // reread as a string and parsed into the model, so the field names in data map directly
        // onto RedpackMissionData.
        String data = obj.getString("data");
        RedpackMissionData taskData = JSON.parseObject(data, RedpackMissionData.class);
        return taskData;
	}

	@Override
	protected RedpackMissionData parseNetTaskResponse(org.json.JSONObject jsonObject)
	        throws JSONException {
	    return null;
	}
}
