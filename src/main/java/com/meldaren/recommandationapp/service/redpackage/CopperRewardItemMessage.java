/*
 * Fetches the copper reward levels through integral/getRewardLevel and returns them as
 * RewardLevelData items taken from data.RewardLevelList. The same reply's data.integralAmount is
 * also stored in mTotalCopper. A caller therefore reads the list from the parse result and then
 * reads the balance from getmTotalCopper on the same message.
 */
package com.meldaren.recommandationapp.service.redpackage;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.meldaren.recommandationapp.app.UserAccountInfo;
import com.meldaren.recommandationapp.http.impl.JsonNetTaskMessage;
import com.meldaren.recommandationapp.http.impl.JianjianJSONException;
import com.meldaren.recommandationapp.http.impl.NetTaskMessage;
import com.meldaren.recommandationapp.model.RewardLevelData;

import java.util.ArrayList;

import org.json.JSONException;

/**
 *  铜钱奖励项目消息类
 */
public class CopperRewardItemMessage extends JsonNetTaskMessage<ArrayList<RewardLevelData>> {
    
    /**
     * Holds 0 until a successful parse fills it. An error reply leaves the previous value
     * unchanged, because the exception is thrown before the assignment.
     */
    private int mTotalCopper ;

	public CopperRewardItemMessage(NetTaskMessage.HTTP_TYPE type) {
		super(type);
		setRequestAction("integral/getRewardLevel");
		setParam("token", UserAccountInfo.getInstance().getSession());
	}
	
	@Override
	public ArrayList<RewardLevelData> parseNetTaskResponse(String businessData)
	        throws JianjianJSONException {
	    JSONObject obj = JSONObject.parseObject(businessData);
        String errCode = obj.getString("errCode");
        if (!TextUtils.isEmpty(errCode) && !TextUtils.equals(errCode, "0")) {
            JianjianJSONException ex = new JianjianJSONException();
            ex.error = Integer.parseInt(errCode);
            ex.message = obj.getString("errMsg");
            throw ex;
        } 
        String redpackInfo = obj.getJSONObject("data").getString("RewardLevelList");
        ArrayList<RewardLevelData> desData = (ArrayList<RewardLevelData>) JSON.parseArray(redpackInfo, RewardLevelData.class);
        // getIntValue yields 0 when integralAmount is missing, so a reply without it reads as a
        // zero balance.
        mTotalCopper = obj.getJSONObject("data").getIntValue("integralAmount");
        return desData;
	}
	
	@Override
	protected ArrayList<RewardLevelData> parseNetTaskResponse(org.json.JSONObject jsonObject)
	        throws JSONException {
	    return null;
	}

	public int getmTotalCopper() {
        return mTotalCopper;
    }
}
