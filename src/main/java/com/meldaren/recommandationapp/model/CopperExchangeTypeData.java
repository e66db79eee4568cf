/*
 * Holds one exchange option: a red-packet amount, the integral cost and a priority; instances sort
 * ascending by priority, so lower values come first.
 */
package com.meldaren.recommandationapp.model;

import java.io.Serializable;

public class CopperExchangeTypeData implements Serializable,Comparable<CopperExchangeTypeData> {
	public float amount;//可兑换的红包存量  
	public long integralAmount;//兑换需要的积分数量  
	public int priority;//优先级  
	
	@Override
	public int compareTo(CopperExchangeTypeData another) {
		if(priority<another.priority){
			return -1;
		}else if(priority==another.priority){
			return 0;
		}else{
			return 1;
		}	
	}

}
