/*
 * Opens a red packet through redpack/open with the session token and returns the packet details
 * from data.redPack as a RedPackDetailInfo. The reply's errCode is checked first. A code such as
 * "2001" becomes a thrown JianjianJSONException with error 2001 and the errMsg text, and only a
 * success reply reaches the parse.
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
 *  红包的领取详情 接口消息类
 */
public class RedPackageDetailMessage extends JsonNetTaskMessage<RedPackDetailInfo> {

	public RedPackageDetailMessage(NetTaskMessage.HTTP_TYPE type) {
		super(type);
		setRequestAction("redpack/open");
		setParam("token", UserAccountInfo.getInstance().getSession());
	}
	
	@Override
	public RedPackDetailInfo parseNetTaskResponse(String businessData)
	        throws JianjianJSONException {
	    JSONObject obj = JSONObject.parseObject(businessData);
        String errCode = obj.getString("errCode");
        if (!TextUtils.isEmpty(errCode) && !TextUtils.equals(errCode, "0")) {
            JianjianJSONException ex = new JianjianJSONException();
            ex.error = Integer.parseInt(errCode);
            ex.message = obj.getString("errMsg");
            throw ex;
        } 
        // redPack is extracted as a JSON string and parsed again so that fastjson can bind it to
        // the model class.
        String redpackInfo = obj.getJSONObject("data").getString("redPack");
        RedPackDetailInfo info = JSON.parseObject(redpackInfo, RedPackDetailInfo.class);
        return info;
	}
	
	@Override
	protected RedPackDetailInfo parseNetTaskResponse(org.json.JSONObject jsonObject)
	        throws JSONException {
	    return null;
	}

}
