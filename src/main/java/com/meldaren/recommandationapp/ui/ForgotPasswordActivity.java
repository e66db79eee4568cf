/*
 * Resets an account password by phone number in two server steps. The user first requests a PIN
 * with the "account/findpwdsendcode" action, then submits phone, code and new password to
 * "account/findpwd"; both go through FusionBus as POST messages whose callbacks report back to
 * this activity. A phone passed as the "phone" extra is prefilled and locked, and it also decides
 * where a successful reset leads: back to the caller with RESULT_OK, or on to LoginActivity. A
 * 60-second TimeCount is created in onCreate, started only after the server accepts a PIN request,
 * and cancelled in onDestroy.
 */
package com.meldaren.recommandationapp.ui;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.bralenex.R;
import com.meldaren.recommandationapp.controller.FusionBus;
import com.meldaren.recommandationapp.controller.FusionCallBack;
import com.meldaren.recommandationapp.controller.FusionMessage;
import com.meldaren.recommandationapp.controller.JianjianFusionCallBack;
import com.meldaren.recommandationapp.http.impl.JsonNetTaskMessage;
import com.meldaren.recommandationapp.http.impl.JianjianJSONException;
import com.meldaren.recommandationapp.http.impl.NetTaskMessage;
import com.meldaren.recommandationapp.persistent.AppPrefs;
import com.meldaren.recommandationapp.service.login.GetPinCodeMessage;
import com.meldaren.recommandationapp.ui.base.TripBaseFragment;
import com.meldaren.recommandationapp.ui.widget.ClearableEditText;
import com.meldaren.recommandationapp.util.Utils;
import com.xiaomi.mistatistic.sdk.MiStatInterface;

import org.json.JSONException;

public class ForgotPasswordActivity extends BaseActivity implements
		View.OnClickListener {

	private ClearableEditText mEtPhone;
	private EditText mEditCode;
	private TextView mTvPincode;
	private TextView mTvCheck;
	private EditText mEtPassword;
	private ImageView showPwdIcon;
	
	/**
	 * Phone from the launching intent; null or empty when none was passed, and that later selects
	 * the navigation after a successful reset.
	 */
	private String mPhone;
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setBackgroundDrawable(
				getResources().getDrawable(R.color.BG_WHITE));
		Intent intent = getIntent();
		if(intent != null) {
			mPhone = intent.getStringExtra("phone");
		}
		MiStatInterface.recordPageStart(this, "忘记密码");
		setContentView(R.layout.activity_forgot_password);
		setUpHeader();
		initUI();
		// Created here, before any PIN callback can call timer.start(); 60000 ms in 1000 ms steps
		// gives a one-minute countdown updated each second.
		timer = new TimeCount(60000L, 1000);
	}

	@Override
	protected String getHeaderTitle() {
		return "设置密码";
	}

	private void initUI() {
		mEtPhone = (ClearableEditText) findViewById(R.id.et_phone);
		// A valid passed phone is shown read-only so the reset targets that number; otherwise the
		// field stays editable and is prefilled with the phone stored in AppPrefs.
		if(!TextUtils.isEmpty(mPhone) && Utils.checkPhoneValid(mPhone)) {
			mEtPhone.setText(mPhone);
			mEtPhone.setEnabled(false);
		} else {
			mEtPhone.setText(AppPrefs.getInstance(ForgotPasswordActivity.this).getPhoneNumber());
		}

		
		mTvPincode = (TextView) findViewById(R.id.btn_get_pincode);
		mTvPincode.setOnClickListener(this);
		
		mEditCode = (EditText) findViewById(R.id.birth_tv);
		
		mEtPassword = (EditText) findViewById(R.id.et_password);
		mTvCheck = (TextView) findViewById(R.id.tv_check);
		mTvCheck.setOnClickListener(this);
		
		showPwdIcon = (ImageView) findViewById(R.id.icon_show_pwd);
		showPwdIcon.setOnClickListener(this);
	}



	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.btn_get_pincode:
			// The number is checked before any request is sent; sendPincodeMessage trims the text
			// before it puts it in the request.
			String phone = mEtPhone.getText().toString();
			boolean valid = Utils.checkPhoneValid(phone);
			if(valid) {
				sendPincodeMessage();
			} else {
				Toast.makeText(ForgotPasswordActivity.this, "手机号不合法~", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.icon_show_pwd:
			// The icon's selected state tracks visibility: unselected means masked. Plain
			// TYPE_CLASS_TEXT shows the characters, and adding TYPE_TEXT_VARIATION_PASSWORD masks
			// them again.
			if (!showPwdIcon.isSelected()) {
				mEtPassword.setInputType(InputType.TYPE_CLASS_TEXT);
				showPwdIcon.setSelected(true);
			} else {
				mEtPassword
						.setInputType(InputType.TYPE_CLASS_TEXT
								| InputType.TYPE_TEXT_VARIATION_PASSWORD);
				showPwdIcon.setSelected(false);
			}
			break;
		case R.id.tv_check:
			boolean isSuccess = checkInputValid();
			if(isSuccess) {
				sendFindPasswordMessage();
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * Checks the phone, then the code, then the password, and stops at the first failure, so at
	 * most one toast appears. For example, a valid phone, code "1234" and password "abc12" fail
	 * only on length (5 < 6). The code is checked only for being non-empty.
	 */
	private boolean checkInputValid() {
		//校验手机号
		String phone = mEtPhone.getText().toString();
		boolean valid = Utils.checkPhoneValid(phone);
		if(!valid) {
			//手机号不合法
			Toast.makeText(ForgotPasswordActivity.this, "手机号不合法~", Toast.LENGTH_SHORT).show();
			return false;
		}
		
		//检查输入验证码
		String code = mEditCode.getText().toString();
		if(TextUtils.isEmpty(code)) {
			Toast.makeText(ForgotPasswordActivity.this, "请输入验证码~", Toast.LENGTH_SHORT).show();
			return false;
		}
		
		//检验密码六位
		String password = mEtPassword.getText().toString();
		if(TextUtils.isEmpty(password) || password.length() < 6) {
			Toast.makeText(ForgotPasswordActivity.this, "密码长度不够6位", Toast.LENGTH_SHORT).show();
			return false;
		}
		
		return true;
	}
	
	/**
	 * Request for the "account/findpwd" action; its parsed response is the integer errCode from
	 * the JSON body.
	 */
	private class FindPasswordMessage extends JsonNetTaskMessage {

		public FindPasswordMessage(NetTaskMessage.HTTP_TYPE httpType) {
			super(httpType);
			setRequestAction("account/findpwd");
		}

		@Override
		public Integer parseNetTaskResponse(String content)
				throws JianjianJSONException {
			// A missing or empty errCode yields -1, so only an explicit 0 counts as success in the
			// callback; a non-numeric value makes parseInt throw NumberFormatException.
			JSONObject jsonObject = JSONObject.parseObject(content);
			String status = jsonObject.getString("errCode");
			if (!TextUtils.isEmpty(status)) {
				return Integer.parseInt(status);
			} else {
				return -1;
			}
		}

		@Override
		protected Object parseNetTaskResponse(
				org.json.JSONObject toBeProcessedJsonObject)
				throws JSONException {
			return null;
		}

	}

	private void sendFindPasswordMessage() {
		FindPasswordMessage message = new FindPasswordMessage(NetTaskMessage.HTTP_TYPE.HTTP_TYPE_POST);	
		message.setParam("phone", mEtPhone.getText().toString());	
		message.setParam("code", mEditCode.getText().toString());	
		message.setParam("password", mEtPassword.getText().toString());
		
		message.setFusionCallBack(new FusionCallBack() {

					@Override
					public void onFinish(FusionMessage fusionMessage) {
						super.onFinish(fusionMessage);
						// Unboxed directly, because the response data is the Integer returned by
						// parseNetTaskResponse(String).
						int result = (Integer) fusionMessage
								.getResponseData();
						if(result == 0) {
							Toast.makeText(ForgotPasswordActivity.this,
									"密码修改成功！", Toast.LENGTH_SHORT)
									.show();
							// With a caller-supplied phone, the caller gets RESULT_OK and this
							// screen closes. Otherwise LoginActivity starts with
							// FLAG_ACTIVITY_CLEAR_TOP, which removes the activities above an
							// existing LoginActivity in the task.
							if(!TextUtils.isEmpty(mPhone)) {
								setResult(RESULT_OK);
								finish();
							} else {
								Intent intent = new Intent();
								intent.setClass(ForgotPasswordActivity.this, LoginActivity.class);
								intent.putExtra("isLogin", true);
								intent.putExtra("FROM", "忘记密码");
								intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								startActivity(intent);
							}
						} else {
							Toast.makeText(ForgotPasswordActivity.this,
									"修改密码失败...", Toast.LENGTH_SHORT)
									.show();
						}
					}

					@Override
					public void onFailed(FusionMessage andLinkFusionMessage) {
						super.onFailed(andLinkFusionMessage);
						
					}
				});

		// start
		FusionBus.getInstance(this).sendMessage(message);
	}
	
	private void sendPincodeMessage() {
		GetPinCodeMessage message = new GetPinCodeMessage(NetTaskMessage.HTTP_TYPE.HTTP_TYPE_POST, "account/findpwdsendcode");
		message.setParam("phone", mEtPhone.getText().toString().trim());
		message.setFusionCallBack(new JianjianFusionCallBack(ForgotPasswordActivity.this, true) {
			
			@Override
			public void onFinish(FusionMessage fusionMessage) {
				super.onFinish(fusionMessage);
				GetPinCodeMessage.GetPinCodeResult result = (GetPinCodeMessage.GetPinCodeResult)fusionMessage.getResponseData();
				// A null result shows nothing. errCode 0 starts the countdown. For 107 a dialog
				// says the number is not registered: its left button only dismisses it, and its
				// right button opens LoginActivity with isLogin false and closes this screen. Any
				// other code shows a failure toast.
				if(result != null) {
					if(result.errCode == 0) {
						Toast.makeText(ForgotPasswordActivity.this, "验证码已发送, 请等待片刻~", Toast.LENGTH_SHORT).show();
						// The countdown starts only on success, so the button stays usable after a
						// rejected request.
						timer.start();
					} else if (result.errCode == 0) {
						Toast.makeText(ForgotPasswordActivity.this, "验证码已发送, 请等待片刻~", Toast.LENGTH_SHORT).show();
						timer.start();
					} else if(result.errCode == 107) {
						//手机号码还未注册
						TripBaseFragment.DialogClickListener leftClickListener = new TripBaseFragment.DialogClickListener() {

							@Override
							public void onDialogClickListener() {
								if (mDialog != null && mDialog.isShowing()) {
									mDialog.dismiss();
								}
							}
						};
						TripBaseFragment.DialogClickListener rightClickListener = new TripBaseFragment.DialogClickListener() {

							@Override
							public void onDialogClickListener() {
								Intent intent = new Intent();
								intent.setClass(ForgotPasswordActivity.this, LoginActivity.class);
								intent.putExtra("isLogin", false);
								startActivity(intent);
								finish();
							}
						};
						 
						showTwoButtonDialog("提示", "此手机号码还未注册",
								"取消", "去注册", true,
								leftClickListener, rightClickListener);
					}
					else {
						Toast.makeText(ForgotPasswordActivity.this, "验证码发送失败...", Toast.LENGTH_SHORT).show();
					}
				} 
			}
		});
		
		FusionBus.getInstance(ForgotPasswordActivity.this).sendMessage(message);
	}
	
	private CountDownTimer timer;
	/**
	 * Drives the PIN button. Each tick disables it and shows whole seconds left, e.g. 42500 ms
	 * shows "42秒"; finishing re-enables it with a retry label.
	 */
	private class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			cancel();
			mTvPincode.setText("重新获取");  
			// Restores the colour that onTick replaced; setEnabled(true) below lets the user
			// request another code.
			ColorStateList csl = getResources().getColorStateList(R.color.colora0a0a0);
			mTvPincode.setTextColor(csl);
			mTvPincode.setEnabled(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示  
			mTvPincode.setEnabled(false);
			ColorStateList csl = getResources().getColorStateList(R.color.login_button_unclickable);
			mTvPincode.setTextColor(csl);
			mTvPincode.setText(millisUntilFinished / 1000 + "秒");   
		}
	}

	@Override
	protected void onDestroy() {
		// Stops pending ticks so they no longer update the views of a destroyed activity.
		if (timer != null) {
			timer.cancel();
		}
		super.onDestroy();
		MiStatInterface.recordPageEnd();
	}
}
