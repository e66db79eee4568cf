/*
 * Lets the user set a one-time ID. The header's confirm button turns red and clickable once the
 * input holds at least six characters. A click checks the text against a letter-first pattern,
 * then a two-button dialog asks for confirmation. Confirming posts the ID with the session token
 * through FusionBus while a progress dialog shows. On finish the ID is stored in UserAccountInfo
 * and returned to the caller as the "mituId" extra with RESULT_OK, and the activity closes.
 * setUpHeader must run before initView, because initView attaches the click listener to the header
 * button that setUpHeader looks up.
 */
package com.meldaren.recommandationapp.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.bralenex.R;
import com.meldaren.recommandationapp.app.UserAccountInfo;
import com.meldaren.recommandationapp.controller.FusionBus;
import com.meldaren.recommandationapp.controller.FusionMessage;
import com.meldaren.recommandationapp.controller.JianjianFusionCallBack;
import com.meldaren.recommandationapp.http.impl.NetTaskMessage;
import com.meldaren.recommandationapp.persistent.AppPrefs;
import com.meldaren.recommandationapp.service.profile.ModifyProfileMessage;
import com.meldaren.recommandationapp.ui.base.TripBaseFragment;

import java.util.regex.Pattern;

/**
 * ID修改
 */
public class MituIDSettingActivity extends BaseActivity {

    /**
     * Total length is 6 to 15: one leading letter plus 5 to 14 letters, digits or underscores.
     * "a_1234" passes; "1abcde" fails on its first character and "abcde" is one character short.
     */
    private static final String MITUID_PATTERN = "^[a-zA-Z][a-zA-Z0-9_]{5,14}$";

    private static final Pattern PATTERN = Pattern.compile(MITUID_PATTERN);

    public EditText mInputEdit;

    public TextView mSetTextView;

    public ProgressDialog mProgressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_mituid_layout);
        setUpHeader();
        initView();
        // Runs after initView because setOnClickListener makes the button clickable again; this
        // call restores the gray, unclickable state while the input has fewer than six characters.
        setPublishTVBackground();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    public void initView() {
        mInputEdit = (EditText) findViewById(R.id.edit_text_1);
        mInputEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start,
                    int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                setPublishTVBackground();
            }
        });

        // mSetTextView is null until setUpHeader has run, so this relies on the call order in
        // onCreate.
        mSetTextView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                final String mituStr = mInputEdit.getEditableText().toString();
                if (TextUtils.isEmpty(mituStr)) {
                    Toast.makeText(MituIDSettingActivity.this,
                            R.string.mituid_empty, Toast.LENGTH_SHORT).show();
                } else if (!isMituIdValid(mituStr)) {
                    Toast.makeText(MituIDSettingActivity.this,
                            "咪兔号6到15位，只能以英文字母开头，包含英文字母、数字、下划线",
                            Toast.LENGTH_LONG).show();
                } else {

                    // Only the confirm listener starts the request; cancel just closes the
                    // activity's mDialog.
                    TripBaseFragment.DialogClickListener positionListner = new TripBaseFragment.DialogClickListener() {

                        @Override
                        public void onDialogClickListener() {
                            updateUserName(mituStr);
                        }
                    };

                    TripBaseFragment.DialogClickListener negativeListener = new TripBaseFragment.DialogClickListener() {

                        @Override
                        public void onDialogClickListener() {

                            MituIDSettingActivity.this.mDialog.dismiss();
                        }
                    };
                    
                    
                    showTwoButtonDialog("修改咪兔号", "咪兔号只能修改一次，确定修改吗？",
                            "取消", "确定", false, negativeListener, positionListner);
                   
                }
            }
        });
    }

    @Override
    protected String getHeaderTitle() {
        return "设置咪兔号";
    }

    protected void setUpHeader() {
        super.setUpHeader();
        mSetTextView = (TextView) findViewById(R.id.tv_publish_button);
        mSetTextView.setText("确定");
        mSetTextView.setVisibility(View.VISIBLE);
    }

    /**
     * 设置确定按钮背景的颜色
     */
    private void setPublishTVBackground() {

        // Only the length is checked here, so a six-character text that fails the pattern still
        // enables the button and is then rejected on click with a toast.
        if (!TextUtils.isEmpty(mInputEdit.getText().toString())
                && mInputEdit.getText().toString().length() >= 6) {
            mSetTextView.setBackgroundDrawable(getResources().getDrawable(
                    R.drawable.bg_button_add_to_myfriend_red));
            mSetTextView.setClickable(true);
        } else {
            mSetTextView.setBackgroundDrawable(getResources().getDrawable(
                    R.drawable.bg_button_add_to_myfriend_gray));
            mSetTextView.setClickable(false);
        }
    }
    
    private void updateUserName(final String mituID) {
        // The request goes to the user/updatemituid endpoint as a POST carrying the stored session
        // id as the token parameter.
        ModifyProfileMessage message = new ModifyProfileMessage("user/updatemituid",
                NetTaskMessage.HTTP_TYPE.HTTP_TYPE_POST);

        message.setParam("token", AppPrefs.getInstance(this)
                .getSessionId());
        message.setParam("mituId", mituID);

        message.setFusionCallBack(new JianjianFusionCallBack(
                MituIDSettingActivity.this, true) {

            @Override
            public void onFailed(FusionMessage msg) {
                super.onFailed(msg);
                // The progress dialog is shown right after sendMessage, so both failure and finish
                // have to dismiss it.
                mProgressDialog.dismiss();
            }

            @Override
            public void onFinish(FusionMessage msg) {
                super.onFinish(msg);
                Intent intent = new Intent();
                intent.putExtra("mituId", mituID);
                // The shared account info is updated before returning so code reading
                // UserAccountInfo sees the new ID; the caller also gets it through the "mituId"
                // extra.
                UserAccountInfo.getInstance().setMituId(mituID);
                MituIDSettingActivity.this.setResult(Activity.RESULT_OK,
                        intent);
                mProgressDialog.dismiss();
                finish();
            }

        });
        FusionBus.getInstance(this).sendMessage(message);

        // Created on the first request and reused if the user tries again after a failure.
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(this);
        }

        mProgressDialog
                .setMessage(getResources().getString(R.string.uploading));
        mProgressDialog.show();
    }
    
    

    private boolean isMituIdValid(String id) {
        return PATTERN.matcher(id).matches();
    }
}
