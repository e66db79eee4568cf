/*
 * Dialog that lets the user request a withdrawal of their balance to a bound WeChat account. The
 * balance arrives as an argument in hundredths, along with the account name. onClick converts the
 * typed amount to hundredths, and startWithDrawCash sends it through FusionBus as a
 * WithDrawCashMessage. On success the dialog closes, the host activity shows a confirmation dialog
 * and JianjianObserableCenter is signalled with code 10. On failure the dialog closes and the
 * server message is shown as a toast.
 */
package com.meldaren.recommandationapp.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bralenex.R;
import com.meldaren.recommandationapp.app.JianjianObserableCenter;
import com.meldaren.recommandationapp.app.UserAccountInfo;
import com.meldaren.recommandationapp.controller.FusionBus;
import com.meldaren.recommandationapp.controller.FusionCallBack;
import com.meldaren.recommandationapp.controller.FusionMessage;
import com.meldaren.recommandationapp.http.impl.JsonNetTaskMessage;
import com.meldaren.recommandationapp.http.impl.JianjianJSONException;
import com.meldaren.recommandationapp.http.impl.NetTaskMessage;
import com.meldaren.recommandationapp.model.WithDrawListInfo;
import com.meldaren.recommandationapp.ui.BaseActivity;
import com.meldaren.recommandationapp.ui.JianjianApplication;
import com.meldaren.recommandationapp.ui.base.TripBaseFragment;

import org.json.JSONException;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * 个人中心通过微信提现
 * */
public class WithDrawCashDialogFragment extends DialogFragment implements View.OnClickListener{

    private View fragmentView;
    private View closeIcon;
    private TextView totalCashTv;
    private EditText withDrawInput;
    private TextView withDrawWxAccount;
    private TextView withDrawButton;
    /**
     * Balance in hundredths; it is displayed divided by 100.
     */
    private float totalCash;
    private String wxName;

    /**
     * Captured in onCreate and used later by the success callback to show its confirmation dialog.
     */
    private BaseActivity baseActivity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, R.style.jianjianDialig3);
        if(getArguments()!= null){
            totalCash = getArguments().getFloat("TOTAL_CASH");
            wxName = getArguments().getString("WX_NAME");
        }

        baseActivity = (BaseActivity)getActivity();

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        fragmentView = View.inflate(getActivity(), R.layout.withdraw_cash_fragment_layout, null);
        closeIcon = fragmentView.findViewById(R.id.close_icon);
        totalCashTv = (TextView)fragmentView.findViewById(R.id.red_package_sum);
        withDrawInput = (EditText)fragmentView.findViewById(R.id.cash_input_view);
        withDrawWxAccount = (TextView)fragmentView.findViewById(R.id.bind_wx_account);
        withDrawButton = (TextView)fragmentView.findViewById(R.id.withdraw_button);

        // Float division: a TOTAL_CASH of 1250 displays as 12.5.
        totalCashTv.setText(totalCash / 100 + "");

        closeIcon.setOnClickListener(this);
        withDrawButton.setOnClickListener(this);

        // With no name argument a generic bound-account text is shown instead of the formatted
        // name.
        if(TextUtils.isEmpty(wxName)){
            withDrawWxAccount.setText("已绑定微信账号");
        }else{
            withDrawWxAccount.setText(getString(R.string.bind_weibo_name, wxName));
        }


        return fragmentView;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.withdraw_button:
                // Empty input is caught here. Non-numeric text is caught below, when BigDecimal
                // throws NumberFormatException, and both cases show the same toast.
                if(TextUtils.isEmpty(withDrawInput.getEditableText().toString())){
                    Toast.makeText(JianjianApplication.getInstance(), "请输入提现金额", Toast.LENGTH_SHORT).show();
                }else{
                    try {
                        // Converts the typed amount to hundredths and drops extra decimals. For
                        // example, 12.345 becomes 1234.5 after movePointRight(2), then 1234 after
                        // setScale(0, DOWN).
                        startWithDrawCash(new BigDecimal(withDrawInput.getEditableText().toString())
                                .movePointRight(2).setScale(0, RoundingMode.DOWN).floatValue());
                    } catch (NumberFormatException e) {
                        Toast.makeText(JianjianApplication.getInstance(), "请输入提现金额", Toast.LENGTH_SHORT).show();
                    }
                }

                break;
            case R.id.close_icon:
                dismissAllowingStateLoss();
                break;
        }

    }

    public class WithDrawCashMessage extends JsonNetTaskMessage{

        public WithDrawCashMessage(NetTaskMessage.HTTP_TYPE httpType) {
            super(httpType);
            // Token and versionCode are set in the constructor; the caller only adds amount.
            setRequestAction("redpack/withdrawrequest");
            setParam("token", UserAccountInfo.getInstance().getSession());
            setParam("versionCode","2");
        }


        @Override
        protected WithDrawListInfo parseNetTaskResponse(org.json.JSONObject jsonObject) throws JSONException {
            return null;
        }

        @Override
        public WithDrawListInfo parseNetTaskResponse(String responseBody)
                throws JianjianJSONException {
            // The server reports errors in the body. Any errCode that is neither empty nor "0" is
            // thrown as a JianjianJSONException carrying the parsed numeric code and errMsg.
            JSONObject object = JSONObject.parseObject(responseBody);
            String errCode = object.getString("errCode");
            if(!TextUtils.isEmpty(errCode) && !TextUtils.equals(errCode, "0")){
                JianjianJSONException exception = new JianjianJSONException();
                exception.error = Integer.parseInt(errCode);
                String errMsg = object.getString("errMsg");
                exception.message = errMsg;
                throw exception;
            }

            // On success only the data field is parsed, into WithDrawListInfo.
            String data = object.getString("data");
            WithDrawListInfo info = JSON.parseObject(data,WithDrawListInfo.class);
            return info;
        }
    }


    public void startWithDrawCash(float withDrawNum){
        WithDrawCashMessage msg = new WithDrawCashMessage(NetTaskMessage.HTTP_TYPE.HTTP_TYPE_GET);
        // The float from onClick is already whole, so the int cast only drops the .0: 1234.0 is
        // sent as "1234".
        msg.setParam("amount", "" + (int)withDrawNum);
        msg.setFusionCallBack(new FusionCallBack(){
            @Override
            public void onFinish(FusionMessage msg) {
                super.onFinish(msg);
                // The dialog closes first, and the confirmation is then shown by the host
                // activity, whose mDialog the listener dismisses when tapped.
                dismissAllowingStateLoss();
                TripBaseFragment.DialogClickListener listener = new TripBaseFragment.DialogClickListener() {
                    @Override
                    public void onDialogClickListener() {
                        if (baseActivity.mDialog != null && baseActivity.mDialog.isShowing()) {
                            baseActivity.mDialog.dismiss();
                        }
                    }
                };
                baseActivity.showOneButtonDialog("提现申请已经在审核中","请注意在微信查收来自公众号“咪兔”的红包","朕知道了",false,listener);
                JianjianObserableCenter.getInstance().setChanged(10);
                JianjianObserableCenter.getInstance().notifyObservers(10,null);
            }

            @Override
            public void onFailed(FusionMessage msg) {
                super.onFailed(msg);
                // Failure also closes the dialog, so retrying means opening it again; the toast
                // shows the error message carried by the failed FusionMessage.
                dismissAllowingStateLoss();
                Toast.makeText(JianjianApplication.getInstance(), msg.getErrorMsg(), Toast.LENGTH_SHORT).show();
            }
        });

        FusionBus.getInstance(getActivity()).sendMessage(msg);
    }

}
