/*
 * Shows a full-screen splash, stores the device ID in preferences and starts the config fetch.
 * After 1500 ms it opens either the guide or the main screen, then finishes. Whether the guide
 * shows depends on its shown-flag and version, read from both the app-scoped and the global
 * preference stores. onDestroy drops the pending switch so a splash closed early launches nothing,
 * and onResume identifies the current user to analytics.
 */
package com.meldaren.recommandationapp.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.view.Window;
import android.view.WindowManager;

import com.bralenex.R;
import com.meldaren.recommandationapp.app.UserAccountInfo;
import com.meldaren.recommandationapp.config.ConfigManager;
import com.meldaren.recommandationapp.persistent.AppPrefs;
import com.zhuge.analysis.stat.ZhugeSDK;

import org.json.JSONObject;

public class SplashActivity extends BaseActivity {

	private Handler mHandler  = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, which comes next.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.layout_splash);
		int flag = WindowManager.LayoutParams.FLAG_FULLSCREEN;
		Window myWindow = this.getWindow();
		myWindow.setFlags(flag, flag);

		TelephonyManager tm = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
		AppPrefs.getInstance(SplashActivity.this).setIMEI(tm.getDeviceId());

		ConfigManager.getInstance(JianjianApplication.getInstance()).fetchConfig();

		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// 对于已经显示过导航页的不再显示
				boolean showGuideActivityVersion_old = AppPrefs.getInstance(JianjianApplication.getInstance()).get("GuideActivityHaveShow",false);
				int showGuideActivityVersionNum_old = AppPrefs.getInstance(JianjianApplication.getInstance()).get("GuideActivityHaveShowVersion",-1);

				boolean showGuideActivityVersion_new = AppPrefs.getGlobalInstance().getBoolean("GuideActivityHaveShow",false);
				int showGuideActivityVersionNum_new = AppPrefs.getGlobalInstance().getInt("GuideActivityHaveShowVersion",-1);


				//两个标记都为False 或 两个版本号都低于当前导航页版本  就显示一次导航页
				if((!showGuideActivityVersion_new && !showGuideActivityVersion_old) ||
						(showGuideActivityVersionNum_old < GuideActivity.GUIDE_ACTIVITY_VERSION && showGuideActivityVersionNum_new < GuideActivity.GUIDE_ACTIVITY_VERSION)){
					Intent intent = new Intent();
					intent.setClass(SplashActivity.this,GuideActivity.class);
					startActivity(intent);
				}else{
					Intent intent = new Intent();
					intent.setClass(SplashActivity.this,MainFragmentsActivity.class);
					startActivity(intent);
				}
				// Finishing removes the splash from the back stack, so Back from the next screen
				// does not return here.
				finish();
			}
		},1500);

	}

	@Override
	protected void onResume() {
		super.onResume();

		try {
			JSONObject object = new JSONObject();
			// Gender code 2 maps to one label and any other value, including unset, maps to the
			// other; any exception is swallowed so onResume completes.
			object.put("gender", UserAccountInfo.getInstance().getGender() == 2 ? "女" : "男");
			ZhugeSDK.getInstance().identify(JianjianApplication.getInstance(), "mt_" + UserAccountInfo.getInstance().getId(), object);
		} catch (Exception e) {

        }
	}

	@Override
	protected void onDestroy() {
		// Removing all callbacks discards the delayed runnable, so a splash destroyed within the
		// 1500 ms starts no other activity.
		mHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	private void register() {
		Intent intent = new Intent();
		intent.setClass(SplashActivity.this,LoginActivity.class);
		intent.putExtra("isLogin", false);
		startActivity(intent);
		finish();
	}

	private void login() {
		
		Intent intent = new Intent();
		intent.setClass(SplashActivity.this,LoginActivity.class);
		intent.putExtra("isLogin",true);
		startActivity(intent);
		finish();
	}
}
