/*
 * Runs one screen that works either as phone-and-password login or as two-step phone registration,
 * switching between three modes held in currentStatus (1 login, 2 registration credentials, 3
 * registration profile). Each mode method reshows the shared input rows, rewires the main button
 * and adds text watchers that call updateLoginButton, so the button is enabled only when that
 * mode's required inputs are filled. Login and registration are posted as messages on FusionBus;
 * on errCode 0 their callbacks copy the returned token and user fields into UserAccountInfo,
 * broadcast a login-success action and finish. That broadcast is also caught by the receiver
 * registered in onResume. Step-1 registration values are kept in fields until the final request.
 * The avatar comes from a photo chooser followed by a crop, and a 60-second countdown gates repeat
 * verification-code requests.
 */
package com.meldaren.recommandationapp.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.bralenex.R;
import com.meldaren.recommandationapp.app.UserAccountInfo;
import com.meldaren.recommandationapp.config.ConfigManager;
import com.meldaren.recommandationapp.controller.FusionBus;
import com.meldaren.recommandationapp.controller.FusionMessage;
import com.meldaren.recommandationapp.controller.FusionMessageResult;
import com.meldaren.recommandationapp.controller.JianjianFusionCallBack;
import com.meldaren.recommandationapp.http.impl.NetTaskMessage;
import com.meldaren.recommandationapp.model.RecPhoto;
import com.meldaren.recommandationapp.module.photochooser.crop.CropImageIntentBuilder;
import com.meldaren.recommandationapp.mvp.photolist.PhotoChooseActivity2;
import com.meldaren.recommandationapp.mvp.profile.View.JianjianDatePickDailogFragment;
import com.meldaren.recommandationapp.persistent.AppPrefs;
import com.meldaren.recommandationapp.service.login.GetPinCodeMessage;
import com.meldaren.recommandationapp.service.login.LoginMessage;
import com.meldaren.recommandationapp.service.login.RegisterMessage;
import com.meldaren.recommandationapp.share.WxFriendShare;
import com.meldaren.recommandationapp.ui.base.TripBaseFragment;
import com.meldaren.recommandationapp.ui.popdialog.GenderChooseFragment;
import com.meldaren.recommandationapp.ui.popdialog.JianjianLoading;
import com.meldaren.recommandationapp.ui.popdialog.PopPastePanelFragment;
import com.meldaren.recommandationapp.ui.popdialog.RegionPickDialogFragment;
import com.meldaren.recommandationapp.util.Utils;
import com.xiaomi.mistatistic.sdk.MiStatInterface;
import com.zhuge.analysis.stat.ZhugeSDK;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * Hosts all three modes in one layout: switching mode only toggles visibility, hints, input types,
 * icons and listeners on the same view references looked up in initView.
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener, RegionPickDialogFragment.RegionItemSelectedListener {

    /**
     * Boolean extra choosing the starting mode; onCreate and onNewIntent both default it to true,
     * so a missing extra opens login mode.
     */
    public static final String INTENT_REG_LOGIN = "isLogin";
    public static final String INTENT_INVATATION_CODE = "invatationCode";
    /**
     * Extra key put on the intent to MainFragmentsActivity after a successful phone registration,
     * always with the value 2.
     */
    public static final String ISNEWUSER = "IS_NEW_USER";

    private EditText editText1;
    private EditText editText2;
    private EditText editText3;
    private SimpleDraweeView userHeader;
    private TextView loginButton;
    private View wxLogin;
    private View wxLoginLayout;
    private ImageView showPwdIcon;

    private TextView input1Tips;
    private TextView input2Tips;
    private TextView input3Tips;


    /**
     * Phone, password and code captured when leaving registration step 1. They are refilled if the
     * user returns to step 1 and sent with the final register request, because by then editText1
     * and editText2 have been reused for the nickname and gender rows.
     */
    private String registerName;
    private String registerPwd;
    private String registerPin;
    private String mWXName;
    private String mWXImage;

    private TextView mTvPincode;
    private TextView mTvForgotPassword;
    private TextView mTvregisterEntrance;

    private View pinLayout;

    private View divideLine1;
    private View divideLine2;
    /**
     * Countdown started when a verification code is requested; while it runs the code button is
     * disabled, and it is reset early when the request reports an error.
     */
    private TimeCount timer;

    /**
     * File URI of the cropped avatar; null until a crop returns, and while null the register
     * request is sent without an image.
     */
    private Uri mUserIconUri;
    private Handler mHandler = new Handler();

    /**
     * Current screen mode: 1 login, 2 registration credentials, 3 registration profile. Back
     * handling, button enabling and the gender row all branch on this value.
     */
    private int currentStatus;

    /**
     * True for login mode, false to open registration step 1; it also picks the header icon and
     * which analytics page is recorded.
     */
    private boolean mIsLogin;

    // for social sdk
    protected WxFriendShare wxFriendShare;

    private View mOtherActionLayout;
    private View mGenderLayout;
    private TextView mFemaleItem;
    private TextView mMaleItem;

    private View mLocationLayout;
    private View mBirthLayout;
    private View mSignatureLayout;
    public static final int FROM_LOGIN = 1;
    public static final int FROM_REGIEST = 2;
    private TextView mLocationTv;
    private TextView mBirthTv;
    private TextView mSignatureTv;
    /**
     * Optional profile values picked in mode 3, each sent only when non-empty; location is stored
     * as "province,city" and birth as "year-month".
     */
    private String mLocationStr;
    private String mBirthStr;
    private String mSignatureStr;
    private String mInvitationCode;
    private String fromePage;
    /**
     * Read from AppPrefs in onCreate; the invitation code extra is added to the register request
     * only when this is true.
     */
    private boolean isInvitationCheck;
    private GenderChooseFragment genderChooser;

    /**
     * Reads the mode, source tag, invitation code and wx name and image extras, creates the
     * countdown, builds the views for the chosen mode, then records the analytics page start that
     * onDestroy ends.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_login_new);
        getWindow().setBackgroundDrawable(getResources().getDrawable(R.color.BG_WHITE));
        // Built with the launch intent; its wechatRegister call runs when the wx login row is
        // tapped.
        wxFriendShare = new WxFriendShare(this, null, getIntent());

        Intent intent = getIntent();
        if (intent != null) {
            mIsLogin = intent.getBooleanExtra(INTENT_REG_LOGIN, true);
            fromePage = intent.getStringExtra("FROM");
        }
        mInvitationCode = intent.getStringExtra(INTENT_INVATATION_CODE);
        // 60000 ms total with a 1000 ms interval, so onTick labels the code button with whole
        // seconds left, counting down roughly from 60 to 1.
        timer = new TimeCount(60000, 1000);
        Intent i = getIntent();
        isInvitationCheck = AppPrefs.getInstance(this).getInvitationCheck();
        mWXName = i.getStringExtra("userName");
        mWXImage = i.getStringExtra("headImage");
        initView();
  
        if (mIsLogin) {
            MiStatInterface.recordPageStart(this, "登录");
            HashMap<String, String> fromMap = new HashMap<>();
            fromMap.put("FROM", fromePage);
            MiStatInterface.recordCountEvent("登录", "加载", fromMap);
        } else {
            MiStatInterface.recordPageStart(this, "注册");
        }
    }

    /**
     * Called again by loginView and registerFirstView, so the icon follows the mode. The click
     * handler closes the screen in modes 1 and 2 and steps back from mode 3 to registration step
     * 1, where the saved phone, password and code are refilled.
     */
    @Override
    protected void setUpHeader() {
        super.setUpHeader();
        if (mIsLogin) {
            mIvHeaderLeft.setImageResource(R.drawable.close_for_search_web);
        } else {
            mIvHeaderLeft.setImageResource(R.drawable.ic_back_red);
        }

        if (mIvHeaderLeft != null) {
            mIvHeaderLeft.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                   if (currentStatus == 1 || currentStatus == 2){
                       finish();
                   }else {
                       registerFirstView();
                   }
                }
            });
        }
    }

    /**
     * Hides the soft keyboard before the screen leaves the foreground.
     */
    @Override
    protected void onPause() {
        Utils.hideKeyboard(editText1, LoginActivity.this);
        super.onPause();
    }

    /**
     * Reapplies the mode extras and rebuilds the views when an intent is delivered to this
     * existing instance; here only login mode records a page start.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent != null) {
            mIsLogin = intent.getBooleanExtra(INTENT_REG_LOGIN, true);
            fromePage = intent.getStringExtra("FROM");
            if (mIsLogin) {
                MiStatInterface.recordPageStart(this, "登录");
                HashMap<String, String> fromMap = new HashMap<>();
                fromMap.put("FROM", fromePage);
                MiStatInterface.recordCountEvent("登录", "加载", fromMap);
            }
        }
        initView();
    }

    /**
     * Routes the hardware back key through the header button so it follows the same mode rules:
     * finish in modes 1 and 2, return to step 1 from mode 3.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            mIvHeaderLeft.performClick();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Looks up every view and attaches the listeners shared by all modes, then enters login or
     * registration step 1 depending on mIsLogin. The mode methods rely on these lookups, so
     * initView must run before any of them.
     */
    private void initView() {
        wxLogin = findViewById(R.id.rl_wx_login);
        wxLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            	if (mIsLogin) {
                	MiStatInterface.recordCountEvent("登录", "点击微信登录");
                } else {
                	MiStatInterface.recordCountEvent("注册", "点击微信登录");
                }
                
            	// This overlay stays up until onResume or the login-success receiver dismisses it.
            	JianjianLoading.showLoading(LoginActivity.this, "正在登录，请稍候^_^");
                wxFriendShare.wechatRegister();
            }
        });
        userHeader = (SimpleDraweeView) findViewById(R.id.img_badge);
        editText1 = (EditText) findViewById(R.id.edit_text_1);
        // editText2 is the password row in modes 1 and 2 and becomes a non-editable row in mode 3;
        // editText3 holds the verification code in mode 2.
        editText2 = (EditText)findViewById(R.id.location_tv);
        editText3 = (EditText)findViewById(R.id.user_gender_tv);
        
        input1Tips = (TextView) findViewById(R.id.user_name_tips);
        input2Tips = (TextView) findViewById(R.id.edit_text_2_tips);
        input3Tips = (TextView)findViewById(R.id.user_gender_tips);
        
        divideLine1 = findViewById(R.id.devide_line_1);
        divideLine2 = findViewById(R.id.devide_line_2);
        loginButton = (TextView) findViewById(R.id.login_button);
        mTvPincode = (TextView) findViewById(R.id.btn_get_pincode);
        pinLayout = findViewById(R.id.pin_layout);
        mTvForgotPassword = (TextView) findViewById(R.id.tv_forgot_password);
        mTvregisterEntrance = (TextView) findViewById(R.id.tv_regiest_account);
        mOtherActionLayout = findViewById(R.id.other_action_layout);
        mGenderLayout = findViewById(R.id.gender_layout);
        mFemaleItem =  (TextView) findViewById(R.id.female_item);
        mMaleItem = (TextView) findViewById(R.id.male_item);
        wxLoginLayout = findViewById(R.id.wx_login_layout);

        showPwdIcon = (ImageView) findViewById(R.id.icon_show_pwd);
        // The icon's selected state mirrors whether the password is shown as plain text; each tap
        // swaps the input type of editText2 between plain and masked.
        showPwdIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!showPwdIcon.isSelected()) {
                    editText2.setInputType(InputType.TYPE_CLASS_TEXT);
                    showPwdIcon.setSelected(true);
                } else {
                    editText2.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    showPwdIcon.setSelected(false);
                }
            }
        });

        userHeader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            	MiStatInterface.recordCountEvent("注册", "点击传头像");
            	
                Intent intent = new Intent(LoginActivity.this,
                        PhotoChooseActivity2.class);
                // Request code 4 returns to onActivityResult, which passes the chosen photo to
                // jumpToClip for cropping.
                intent.putExtra("extra.mode", 3);
                startActivityForResult(intent, 4);
            }
        });
        mTvForgotPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            	MiStatInterface.recordCountEvent("登录", "点击忘记密码");
            	
                Intent intent = new Intent(LoginActivity.this, ForgotPasswordActivity.class);
                startActivityForResult(intent, 3);
            }
        });
        mTvregisterEntrance.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts this same activity with isLogin false, so it opens in registration step
                // 1.
                Intent i = new Intent();
                i.setClass(LoginActivity.this, LoginActivity.class);
                i.putExtra(INTENT_REG_LOGIN, false);
                i.putExtra("source", 1);
                startActivity(i);
            }
        });
        mLocationLayout = findViewById(R.id.use_location_layout);
        mBirthLayout= findViewById(R.id.use_age_layout);
        mSignatureLayout = findViewById(R.id.use_signature_layout);
        mLocationTv = (TextView) findViewById(R.id.location_input);
        mBirthTv = (TextView) findViewById(R.id.user_age_input);
        mSignatureTv = (TextView) findViewById(R.id.user_signature_input);
        mLocationTv.setOnClickListener(this);
        mBirthTv.setOnClickListener(this);
        mSignatureTv.setOnClickListener(this);

        if (mIsLogin) {
            loginView();
        } else {
            registerFirstView();
        }
    }

    /**
     * Enters mode 1: only the phone and password rows are shown, the button reads as login, and a
     * watcher rechecks the button on every edit.
     */
    private void loginView() {
        setUpHeader();
        userHeader.setVisibility(View.GONE);
        pinLayout.setVisibility(View.GONE);
        divideLine2.setVisibility(View.GONE);
        // get focus
        editText1.requestFocus();

        input1Tips.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.telephone_number_icon), null, null, null);
        loginButton.setText("登录");
        input2Tips.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.account_password_icon), null, null, null);
        showPwdIcon.setVisibility(View.VISIBLE);
        currentStatus = 1;
        setupGenderLayout(currentStatus);
        // 第一步第一个输入栏显示手机号,第二个输入栏显示密码

        mTvTitle.setText("登录");

        editText1.setHint("手机号");
        editText2.setHint("密码");

        TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Reads currentStatus at the time of the edit, not when the watcher was made, so
                // watchers left on these fields by earlier modes apply the current mode's rule.
                updateLoginButton(currentStatus);
            }
        };
        editText1.addTextChangedListener(textWatcher);
        editText2.addTextChangedListener(textWatcher);

        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Phone and password are trimmed before sending, and sendLoginMessage stores the
                // trimmed phone as the account's number.
                sendLoginMessage(editText1.getText().toString().trim(), editText2.getText().toString().trim());
            }
        });
        // Prefills the stored phone number. This setText fires the watcher, so the button state is
        // recomputed after setOnClickListener above, which on Android makes the view clickable.
        editText1.setText(AppPrefs.getInstance(JianjianApplication.getInstance()).getPhoneNumber());
    }

    /**
     * Enters mode 2: shows the phone, password and verification-code rows with the code button,
     * hides the profile rows and the wx login layout, and refills the values saved when step 1 was
     * last left.
     */
    private void registerFirstView() {
        setUpHeader();
        userHeader.setVisibility(View.GONE);
        pinLayout.setVisibility(View.VISIBLE);
        divideLine2.setVisibility(View.VISIBLE);
        mOtherActionLayout.setVisibility(View.GONE);
        showPwdIcon.setVisibility(View.VISIBLE);
        // Phone keypad for the number. The password field is set back to masked input because mode
        // 3 sets it to TYPE_NULL.
        editText1.setInputType(InputType.TYPE_CLASS_PHONE);

        mLocationLayout.setVisibility(View.GONE);
        mBirthLayout.setVisibility(View.GONE);
        mSignatureLayout.setVisibility(View.GONE);

        // next
        loginButton.setText("下一步");
        currentStatus = 2;
        setupGenderLayout(currentStatus);
        mTvTitle.setText("注册");
        wxLoginLayout.setVisibility(View.GONE);

        editText2.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

        // Clears any click or focus listener on the password field so it acts as plain text input
        // in this mode.
        editText2.setOnClickListener(null);
        editText2.setOnFocusChangeListener(null);

        TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                updateLoginButton(currentStatus);
            }
        };
        editText1.addTextChangedListener(textWatcher);
        editText2.addTextChangedListener(textWatcher);
        editText3.addTextChangedListener(textWatcher);

        input1Tips.setCompoundDrawablesWithIntrinsicBounds(
                getResources().getDrawable(R.drawable.telephone_number_icon), null, null, null);
        input2Tips.setCompoundDrawablesWithIntrinsicBounds(
                getResources().getDrawable(R.drawable.account_password_icon), null, null, null);
        input3Tips.setCompoundDrawablesWithIntrinsicBounds(
                getResources().getDrawable(R.drawable.account_identifying_code), null, null, null);
        editText1.setHint("手机号");
        editText2.setHint("密码");
        editText3.setHint("验证码");
        if (!TextUtils.isEmpty(registerName)) {
            editText1.setText(registerName);
        }
        else editText1.setText("");
        if (!TextUtils.isEmpty(registerPwd)) {
            editText2.setText(registerPwd);
        }
        else editText2.setText("");
        if (!TextUtils.isEmpty(registerPin)) {
            editText3.setText(registerPin);
        }
        else editText3.setText("");
        // Saves the three step-1 values before switching, because registerSecondView clears
        // editText1 and editText2 and reuses them.
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            	MiStatInterface.recordCountEvent("注册", "点击下一步按钮");
                registerName = editText1.getText().toString();
                registerPwd = editText2.getText().toString();
                registerPin = editText3.getText().toString();
                registerSecondView();
            }
        });
        // Needed after setOnClickListener, which makes the view clickable again. If any field is
        // empty the button is disabled and greyed; if all three were refilled it stays clickable.
        if (TextUtils.isEmpty(editText1.getText().toString()) || TextUtils.isEmpty(editText2.getText().toString()) || TextUtils.isEmpty(editText3.getText().toString())) {
            loginButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_login_button_unclickable));
            loginButton.setClickable(false);
        }
        // Checks the number with Utils.checkPhoneValid first; only a valid number starts the
        // countdown and sends the request, so a rejected number leaves the button available.
        mTvPincode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String phone = editText1.getText().toString();
                if (!Utils.checkPhoneValid(phone)) {
                    Toast.makeText(LoginActivity.this, "手机号不合法~", Toast.LENGTH_SHORT).show();
                } else {
                	MiStatInterface.recordCountEvent("注册", "点击获取验证码");
                    timer.start();
                    Toast.makeText(LoginActivity.this, "验证码已发送, 请等待片刻~", Toast.LENGTH_SHORT).show();
                    sendPincodeMessage();
                }
            }
        });
    }

    /**
     * Enters mode 3: shows the avatar, location, birth and signature rows and the gender choice,
     * hides the code and password controls, and turns editText1 into the nickname row and
     * editText2 into a non-editable row.
     */
    private void registerSecondView() {
        userHeader.setVisibility(View.VISIBLE);
        pinLayout.setVisibility(View.GONE);
        divideLine2.setVisibility(View.GONE);
        showPwdIcon.setVisibility(View.GONE);
        mLocationLayout.setVisibility(View.VISIBLE);
        mBirthLayout.setVisibility(View.VISIBLE);
        mSignatureLayout.setVisibility(View.VISIBLE);

        currentStatus = 3;
        mTvTitle.setText("注册");
        wxLoginLayout.setVisibility(View.GONE);
        setupGenderLayout(currentStatus);
        //设置提示小图标
        input1Tips.setCompoundDrawablesWithIntrinsicBounds(
                getResources().getDrawable(R.drawable.account_register_name), null, null, null);
        input2Tips.setCompoundDrawablesWithIntrinsicBounds(
                getResources().getDrawable(R.drawable.account_register_gender), null, null, null);


        //监听EditText
        TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                updateLoginButton(currentStatus);
            }
        };
        editText1.addTextChangedListener(textWatcher);
        editText2.addTextChangedListener(textWatcher);

        //清空输入框数据,设置属性
        editText1.setText("");
        editText2.setText("");
        editText1.setInputType(InputType.TYPE_CLASS_TEXT);
        // TYPE_NULL keeps the keyboard from opening for this row; gender is chosen through the
        // male and female items instead.
        editText2.setInputType(InputType.TYPE_NULL);
        editText1.setHint("昵称");
        editText2.setHint("");
        editText1.requestFocus();

        //设置按钮显示
        loginButton.setText("完成");
        // Final step: sendRegisterMessage combines the saved step-1 values with the nickname and
        // profile choices.
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendRegisterMessage();
            }
        });
    }

    /**
     * Shows the gender row only in mode 3 and binds both items to one listener that makes the
     * choice exclusive: the tapped item gets the selected state and icon, and the other is
     * cleared. status is captured, so the button check uses the mode in which the listener was
     * bound.
     */
    private void setupGenderLayout(final int status){
        if (status == 1 || status == 2){
            mGenderLayout.setVisibility(View.GONE);
        }else {
            mGenderLayout.setVisibility(View.VISIBLE);
        }

        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Hides the keyboard because choosing a gender ends typing in the nickname field.
                Utils.hideKeyboard(editText1, LoginActivity.this);
                Drawable selectedDrawable = getResources()
                        .getDrawable(R.drawable.gender_item_icon_selected);
                Drawable unSelectDrawable = getResources()
                        .getDrawable(R.drawable.gender_item_icon_unselect);
                if (view == mMaleItem) {
                    mMaleItem.setSelected(true);
                    mMaleItem.setCompoundDrawablesWithIntrinsicBounds(
                            selectedDrawable, null, null, null);
                    mFemaleItem.setSelected(false);
                    mFemaleItem.setCompoundDrawablesWithIntrinsicBounds(
                            unSelectDrawable, null, null, null);
                } else {
                    mFemaleItem.setSelected(true);
                    mFemaleItem.setCompoundDrawablesWithIntrinsicBounds(
                            selectedDrawable, null, null, null);
                    mMaleItem.setSelected(false);
                    mMaleItem.setCompoundDrawablesWithIntrinsicBounds(
                            unSelectDrawable, null, null, null);
                }
                updateLoginButton(status);
            }
        };
        mMaleItem.setOnClickListener(clickListener);
        mFemaleItem.setOnClickListener(clickListener);
    }

    @Override
    public void onBackPressed(){
        if(currentStatus == 1 || currentStatus == 2){
            finish();
        }else {
            registerSecondView();
        }
    }

    /**
     * Enables the main button only when the mode's required inputs are present: mode 3 needs a
     * nickname and a gender, mode 2 needs phone, password and code, mode 1 needs phone and
     * password. Any other status leaves it disabled. Emptiness is tested on the raw text, so a
     * field holding only spaces counts as filled. The background follows the clickable state.
     */
    private void updateLoginButton(int status){
        boolean isClickable = false;
        if (status == 3){
            if (!TextUtils.isEmpty(editText1.getText().toString()) &&
                    (mFemaleItem.isSelected() || mMaleItem.isSelected())) {
                isClickable = true;
            } else {
                isClickable = false;
            }
        }else if (status == 2){
            if (!TextUtils.isEmpty(editText1.getText().toString()) &&
                    !TextUtils.isEmpty(editText2.getText().toString()) &&
                    !TextUtils.isEmpty(editText3.getText().toString())){
                isClickable = true;
            }else {
                isClickable = false;
            }
        }else if (status == 1){
            if (!TextUtils.isEmpty(editText1.getText().toString()) &&
                    !TextUtils.isEmpty(editText2.getText().toString())){
                isClickable = true;
            }else {
                isClickable = false;
            }
        }
        loginButton.setClickable(isClickable);
        if (isClickable) {
            loginButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_headtitle_3dpcorners_0dpstroke));
        }else{
            loginButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_login_button_unclickable));
        }
    }

    /**
     * Shows the loading overlay, refreshes config, then posts a register request built from the
     * saved step-1 fields and the mode-3 inputs. The callback dismisses the overlay on both the
     * failure and finish paths.
     */
    protected void sendRegisterMessage() {
        JianjianLoading.showLoading(this, "正在注册，请稍候^_^");
        ConfigManager.getInstance(JianjianApplication.getInstance()).fetchConfig();
        RegisterMessage registerMsg = new RegisterMessage(NetTaskMessage.HTTP_TYPE.HTTP_TYPE_POST);
        registerMsg.setParam("phone", registerName);
        registerMsg.setParam("password", registerPwd);
        registerMsg.setParam("name", editText1.getText().toString());
        registerMsg.setParam("code", registerPin);
        if (!TextUtils.isEmpty(mBirthStr)){
            registerMsg.setParam("birth",mBirthStr);
        }
        if (!TextUtils.isEmpty(mLocationStr)){
            registerMsg.setParam("area",mLocationStr);
        }
        if (!TextUtils.isEmpty(mBirthStr)){
            registerMsg.setParam("birth",mBirthStr);
        }
        if (!TextUtils.isEmpty(mSignatureStr)){
            registerMsg.setParam("signature",mSignatureStr);
        }
        // Gives 1 only when male is selected and female is not, else 0: male alone gives 1 & 1 =
        // 1, female alone gives 0 & 0 = 0.
        int gender = (mMaleItem.isSelected() ? 1 : 0) & (!mFemaleItem.isSelected() ? 1 : 0);
        registerMsg.setParam("gender", gender);
        // The invitation code from the launch intent is attached only when the preference flag
        // read in onCreate is set.
        if (isInvitationCheck){
            registerMsg.setParam("invitationCode", mInvitationCode);
        }
        // If the cropped file cannot be opened, the exception is printed and the request goes out
        // without the image.
        if (mUserIconUri != null) {
            try {
                registerMsg.put("image", new File(mUserIconUri.getPath()));
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }
        registerMsg
                .setFusionCallBack(new JianjianFusionCallBack(this, true) {
                    @Override
                    public void onFailed(FusionMessage message) {
                        super.onFailed(message);
                        dismissProgress();
                        JianjianLoading.dismissLoading();
                    }

                    @SuppressWarnings("unchecked")
                    @Override
                    public void onFinish(FusionMessage message) {
                        super.onFinish(message);
                        dismissProgress();
                        RegisterMessage.RegisterResult registerResult = (RegisterMessage.RegisterResult) message.getResponseData();
                        // errCode 0 means success. Any other code shows the server's errMsg, and a
                        // missing result shows a generic failure toast; the overlay is dismissed
                        // after every branch.
                        if (registerResult != null) {
                            if (registerResult.errCode == 0) {
                                UserAccountInfo.getInstance().setSession(
                                        registerResult.token);
                                UserAccountInfo.getInstance().setTelePhoneNumber(registerName);
                                // One try wraps all the setters, so an exception skips the
                                // remaining ones but does not block navigation. A null user falls
                                // back to id 0, empty strings and gender 2.
                                try {
                                    UserAccountInfo.getInstance().setId(registerResult.user == null ? 0 :registerResult.user.getId());
                                    UserAccountInfo.getInstance().setName(registerResult.user == null ? "" :registerResult.user.getName());
                                    UserAccountInfo.getInstance().setHeadImageSmall(registerResult.user == null ? "" :registerResult.user.getHeadImageSmall());
                                    UserAccountInfo.getInstance().setHeadImage(registerResult.user == null ? "" :registerResult.user.getHeadImage());
                                    UserAccountInfo.getInstance().setMituId(registerResult.user == null ? "" :registerResult.user.getMituId());
                                    UserAccountInfo.getInstance().setGender(registerResult.user == null ? 2 :registerResult.user.getGender());
                                }catch (Exception e) {

                                }
                                // The analytics identity is "mt_" plus the user id; gender 2 maps
                                // to the female label and any other value to male. A null user
                                // throws here, and the exception is swallowed.
                                try {
                                    JSONObject personObj = new JSONObject();
                                    personObj.put("gender", registerResult.user.getGender() == 2 ? "女" : "男");
                                    ZhugeSDK.getInstance().identify(getApplicationContext(), "mt_" + registerResult.user.getId(), personObj);
                                }catch (Exception e) {
                                }
                                HashMap<String,Object> map = new HashMap<>();
                                map.put("gender",(registerResult.user == null ? 2 : registerResult.user.getGender()) == 2 ? "女" : "男");
                                map.put("type","手机号注册");
                                ZhugeSDK.getInstance().track(LoginActivity.this, "2 ", map);
                                // Opens the main screen flagged as a new registration, then
                                // broadcasts the login-success action, which newMessageReceiver
                                // also handles, and finishes.
                                Intent intent = new Intent();
                                intent.putExtra("FROM", "注册");
                                intent.putExtra(ISNEWUSER, 2);
                                intent.setClass(LoginActivity.this, MainFragmentsActivity.class);
                                startActivity(intent);
                                Intent i = new Intent();
                                i.setAction("com.bralenex.login.success");
                                LoginActivity.this.sendBroadcast(i);
                                LoginActivity.this.finish();
                            } else {
                                Toast.makeText(
                                        LoginActivity.this, registerResult.errMsg, Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(
                                    LoginActivity.this, "注册失败，请稍后重试", Toast.LENGTH_LONG).show();
                        }
                        JianjianLoading.dismissLoading();
                    }
                });
        FusionBus.getInstance(this).sendMessage(registerMsg);
    }

    /**
     * Posts phone and password. On errCode 0 it stores the token, the phone passed in and the user
     * fields (a null user gives id 0, empty strings and gender 2), identifies the user for
     * analytics, broadcasts login success and finishes. A non-zero code shows errMsg; a null
     * result only dismisses the overlay.
     */
    protected void sendLoginMessage(final String name, final String pwd) {
        JianjianLoading.showLoading(this, "正在登录，请稍候^_^");
        ConfigManager.getInstance(JianjianApplication.getInstance()).fetchConfig();
        LoginMessage loginMsg = new LoginMessage(NetTaskMessage.HTTP_TYPE.HTTP_TYPE_POST);
        loginMsg.setParam("phone", name);
        loginMsg.setParam("password", pwd);
        loginMsg
                .setFusionCallBack(new JianjianFusionCallBack(this, true) {
                    @Override
                    public void onFailed(FusionMessage message) {
                        super.onFailed(message);
                        dismissProgress();
                        JianjianLoading.dismissLoading();
                    }

                    @SuppressWarnings("unchecked")
                    @Override
                    public void onFinish(FusionMessage message) {
                        super.onFinish(message);
                        dismissProgress();
                        FusionMessageResult loginResult = (FusionMessageResult) message
                                .getResponseData();
                        if (loginResult != null) {
                            if (loginResult.errCode == 0) {
                                UserAccountInfo.getInstance().setSession(
                                        loginResult.token);
                                UserAccountInfo.getInstance().setTelePhoneNumber(name);
                                UserAccountInfo.getInstance().setId(loginResult.user == null ? 0 :loginResult.user.getId());
                                UserAccountInfo.getInstance().setName(loginResult.user == null ? "" :loginResult.user.getName());
                                UserAccountInfo.getInstance().setHeadImageSmall(loginResult.user == null ? "" :loginResult.user.getHeadImageSmall());
                                UserAccountInfo.getInstance().setHeadImage(loginResult.user == null ? "" :loginResult.user.getHeadImage());
                                UserAccountInfo.getInstance().setMituId(loginResult.user == null ? "" :loginResult.user.getMituId());
                                UserAccountInfo.getInstance().setGender(loginResult.user == null ? 2 :loginResult.user.getGender());
                                try {
                                    JSONObject personObj = new JSONObject();
                                    personObj.put("gender", loginResult.user.getGender() == 2 ? "女" : "男");
                                    ZhugeSDK.getInstance().identify(getApplicationContext(), "mt_" + loginResult.user.getId(), personObj);
                                }catch (Exception e){
                                }

                                Intent i = new Intent();
                                i.setAction("com.bralenex.login.success");
                                LoginActivity.this.sendBroadcast(i);
                                LoginActivity.this.finish();
                            } else {
                                Toast.makeText(
                                        LoginActivity.this, loginResult.errMsg, Toast.LENGTH_LONG).show();
                            }
                        }
                        JianjianLoading.dismissLoading();
                    }
                });
        FusionBus.getInstance(this).sendMessage(loginMsg);
    }


    /**
     * Registers the login-success receiver, which onDestroy unregisters. Any exception from
     * dismissing the overlay is ignored, and this clears an overlay left from the wx login tap
     * when the screen comes back.
     */
    @Override
    protected void onResume() {
        super.onResume();
        registerReceiver(newMessageReceiver, new IntentFilter("com.bralenex.login.success"));
        try {
            JianjianLoading.dismissLoading();
        } catch (Exception e) {

        }
    }

    /**
     * Shared handler for the mode-3 rows bound in initView: location opens a region picker whose
     * result arrives in onItemSelected, birth opens a date picker, and signature opens a paste
     * panel.
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btn_get_pincode) {
            String phone = editText1.getText().toString();
            if (!Utils.checkPhoneValid(phone)) {
                Toast.makeText(this, "手机号不合法~", Toast.LENGTH_SHORT).show();
            }
            sendPincodeMessage();
        } else if (view.getId() == R.id.tv_forgot_password) {
            Intent intent = new Intent(this, ForgotPasswordActivity.class);
            startActivityForResult(intent, 3);

        }else if (view.getId() == R.id.location_input){
          RegionPickDialogFragment dialogFragment = new RegionPickDialogFragment();
          dialogFragment.setRegionSelectedListener(this);
          dialogFragment.show(getSupportFragmentManager(),"");
        }else if (view.getId() == R.id.user_age_input){
            final JianjianDatePickDailogFragment dailog = new JianjianDatePickDailogFragment();
            dailog.setmCallBack(new JianjianDatePickDailogFragment.DataPickInterface() {
                @Override
                public void onDateSelected(int year, int month, int day) {
                    // Keeps only year and month: 1990, 5, 12 gives "1990-5", and the day is
                    // dropped.
                    mBirthStr = year+"-"+month;
                    mBirthTv.setText(mBirthStr);
                }
            });
            dailog.show(getSupportFragmentManager(),"");
        }else if (view.getId() == R.id.user_signature_input){
            final PopPastePanelFragment dialogFragement = new PopPastePanelFragment();
            dialogFragement.setonButtonClick(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Takes the panel's text as the signature, shows it in the row and closes the
                    // panel.
                    mSignatureStr = dialogFragement.getPasteString();
                    mSignatureTv.setText(mSignatureStr);
                    dialogFragement.dismissAllowingStateLoss();
                }
            });
            dialogFragement.show(getSupportFragmentManager(),"");
        }
    }

    /**
     * Handles the avatar chain. Code 4 returns the chosen photo, whose origin path is sent to
     * cropping; code 1 returns the crop, whose URI is kept for upload and shown in userHeader.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1) {
            if (resultCode == RESULT_OK && data != null) {

                mUserIconUri = data.getData();
                userHeader.setImageURI(Uri.parse("file://" + mUserIconUri));
            }
        }
        if (requestCode == 2 && data != null) {
            data.getBooleanExtra("invitation", false);
        }
        if (requestCode == 4) {
            //        照片处理
            if (resultCode == RESULT_OK) {
                RecPhoto url = (RecPhoto) data.getSerializableExtra("intent_data");
                jumpToClip(url.origin);
            }
        }
    }

    /**
     * Crops the image at path into a new temp file from Utils.getTmpFile, with 600 x 600 output,
     * scaling up when smaller and quality 80. The result returns through request code 1.
     */
    protected void jumpToClip(String path) {
        Uri destinationUri = Uri.fromFile(new File(Utils.getTmpFile()));
        Uri sourceUri = Uri.fromFile(new File(path));
        CropImageIntentBuilder cropImage = new CropImageIntentBuilder(600, 600, destinationUri);
        cropImage.setScaleUpIfNeeded(true);
        cropImage.setSourceImage(sourceUri);
        cropImage.setOutputQuality(80);
        startActivityForResult(cropImage.getIntent(this), 1);
    }

    /**
     * Posts the trimmed phone to account/sendcode. errCode 0 lets the countdown run; errCode 100
     * shows a dialog offering cancel or a switch to login mode; any other non-zero code shows a
     * failure toast. Both error paths reset the code button one second later by calling
     * timer.onFinish directly.
     */
    private void sendPincodeMessage() {
        GetPinCodeMessage pinMsg = new GetPinCodeMessage(NetTaskMessage.HTTP_TYPE.HTTP_TYPE_POST, "account/sendcode");
        pinMsg.setParam("phone", editText1.getText().toString().trim());
        pinMsg
                .setFusionCallBack(new JianjianFusionCallBack(this, true) {

                    @Override
                    public void onFinish(FusionMessage message) {
                        super.onFinish(message);
                        GetPinCodeMessage.GetPinCodeResult getCodeResult = (GetPinCodeMessage.GetPinCodeResult) message.getResponseData();
                        if (getCodeResult != null) {
                            if (getCodeResult.errCode !=0){
                                if (getCodeResult.errCode == 100){
                                    TripBaseFragment.DialogClickListener leftClickListener = new TripBaseFragment.DialogClickListener() {

                                        @Override
                                        public void onDialogClickListener() {

                                            if (mDialog!=null&&mDialog.isShowing()){
                                                mDialog.dismiss();
                                            }
                                        }
                                    };
                                    TripBaseFragment.DialogClickListener rightClickListener = new TripBaseFragment.DialogClickListener() {

                                        @Override
                                        public void onDialogClickListener() {

                                            // Switches this screen to login mode without finishing
                                            // it.
                                            loginView();

                                        }
                                    };
                                    mHandler.postDelayed(new Runnable() {

                                        @Override
                                        public void run() {
                                            timer.onFinish();

                                        }
                                    }, 1000);
                                    showTwoButtonDialog("注册提示", "您的手机号已注册，可直接登录", "取消", "去登录", true,
                                            leftClickListener, rightClickListener);
                                }else {
                                    Toast.makeText(LoginActivity.this, "验证码发送失败...", Toast.LENGTH_SHORT).show();
                                    mHandler.postDelayed(new Runnable() {

                                        @Override
                                        public void run() {
                                            timer.onFinish();

                                        }
                                    }, 1000);

                                }

                            }
                      }
                    }
                });
        FusionBus.getInstance(this).sendMessage(pinMsg);
    }

    /**
     * Unregisters the receiver, stops the countdown and ends the analytics page started in
     * onCreate.
     */
    @Override
    protected void onDestroy() {
        unregisterReceiver(newMessageReceiver);
        timer.cancel();
        super.onDestroy();
        MiStatInterface.recordPageEnd();
    }

    /**
     * Closes this screen when the login-success broadcast arrives, including the one this activity
     * sends itself after login or registration.
     */
    private BroadcastReceiver newMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                JianjianLoading.dismissLoading();
            } catch (Exception e) {

            }
            finish();
        }
    };

    /**
     * 此管理器是用来改变按钮显示信息的
     *
     */
    private class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
        }

        /**
         * Also called directly by the error paths of sendPincodeMessage; cancel stops any
         * remaining ticks, so the button stays re-enabled with the retry label.
         */
        @Override
        public void onFinish() {// 计时完毕时触发
            cancel();
            mTvPincode.setText("重新获取");
            ColorStateList csl = getResources().getColorStateList(R.color.colora0a0a0);
            mTvPincode.setTextColor(csl);
            mTvPincode.setEnabled(true);
        }

        /**
         * Disables and greys the code button and shows whole seconds left: 45500 ms left gives 45.
         */
        @Override
        public void onTick(long millisUntilFinished) {
            mTvPincode.setEnabled(false);
            ColorStateList csl = getResources().getColorStateList(R.color.login_button_unclickable);
            mTvPincode.setTextColor(csl);
            mTvPincode.setText(millisUntilFinished / 1000 + "秒");

        }
    }

    /**
     * Region picker callback: joins the two parts with a comma, so province A and city B give
     * "A,B". The result is stored for the register request and shown in the row.
     */
    @Override
    public void onItemSelected(String province, String city) {
        mLocationStr = province+","+city;
        mLocationTv.setText(mLocationStr);
    }
}
