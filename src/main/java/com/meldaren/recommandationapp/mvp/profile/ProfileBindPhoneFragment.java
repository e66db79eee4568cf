/*
 * Lets the user bind a phone number in two steps: request a PIN code for the typed number, then
 * submit the number together with the code. One TimeCount, created in onCreate, is shared by the
 * click handler and the PIN callback, and is cancelled in onDestroy. It locks the PIN button for a
 * 60-second countdown. On a successful bind, observers of type 15 are notified and the host
 * activity is closed.
 */
package com.meldaren.recommandationapp.mvp.profile;

import android.content.res.ColorStateList;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.bralenex.R;
import com.meldaren.recommandationapp.app.JianjianObserableCenter;
import com.meldaren.recommandationapp.controller.FusionBus;
import com.meldaren.recommandationapp.controller.FusionCallBack;
import com.meldaren.recommandationapp.controller.FusionMessage;
import com.meldaren.recommandationapp.controller.JianjianFusionCallBack;
import com.meldaren.recommandationapp.http.impl.NetTaskMessage;
import com.meldaren.recommandationapp.mvp.profile.netmessage.ModifyAccountInfoMessage;
import com.meldaren.recommandationapp.service.login.GetPinCodeMessage;
import com.meldaren.recommandationapp.ui.BaseActivity;
import com.meldaren.recommandationapp.ui.fragment.BaseFragment;
import com.meldaren.recommandationapp.util.Utils;

public class ProfileBindPhoneFragment extends BaseFragment implements View.OnClickListener{
    /**
     * Host activity cast in onCreate; every toast, message send and the final finish() go through
     * it, so the host must be a BaseActivity.
     */
    private BaseActivity mContext;
    private EditText mPhoneTv;
    private EditText mPinCode;
    private TextView mPinCodeTimer;
    private View mButton;
    /**
     * Single countdown reused for every PIN request; it exists from onCreate until onDestroy, so
     * onClick must not run before onCreate.
     */
    private TimeCount timer;
   
    
    public void onCreate(android.os.Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = (BaseActivity) getActivity();
        timer = new TimeCount(60000, 1000);
    };
    
    @Override
    public void onDestroy() {
        // Stops pending ticks so they don't touch the button views after the fragment is gone.
        timer.cancel();
        super.onDestroy();
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so the container's layout params are not applied to the
        // root view.
        return View.inflate(mContext, R.layout.bind_phone_layout, null);
    }
    
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        init(view);
    };
    
    private void init(View view) {
        mPhoneTv = (EditText) view.findViewById(R.id.edit_text_2);
        mPinCode = (EditText) view.findViewById(R.id.et_code);
        mPinCodeTimer = (TextView) view.findViewById(R.id.btn_get_pincode);
        mPinCodeTimer.setOnClickListener(this);
        mButton = view.findViewById(R.id.btn_login);
        mButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btn_get_pincode:
            String phoneNumber1 = mPhoneTv.getText().toString();
            if (!Utils.checkPhoneValid(phoneNumber1)) {
                Toast.makeText(mContext, "手机号不合法~", Toast.LENGTH_SHORT).show();
            } else {
                // The 'sent' toast appears right after the request is queued, before any server
                // reply; failure is reported later by the callback.
                sendPincodeMessage();
                Toast.makeText(mContext, "验证码已发送, 请等待片刻~", Toast.LENGTH_SHORT).show();

                // Cancelling before starting restarts the countdown from the full 60 seconds, even
                // if a previous countdown was still running.
                timer.cancel();
                timer.start();
            }
            break;
            
        case R.id.btn_login:
            // The phone is checked again here because it may have been edited after the PIN was
            // requested. The raw text is submitted, without the trim applied in
            // sendPincodeMessage.
            if (!Utils.checkPhoneValid(mPhoneTv.getText().toString())) {
                Toast.makeText(mContext, "手机号不合法~", Toast.LENGTH_SHORT).show();
            } else if (TextUtils.isEmpty(mPinCode.getText().toString())) {
                Toast.makeText(mContext, "请填写验证码", Toast.LENGTH_SHORT).show();
            } else {// bind phone
                setUserPhone(mPhoneTv.getText().toString(), mPinCode.getText().toString());
            }
            break;

        default:
            break;
        }
    }
    
    /**
     * Sends phone and code as a ModifyAccountInfoMessage over FusionBus. Only the success callback
     * updates the UI.
     */
    private void setUserPhone(String phoneNumber, String code) {
        ModifyAccountInfoMessage msg = new ModifyAccountInfoMessage();
        msg.setParam("phone", phoneNumber);
        msg.setParam("code", code);
        msg.setFusionCallBack(new FusionCallBack() {
            public void onFinish(FusionMessage msg) {
                super.onFinish(msg);
                
                Toast.makeText(mContext, "手机号码设置成功", Toast.LENGTH_SHORT).show();
                
                // Type 15 is marked changed and then notified with null data, before the activity
                // is finished, so listeners hear of the new phone while this screen still exists.
                JianjianObserableCenter.getInstance().setChanged(15);
                JianjianObserableCenter.getInstance().notifyObservers(15, null);
                
                mContext.finish();
            };
            
            // Failure only goes to the base callback; the screen stays open with its inputs
            // intact.
            public void onFailed(FusionMessage msg) {
                super.onFailed(msg);
            }
        });
        FusionBus.getInstance(mContext).sendMessage(msg);
    }
    
    private void sendPincodeMessage() {
        GetPinCodeMessage message = new GetPinCodeMessage(NetTaskMessage.HTTP_TYPE.HTTP_TYPE_POST);
        message.setParam("phone", mPhoneTv.getText().toString().trim());
        message.setFusionCallBack(new JianjianFusionCallBack(mContext, true){
            @Override
            public void onFinish(FusionMessage msg) {
                super.onFinish(msg);
                // A null result changes nothing. A non-zero errCode shows a toast and ends the
                // countdown early through onFinish, so the button can be tapped again at once.
                GetPinCodeMessage.GetPinCodeResult result = (GetPinCodeMessage.GetPinCodeResult) msg.getResponseData();
                if (result != null) {
                    if(result.errCode != 0) {
                        Toast.makeText(mContext, "验证码发送失败...", Toast.LENGTH_SHORT).show();
                        timer.onFinish();
                    }
                } 
            }
            
        });
        FusionBus.getInstance(mContext).sendMessage(message);
    }
    
    /**
     * Inner countdown that drives the PIN button's label, colour and enabled state through the
     * fragment's fields.
     */
    private class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
        }

        @Override
        public void onFinish() {// 计时完毕时触发
            mPinCodeTimer.setText("重新获取");
            // Needed when onFinish is called directly from the PIN callback: without cancel, the
            // next tick would disable the button again.
            cancel();
            ColorStateList csl = mContext.getResources().getColorStateList(R.color.colora0a0a0);
            mPinCodeTimer.setTextColor(csl);
            
            mPinCodeTimer.setEnabled(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {// 计时过程显示
            mPinCodeTimer.setEnabled(false);
            ColorStateList csl = mContext.getResources().getColorStateList(R.color.login_button_unclickable);
            mPinCodeTimer.setTextColor(csl);
            // Integer division truncates, e.g. 45700 ms left shows as 45.
            mPinCodeTimer.setText(millisUntilFinished / 1000 + "秒");
        }
    }
}
