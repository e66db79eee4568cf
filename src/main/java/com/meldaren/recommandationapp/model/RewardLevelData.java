/*
 * Holds a reward level's integral amount; levels sort ascending by it, so a level of 50 comes
 * before one of 100.
 */
package com.meldaren.recommandationapp.model;

import java.io.Serializable;

public class RewardLevelData  implements Serializable,Comparable<RewardLevelData>{
	public int integralAmount;
	@Override
	public int compareTo(RewardLevelData another) {
		if(this.integralAmount>another.integralAmount){
			return 1;
		}else if(integralAmount==another.integralAmount){
			return 0;
		}else if(integralAmount<another.integralAmount){
			return -1;
		}
		return 0;
	}

}
