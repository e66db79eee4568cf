/*
 * Holds a red-packet list with its money total, counts, WeChat binding details and withdraw count.
 */
package com.meldaren.recommandationapp.model;

import java.io.Serializable;
import java.util.ArrayList;

public class RedPackListInfo implements Serializable{
	public float moneyAmount;	 
	public ArrayList<RedPackDetailInfo> list;
	public int redPackCount;
	public int unfinishTaskCount;
	public boolean isWeiXinBinded;
	public String weiXinNickName;
	public int withdrawCount;
}
