/*
 * Holds a user's copper-coin account: WeChat binding state and nickname, the exchangeable count
 * and amount, and a nested record of sent, received and total integrals.
 */
package com.meldaren.recommandationapp.model;

import java.io.Serializable;

/**
 * 描述:蜜兔铜板数据
 */
public class MituCopperData  implements Serializable {
	public boolean isWeiXinBinded;//是否绑定微信(true为已绑定;false为未绑定)  
	public int integralAmount;//铜板可兑换次数  
	public float moneyAmount;//铜板可兑换金额  
	public String weiXinNickName;//微信绑定对应的昵称  
	public CopperBudgetData intergralTotal;
	public class CopperBudgetData  implements Serializable {
		public int sendRecord;
		public int receiveRecord;
		public int intergralAllRecord;
	}
	

}
