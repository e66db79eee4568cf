/*
 * Receives WeChat SDK results as an IWXAPIEventHandler. onCreate and onNewIntent pass the
 * launching intent to the SDK, which calls back onResp. onResp branches on the error code and the
 * response type. A successful share reports a mission update. Any other successful response goes
 * to handleIntent, which sends either a login request or an account-binding request through
 * FusionBus. The callbacks for those requests update the UserAccountInfo singleton, send a
 * broadcast or open WXBindActivity, then finish the activity.
 */
package com.bralenex.wxapi;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Window;
import android.widget.Toast;

import com.bralenex.R;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.meldaren.recommandationapp.app.UserAccountInfo;
import com.meldaren.recommandationapp.config.ConfigManager;
import com.meldaren.recommandationapp.controller.FusionBus;
import com.meldaren.recommandationapp.controller.FusionCallBack;
import com.meldaren.recommandationapp.controller.FusionMessage;
import com.meldaren.recommandationapp.controller.JianjianFusionCallBack;
import com.meldaren.recommandationapp.data.WXLoginResult;
import com.meldaren.recommandationapp.http.impl.NetTaskMessage;
import com.meldaren.recommandationapp.service.login.WXLoginMessage;
import com.meldaren.recommandationapp.service.redpackage.BindingWxToAccountMessage;
import com.meldaren.recommandationapp.service.redpackage.RedpackMissionUpdateMessage;
import com.meldaren.recommandationapp.ui.JianjianApplication;
import com.meldaren.recommandationapp.ui.WXBindActivity;
import com.meldaren.recommandationapp.ui.popdialog.JianjianLoading;
import com.meldaren.recommandationapp.ui.webview.StringUtils;
import com.meldaren.recommandationapp.util.DeviceInfoUtils;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

	/**
	 * Keeps a reference to the activity so the anonymous callbacks below can use it for toasts and
	 * intents.
	 */
	private Context context = this;
	private IWXAPI api;
	private ProgressDialog mUploadDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.empty_layout);
		api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false); 
		// handleIntent makes the SDK call onReq or onResp on this handler for the intent's
		// payload.
		api.handleIntent(getIntent(), this);
		

	}

	@Override
	protected void onNewIntent(Intent intent) {
		
		super.onNewIntent(intent);
		
		// Replacing the stored intent makes getIntent below return the new result instead of
		// reprocessing the one that first launched the activity.
		setIntent(intent);
		
		api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
		api.handleIntent(getIntent(), this);
	}

	/**
	 * Requests coming from WeChat are ignored; only responses are acted on.
	 */
	@Override
	public void onReq(BaseReq arg0) {
	}

	@Override
	public void onResp(BaseResp resp) {
		// Only these three codes are handled. Any other code shows nothing and just finishes the
		// activity.
		switch (resp.errCode) {
		case BaseResp.ErrCode.ERR_OK:
		
			// Type 2 is handled as a share result; every other type with ERR_OK is treated as an
			// authorization result.
			if(2 == resp.getType()){
				Toast.makeText(context, "分享成功", Toast.LENGTH_LONG).show();
				
				// report the completed share mission
				RedpackMissionUpdateMessage.updataRedpackMisssion(3, null, new FusionCallBack() {
					@Override
					public void onFinish(FusionMessage msg) {
						super.onFinish(msg);
					}
					
					@Override
					public void onFailed(FusionMessage msg) {
						super.onFailed(msg);
					}
				});
				finish();
			}else{
				// The loading overlay is raised here and stays up until a request callback, or the
				// empty-code branch, dismisses it.
				JianjianLoading.showLoading(this, "正在登录，请稍候^_^");
				JianjianLoading.setIsCanBack(false);
				// The cast treats every non-share success as a SendAuth response.
				handleIntent((SendAuth.Resp)resp);
			}
			break;
		// For cancel and denial, only types 2 and 1 get a toast; any other type just finishes.
		case BaseResp.ErrCode.ERR_USER_CANCEL:
			if(2 == resp.getType()){
				Toast.makeText(context, "分享取消", Toast.LENGTH_LONG).show();
			}else if(1 == resp.getType()){
				Toast.makeText(context, "微信登录失败", Toast.LENGTH_LONG).show();
			}
			finish();
			break;
		case BaseResp.ErrCode.ERR_AUTH_DENIED:
			if(2 == resp.getType()){
				Toast.makeText(context, "分享被拒绝", Toast.LENGTH_LONG).show();
			}else if(1 == resp.getType()){
				Toast.makeText(context, "微信登录失败", Toast.LENGTH_LONG).show();
			}finish();
			break;
		default:
			finish();
			break;
		}

	}

	/**
	 * Turns an authorization response into a network request. errCode 0 is ERR_OK, so the outer
	 * else only runs if the code changes between onResp and here. An empty code closes the
	 * activity without a request. A state equal to "mitu_login_" starts a login; any other state
	 * binds WeChat to the current account. The activity stays open until one of the callbacks
	 * calls finish.
	 */
	private void handleIntent(SendAuth.Resp resp) {
		try {
			if (resp.errCode == 0) {
				JianjianLoading.showLoading(this, "正在登录，请稍候^_^");
				JianjianLoading.setIsCanBack(false);
				if (!TextUtils.isEmpty(resp.code)) {
					if (StringUtils.isStringEqual(resp.state, "mitu_login_")) {
						
						// A config fetch is started before the login request is queued.
						ConfigManager.getInstance(JianjianApplication.getInstance()).fetchConfig();
						WXLoginMessage message = new WXLoginMessage(NetTaskMessage.HTTP_TYPE.HTTP_TYPE_POST);
						// The login request carries the one-time auth code plus a device-info
						// string.
						message.setParam("code", resp.code);
						String deviceInfo = DeviceInfoUtils.getDeviceInfo(this);
						message.setParam("deviceInfo", deviceInfo);
						message.setFusionCallBack(new JianjianFusionCallBack(context, true) {
							@Override
							public void onFinish(FusionMessage msg) {
								super.onFinish(msg);
								WXLoginResult ret = (WXLoginResult) msg
										.getResponseData();
								// A null response stores nothing, but the loading overlay is still
								// dismissed and the activity still finishes.
								if (ret != null) {
									// Only a registered account with a non-empty token is logged
									// in directly; otherwise the user is sent to the bind screen.
									if (ret.registered && !TextUtils.isEmpty(ret.token)) {

										UserAccountInfo.getInstance().setSession(ret.token);
										UserAccountInfo.getInstance().setTelePhoneNumber(ret.phone);
										// When the response has no user object, the account gets
										// fallback values: id 0, empty strings and gender 2.
										UserAccountInfo.getInstance().setId(
												ret.user == null ? 0 : ret.user.getId());
										UserAccountInfo.getInstance().setName(
												ret.user == null ? "" : ret.user.getName());
										UserAccountInfo.getInstance().setHeadImageSmall(
												ret.user == null ? "" : ret.user.getHeadImageSmall());
										UserAccountInfo.getInstance().setHeadImage(
												ret.user == null ? "" : ret.user.getHeadImage());
										UserAccountInfo.getInstance().setMituId(
												ret.user == null ? "" : ret.user.getMituId());
										UserAccountInfo.getInstance().setGender(
												ret.user == null ? 2 : ret.user.getGender());
										
										// Listeners registered for this action learn that the
										// session was stored.
										Intent intent = new Intent();
										intent.setAction("com.bralenex.login.success");
										sendBroadcast(intent);
									} else {
										
										// Passes the WeChat identity (openId, unionId, name, head
										// image) so the bind screen can link it. CLEAR_TOP with
										// SINGLE_TOP reuses an existing WXBindActivity on the
										// stack instead of stacking a second one.
										Intent transIntent = new Intent();
										transIntent.setClass(context, WXBindActivity.class);
										transIntent.putExtra("openId", ret.openId);
										transIntent.putExtra("headImage", ret.headImage);
										transIntent.putExtra("userName", ret.name);
										transIntent.putExtra("unionId", ret.unionId);
										transIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
										startActivity(transIntent);
									}
								}
								
								// The dismissal is wrapped so an exception there cannot skip the
								// finish call after it.
								try{
									JianjianLoading.dismissLoading();
								}catch(Exception e){

								}
								finish();
							}
							
							@Override
							public void onFailed(FusionMessage msg) {
								super.onFailed(msg);
								Toast.makeText(context, "微信登录失败,请重试.", Toast.LENGTH_SHORT).show();
								finish();
							}
						});
						FusionBus.getInstance(context).sendMessage(message);	
					} else {
						
						
						// Binding sends only the auth code; success and failure both toast,
						// dismiss the overlay and finish.
						BindingWxToAccountMessage msg = new BindingWxToAccountMessage(NetTaskMessage.HTTP_TYPE.HTTP_TYPE_POST);
						msg.setParam("code", resp.code);
						msg.setFusionCallBack(new FusionCallBack() {
							@Override
							public void onFinish(FusionMessage msg) {
								super.onFinish(msg);
								Toast.makeText(context, "微信绑定成功", Toast.LENGTH_SHORT).show();
								JianjianLoading.dismissLoading();
								finish();
							}
							
							@Override
							public void onFailed(FusionMessage msg) {
								super.onFailed(msg);
								Toast.makeText(context, "微信绑定失败", Toast.LENGTH_SHORT).show();
								JianjianLoading.dismissLoading();
								finish();
							}
						});
						FusionBus.getInstance(this).sendMessage(msg);
					}
					
				} else {
					// No code means nothing to send, so the overlay is dropped and the activity
					// closes.
					JianjianLoading.dismissLoading();
					finish();
				}
			} else {
				Toast.makeText(context, "微信登录失败,请重试.", Toast.LENGTH_SHORT).show();
				finish();
			}
		} catch (Exception e) {
			Toast.makeText(context, "微信登录失败,请重试.", Toast.LENGTH_SHORT).show();
			finish();
		}
	}
}
