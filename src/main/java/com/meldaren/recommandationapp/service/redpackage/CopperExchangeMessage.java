/*
 * Requests the integral/getRedPackLevel list with the session token and converts
 * data.integralExchangeList into a list of CopperExchangeTypeData. An error reply, meaning a
 * nonempty errCode other than "0", is thrown as a JianjianJSONException with the server code and
 * message. Callers therefore receive either the list or an exception.
 */
package com.meldaren.recommandationapp.service.redpackage;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.meldaren.recommandationapp.app.UserAccountInfo;
import com.meldaren.recommandationapp.http.impl.JsonNetTaskMessage;
import com.meldaren.recommandationapp.http.impl.JianjianJSONException;
import com.meldaren.recommandationapp.http.impl.NetTaskMessage;
import com.meldaren.recommandationapp.model.CopperExchangeTypeData;

import java.util.ArrayList;

import org.json.JSONException;

/**
 *  领取红包等级信息消息体
 */
public class CopperExchangeMessage extends JsonNetTaskMessage<ArrayList<CopperExchangeTypeData>> {

	public CopperExchangeMessage(NetTaskMessage.HTTP_TYPE type) {
		super(type);
		setRequestAction("integral/getRedPackLevel");
		setParam("token", UserAccountInfo.getInstance().getSession());
	}
	
	@Override
	public ArrayList<CopperExchangeTypeData> parseNetTaskResponse(String businessData)
	        throws JianjianJSONException {
	    JSONObject obj = JSONObject.parseObject(businessData);
        String errCode = obj.getString("errCode");
        if (!TextUtils.isEmpty(errCode) && !TextUtils.equals(errCode, "0")) {
            JianjianJSONException ex = new JianjianJSONException();
            ex.error = Integer.parseInt(errCode);
            ex.message = obj.getString("errMsg");
            throw ex;
        } 
        // The list is taken as the string form of data.integralExchangeList and parsed a second
        // time into typed elements. The cast to ArrayList relies on JSON.parseArray returning that
        // list type.
        String redpackInfo = obj.getJSONObject("data").getString("integralExchangeList");
        ArrayList<CopperExchangeTypeData> desData = (ArrayList<CopperExchangeTypeData>) JSON.parseArray(redpackInfo, CopperExchangeTypeData.class);
        return desData;
	}
	
	/**
	 * Returns null whatever it receives; this class produces results only through the String
	 * overload.
	 */
	@Override
	protected ArrayList<CopperExchangeTypeData> parseNetTaskResponse(org.json.JSONObject jsonObject)
	        throws JSONException {
	    return null;
	}
}
