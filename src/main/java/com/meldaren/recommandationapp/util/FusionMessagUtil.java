/*
 * Sends a like or unlike request for a recommendation through FusionBus and reports the outcome to
 * a FusionCallback; a server error or a transport failure also shows a long toast.
 */
package com.meldaren.recommandationapp.util;

import android.content.Context;
import android.widget.TextView;
import android.widget.Toast;

import com.meldaren.recommandationapp.app.UserAccountInfo;
import com.meldaren.recommandationapp.controller.FusionBus;
import com.meldaren.recommandationapp.controller.FusionCallBack;
import com.meldaren.recommandationapp.controller.FusionMessage;
import com.meldaren.recommandationapp.controller.FusionMessageResult;
import com.meldaren.recommandationapp.http.impl.NetTaskMessage;
import com.meldaren.recommandationapp.persistent.AppPrefs;
import com.meldaren.recommandationapp.service.homepage.LikeRecommendationMessage;

public class FusionMessagUtil {
	public static void sendLikeRecMessage(final Context context,long recId,int praiseCount,
			final boolean like,final TextView tvPraise,final FusionCallback callback){
		// A logged-out user is sent to login, and the callback is not called.
		if(!UserAccountInfo.isLogin()){
			Utils.startLoginActivity(context);
			return;
		}
		
	
		LikeRecommendationMessage message=null;
		// Unlike uses the two-argument constructor with false; both requests are POST.
		if(like){
			message=new LikeRecommendationMessage(NetTaskMessage.HTTP_TYPE.HTTP_TYPE_POST);
		} else{
			message=new LikeRecommendationMessage(NetTaskMessage.HTTP_TYPE.HTTP_TYPE_POST,false);
		}
		message.setParam("recommendId", String.valueOf(recId));
		// The session token and the IMEI from AppPrefs identify the user and the device.
		message.setParam("token", AppPrefs.getInstance(context).getSessionId());
		
		if(like){
			// Only likes carry level 1.
			message.addParams("level", String.valueOf(1));
		}
		message.addHeader("imei", AppPrefs.getInstance(context).getIMEI());
		
		message.setFusionCallBack(new FusionCallBack() {
			@Override
			public void onFinish(FusionMessage msg) {
				super.onFinish(msg);
				FusionMessageResult ret = (FusionMessageResult)msg.getResponseData();
				// Error code 0 counts as success for both like and unlike; any other code toasts
				// the server message first.
				if(ret.errCode == 0 && like ){
					callback.onSuccessful();
				} else if(ret.errCode == 0 && !like){
					callback.onSuccessful();
				} else {
					Toast.makeText(context, ret.errMsg, Toast.LENGTH_LONG).show();
					callback.onFailure();
				}
			}
			@Override
			public void onFailed(FusionMessage msg) {
				super.onFailed(msg);
				// A failed send toasts the transport error before reporting failure.
				Toast.makeText(context, msg.getErrorMsg(), Toast.LENGTH_LONG).show();
				callback.onFailure();
			}
		});
		FusionBus.getInstance(context).sendMessage(message);
	}
	
	public interface FusionCallback {
		void onSuccessful();
		void onFailure();
	}
}
