package com.meldaren.recommandationapp.location;

import com.baidu.location.BDLocation;

/**
 * 描述:位置更新处理借口
 */
public interface LocationUpdateCallback {
	/**
	 * 
	 * @param location 新的地理位置信息
	 *  更新位置完成后回调
	 */
	void updataCallback(BDLocation location);

}
