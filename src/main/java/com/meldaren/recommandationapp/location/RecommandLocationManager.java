/*
 * Wraps a Baidu LocationClient to get a high-accuracy fix in gcj02 coordinates with address. It
 * posts the fix's latitude and longitude with the session token through FusionBus, then stops. The
 * constructor registers the listener and sets the options, and startLocation begins updates. The
 * listener calls stopLocation after it sends, and stopLocation nulls the client. So startLocation
 * must run before stopLocation, and a new instance is needed for a later fix.
 */
package com.meldaren.recommandationapp.location;

import android.content.Context;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.meldaren.recommandationapp.controller.FusionBus;
import com.meldaren.recommandationapp.controller.FusionMessage;
import com.meldaren.recommandationapp.controller.JianjianFusionCallBack;
import com.meldaren.recommandationapp.http.impl.NetTaskMessage;
import com.meldaren.recommandationapp.persistent.AppPrefs;
import com.meldaren.recommandationapp.service.location.UpdateLoacionMessage;

public class RecommandLocationManager {
	private Context context;
	public LocationClient mLocationClient;
	public MyLocationListener mMyLocationListener;
	public LocationUpdateCallback locationCallback;

	public RecommandLocationManager(Context context) {
		this.context = context;
		initLocation();
	}
	public void setCallback(LocationUpdateCallback callback) {
		locationCallback=callback;
	}
	private void initLocation() {
		mLocationClient = new LocationClient(context);
		mMyLocationListener = new MyLocationListener();
		mLocationClient.registerLocationListener(mMyLocationListener);
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
		option.setCoorType("gcj02"); // 设置坐标类型
		option.setIsNeedAddress(true);
		mLocationClient.setLocOption(option);
	}
	public void stopLocation(){
		try {
			mLocationClient.unRegisterLocationListener(mMyLocationListener);	
			mLocationClient.stop();
			mLocationClient=null;	
		} catch (Exception e) {
		}finally{
			// Repeating the null here drops the client even when unregistering or stopping throws,
			// since the catch swallows that exception.
			mLocationClient=null;			
		}		
	}
	public void startLocation(){
		mLocationClient.start();
	}
	/**
	 * 描述:接收地理位置变换的监听
	 */
	public class MyLocationListener implements BDLocationListener {

		@Override
		public void onReceiveLocation(final BDLocation location) {
			
			// Only network-based fixes with a known city are posted; GPS fixes and fixes without a
			// city are ignored and location keeps running.
			if (location.getLocType() != BDLocation.TypeNetWorkLocation ||location.getCity()==null)
				return;
			UpdateLoacionMessage loacionMessage = new UpdateLoacionMessage(NetTaskMessage.HTTP_TYPE.HTTP_TYPE_POST);
			loacionMessage.setParam("token", AppPrefs.getInstance(context).getSessionId());
			loacionMessage.setParam("lat", location.getLatitude());
			loacionMessage.setParam("lon", location.getLongitude());
			loacionMessage.setFusionCallBack(new JianjianFusionCallBack(context, true){

				@Override
				public void onFinish(FusionMessage message) {
					super.onFinish(message);
					// The field is read when the reply finishes, not when the request is sent, so
					// a callback set in between is still called with this fix.
					if(locationCallback!=null){
						locationCallback.updataCallback(location);
					}
				}});
			FusionBus.getInstance(context).sendMessage(loacionMessage);
			// Stopping right after sending does not cancel the reply handling; onFinish above
			// still runs through the FusionBus callback.
			stopLocation();
		}
	}
}
