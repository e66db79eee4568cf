/*
 * Collects profile details for a new account after a WeChat sign-in and submits them to bind the
 * account. The launching intent supplies the WeChat name, avatar URL, unionId and openId, and
 * initUI prefills the name and avatar and wires up the form. Picking a photo runs a chooser
 * (request 4) and then a crop (request 1), and the cropped file replaces the WeChat avatar for
 * upload. Submitting validates the name and gender and posts a WXBindMessage through FusionBus. On
 * success it stores the session and user fields, reports analytics, registers push, opens the main
 * screen, broadcasts a login-success action and finishes.
 */
package com.meldaren.recommandationapp.ui;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.bralenex.R;
import com.meldaren.recommandationapp.app.UserAccountInfo;
import com.meldaren.recommandationapp.controller.FusionBus;
import com.meldaren.recommandationapp.controller.FusionMessage;
import com.meldaren.recommandationapp.controller.JianjianFusionCallBack;
import com.meldaren.recommandationapp.data.WXLoginResult;
import com.meldaren.recommandationapp.http.impl.NetTaskMessage;
import com.meldaren.recommandationapp.model.RecPhoto;
import com.meldaren.recommandationapp.module.photochooser.crop.CropImageIntentBuilder;
import com.meldaren.recommandationapp.mvp.photolist.PhotoChooseActivity2;
import com.meldaren.recommandationapp.mvp.profile.View.JianjianDatePickDailogFragment;
import com.meldaren.recommandationapp.service.login.WXBindMessage;
import com.meldaren.recommandationapp.ui.popdialog.JianjianLoading;
import com.meldaren.recommandationapp.ui.popdialog.PopPastePanelFragment;
import com.meldaren.recommandationapp.ui.popdialog.RegionPickDialogFragment;
import com.meldaren.recommandationapp.ui.widget.ClearableEditText;
import com.meldaren.recommandationapp.util.AppConstants;
import com.meldaren.recommandationapp.util.BitmapUtils;
import com.meldaren.recommandationapp.util.DeviceInfoUtils;
import com.meldaren.recommandationapp.util.DownImage;
import com.meldaren.recommandationapp.util.Utils;
import com.xiaomi.mipush.sdk.MiPushClient;
import com.xiaomi.mistatistic.sdk.MiStatInterface;
import com.zhuge.analysis.stat.ZhugeSDK;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class WXBindActivity extends BaseActivity implements View.OnClickListener,
        RegionPickDialogFragment.RegionItemSelectedListener {

    private View mGenderLayout;
    private TextView mMaleItem;
    private TextView mFemaleItem;
    /**
     * Cropped avatar returned by request 1. When set, it is uploaded instead of mWXBmp.
     */
    private Uri mUserIconUri;
    private TextView mLocationTv;
    private TextView mBirthTv;
    private TextView mSignatureTv;
    private TextView mGender;
    private TextView mBtnLogin;
    private SimpleDraweeView mUserIcon;
    private ClearableEditText mEditUserName;
    private String mWXName;
    private String mWXImage;
    /**
     * Bitmap of the WeChat avatar, filled asynchronously by DownImage. It stays null until the
     * download completes, so an early submit sends no image; onDestroy recycles it.
     */
    private Bitmap mWXBmp;
    private String mUnionId;
    private String mOpenId;
    /**
     * Location, birth and signature are optional fields chosen through dialogs, and each is sent
     * only when non-empty.
     */
    private String mLocaionStr;
    private String mBirthStr;
    private String mSignatureStr;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_wx);
        MiStatInterface.recordPageStart(this, "绑定手机号");
        final Intent intent = getIntent();
        mWXName = intent.getStringExtra("userName");
        mWXImage = intent.getStringExtra("headImage");
        mUnionId = intent.getStringExtra("unionId");
        mOpenId = intent.getStringExtra("openId");
        setUpHeader();
        initUI();
    }

    @Override
    protected void setUpHeader() {
        super.setUpHeader();
        // mIvHeaderLeft is inherited and may be null, hence the check before wiring the back
        // action.
        if (mIvHeaderLeft != null) {
            mIvHeaderLeft.setVisibility(View.VISIBLE);
            mIvHeaderLeft.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    finish();
                }
            });
        }
    }

    @Override
    protected String getHeaderTitle() {
        return "完善资料";
    }

    private void initUI() {
        mEditUserName = (ClearableEditText) findViewById(R.id.et_user_name);
        if (!TextUtils.isEmpty(mWXName))
            mEditUserName.setText(mWXName);
        mEditUserName.clearFocus();
        mUserIcon = (SimpleDraweeView) findViewById(R.id.user_icon);
        // The bitmap is downloaded separately for a possible upload, while the view loads the same
        // URL directly for display.
        if (!TextUtils.isEmpty(mWXImage)) {
            DownImage mImageDown = new DownImage(this, mWXImage);
            mImageDown.loadImage(new DownImage.ImageCallBack() {
                @Override
                public void onImageLoaded(Bitmap bitmap) {
                    mWXBmp = bitmap;
                }
            });
            mUserIcon.setImageURI(Uri.parse(mWXImage));
        }
        mUserIcon.setOnClickListener(this);
        mBtnLogin = (TextView) findViewById(R.id.btn_login);
        mBtnLogin.setOnClickListener(this);

        mGender = (TextView) findViewById(R.id.user_gender_tv);
        mGender.setOnClickListener(this);

        mLocationTv = (TextView) findViewById(R.id.location_tv);
        mBirthTv = (TextView) findViewById(R.id.birth_tv);
        mSignatureTv = (TextView) findViewById(R.id.tv_signature);
        mLocationTv.setOnClickListener(this);
        mBirthTv.setOnClickListener(this);
        mSignatureTv.setOnClickListener(this);

        mGenderLayout = findViewById(R.id.gender_layout);
        mFemaleItem = (TextView) findViewById(R.id.female_item);
        mMaleItem = (TextView) findViewById(R.id.male_item);
        // Status 0 shows the gender choice with neither item selected, so checkInputValid blocks
        // submission until one is tapped.
        setupGenderLayout(0);
    }

    /**
     * Statuses 1 and 2 hide the gender choice, and any other value shows it. The shared listener
     * makes the two items mutually exclusive: tapping one selects it with the selected icon and
     * clears the other.
     */
    private void setupGenderLayout(int status) {
        if (status == 1 || status == 2) {
            mGenderLayout.setVisibility(View.GONE);
        } else {
            mGenderLayout.setVisibility(View.VISIBLE);
        }
        android.view.View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Drawable selected = getResources().getDrawable(
                        R.drawable.gender_item_icon_selected);
                final Drawable unselected = getResources().getDrawable(
                        R.drawable.gender_item_icon_unselect);
                if (v == mMaleItem) {
                    mMaleItem.setSelected(true);
                    mMaleItem.setCompoundDrawablesWithIntrinsicBounds(selected, null,
                            null, null);
                    mFemaleItem.setSelected(false);
                    mFemaleItem.setCompoundDrawablesWithIntrinsicBounds(unselected, null,
                            null, null);
                } else {
                    mFemaleItem.setSelected(true);
                    mFemaleItem.setCompoundDrawablesWithIntrinsicBounds(selected, null,
                            null, null);
                    mMaleItem.setSelected(false);
                    mMaleItem.setCompoundDrawablesWithIntrinsicBounds(unselected, null,
                            null, null);
                }
            }
        };
        mMaleItem.setOnClickListener(clickListener);
        mFemaleItem.setOnClickListener(clickListener);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_login) {
            if (checkInputValid()) {
                JianjianLoading.showLoading(this);
                // 保存到服务器
                WXBindMessage message = new WXBindMessage(
                        NetTaskMessage.HTTP_TYPE.HTTP_TYPE_POST);
                message.setParam("name", mEditUserName.getText().toString());
                // Because the selection is exclusive, male selected gives 1 & 1 = 1 and female
                // selected gives 0 & 0 = 0.
                message.setParam("gender", (mMaleItem.isSelected() ? 1 : 0)
                        & (mFemaleItem.isSelected() ? 0 : 1));

                try {
                    // The cropped file takes precedence. Otherwise the downloaded WeChat bitmap is
                    // compressed to a timestamped jpg under the app's phototmp folder, and a
                    // compression failure just leaves the request without an image.
                    if (mUserIconUri != null)
                        message.put("image", new File(mUserIconUri.getPath()));
                    else if (mWXBmp != null) {
                        try {
                            File imageFile = BitmapUtils.compressBitmap(mWXBmp, AppConstants.APP_DEFAULT_PATH + "phototmp/"
                                            + System.currentTimeMillis() + ".jpg"
                            );
                            message.put("image", imageFile);
                        } catch (Exception e) {
                            /** not block action */
                        }
                    }
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
                // 设备个性化的信息
                String deviceInfo = DeviceInfoUtils.getDeviceInfo(this);
                message.setParam("deviceInfo", deviceInfo);
                message.setParam("unionId", mUnionId);
                message.setParam("openId", mOpenId);

                if (!TextUtils.isEmpty(mLocaionStr))
                    message.setParam("area", mLocaionStr);
                if (!TextUtils.isEmpty(mBirthStr))
                    message.setParam("birth", mBirthStr);
                if (!TextUtils.isEmpty(mSignatureStr))
                    message.setParam("signature", mSignatureStr);
                // Both completion paths dismiss the loading indicator shown before the request was
                // built.
                message.setFusionCallBack(new JianjianFusionCallBack(this, true) {

                    @Override
                    public void onFinish(FusionMessage msg) {
                        super.onFinish(msg);
                        JianjianLoading.dismissLoading();
                        Toast.makeText(WXBindActivity.this, "微信登陆成功~", Toast.LENGTH_SHORT).show();
                        WXLoginResult ret = (WXLoginResult) msg.getResponseData();
                        // 保存session信息
                        UserAccountInfo.getInstance().setSession(ret.token);
                        UserAccountInfo.getInstance().setTelePhoneNumber(ret.phone);
                        // A null user falls back to id 0 and empty strings, and any exception is
                        // swallowed so navigation still happens.
                        try {
                            UserAccountInfo.getInstance().setId(ret.user == null ? 0 : ret.user.getId());
                            UserAccountInfo.getInstance().setName(ret.user == null ? "" : ret.user.getName());
                            UserAccountInfo.getInstance().setHeadImageSmall(ret.user == null ? "" : ret.user.getHeadImageSmall());
                            UserAccountInfo.getInstance().setHeadImage(ret.user == null ? "" : ret.user.getHeadImage());
                        } catch (Exception e) {
                        }
                        // Identifies the user to the analytics SDK as mt_ plus the user id, with a
                        // gender property. Any exception, including one from a null user, is
                        // ignored.
                        try {
                            JSONObject loginObj = new JSONObject();
                            loginObj.put("gender", ret.user.getGender() == 2 ? "女"
                                    : "男");

                            ZhugeSDK.getInstance().identify(getApplicationContext(),
                                    "mt_" + ret.user.getId(), loginObj);
                        } catch (Exception e) {
                        }

                        HashMap<String, Object> map = new HashMap<String, Object>();
                        // Gender code 2 maps to female; any other code, or no user, maps to male.
                        map.put("gender", ret.user != null && ret.user.getGender() == 2 ? "女" : "男");
                        map.put("type", "微信绑定");
                        ZhugeSDK.getInstance().track(WXBindActivity.this, "新用户注册成功", map);

                        // Push registration happens only in the app's main process; see
                        // shouldInit.
                        registerMiPush();

                        // 调转到主页
                        Intent mIntent = new Intent();
                        mIntent.putExtra("IS_NEW_USER", 2);
                        mIntent.putExtra("FROM", "绑定手机号");
                        mIntent.setClass(WXBindActivity.this,
                                MainFragmentsActivity.class);
                        startActivity(mIntent);
                        Intent intent = new Intent();
                        intent.setAction("com.bralenex.login.success");
                        // Other components listening for this action learn that a login has
                        // completed.
                        sendBroadcast(intent);
                        finish();
                    }

                    @Override
                    public void onFailed(FusionMessage msg) {
                        super.onFailed(msg);
                        JianjianLoading.dismissLoading();
                    }
                });
                // Nothing is sent when validation fails, and the toast from checkInputValid tells
                // the user why.
                FusionBus.getInstance(this).sendMessage(message);
            }
        } else if (v.getId() == R.id.user_icon) {
            // Opens the chooser in mode 3. Its result comes back as request 4 and goes on to the
            // crop step.
            Intent mIntent = new Intent(this, PhotoChooseActivity2.class);
            mIntent.putExtra("extra.mode", 3);
            startActivityForResult(mIntent, 4);
        } else if (v.getId() == R.id.location_tv) {
            RegionPickDialogFragment dialogFragment = new RegionPickDialogFragment();
            dialogFragment.setRegionSelectedListener(this);
            // The chosen region comes back through onItemSelected.
            dialogFragment.show(getSupportFragmentManager(), "");
        } else if (v.getId() == R.id.birth_tv) {
            JianjianDatePickDailogFragment dailog = new JianjianDatePickDailogFragment();
            dailog.setmCallBack(new JianjianDatePickDailogFragment.DataPickInterface() {

                @Override
                public void onDateSelected(int year, int month, int day) {
                    // Only year and month are kept; for example, 1990, 5, 12 becomes 1990-5.
                    mBirthStr = year + "-" + month;
                    mBirthTv.setText(mBirthStr);
                }
            });
            dailog.show(getSupportFragmentManager(), "");
        } else if (v.getId() == R.id.tv_signature) {
            PopPastePanelFragment dialogFragement = new PopPastePanelFragment();
            dialogFragement
                    .setonButtonClick(new android.view.View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The signature is read from the panel when its button is pressed,
                            // shown in the form, and the panel is then closed.
                            mSignatureStr = dialogFragement.getPasteString();
                            mSignatureTv.setText(mSignatureStr);
                            dialogFragement.dismissAllowingStateLoss();
                        }
                    });
            dialogFragement.show(getSupportFragmentManager(), "");
        }
    }

    private void registerMiPush() {
        if (shouldInit()) {
            MiPushClient.registerPush(this, "YOUR_MIPUSH_APP_ID", "YOUR_MIPUSH_APP_KEY");
        }
    }

    /**
     * Returns true only if a running process has this process's pid and a process name equal to
     * the package name, meaning this is the app's main process. Any other process gets false.
     */
    private boolean shouldInit() {
        ActivityManager am =
                ((ActivityManager) getSystemService(Context.ACTIVITY_SERVICE));
        List<ActivityManager.RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();
        String mainProcessName = getPackageName();
        int myPid = android.os.Process.myPid();
        for (ActivityManager.RunningAppProcessInfo info : processInfos) {
            if (info.pid == myPid && mainProcessName.equals(info.processName)) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 1 is the crop result. Its path is wrapped again with a file scheme for display.
        if (requestCode == 1 && resultCode == RESULT_OK && data != null) {
            mUserIconUri = data.getData();
            mUserIcon.setImageURI(Uri.parse("file://" + mUserIconUri.getPath()));
        }
        // Request 4 is the photo chooser, and the chosen photo's original path is sent on to
        // cropping.
        if (requestCode == 4 && resultCode == RESULT_OK) {
            RecPhoto photo = (RecPhoto) data
                    .getSerializableExtra("intent_data");
            jumpToClip(photo.origin);
        }
    }

    /**
     * Crops to 600x600 at output quality 80 into a temporary file, scaling smaller images up. The
     * result returns as request 1.
     */
    protected void jumpToClip(String path) {
        Uri saveUri = Uri.fromFile(new File(Utils.getTmpFile()));
        Uri sourceUri = Uri.fromFile(new File(path));
        CropImageIntentBuilder cropImageIntentBuilder = new CropImageIntentBuilder(
                600, 600, saveUri);
        cropImageIntentBuilder.setScaleUpIfNeeded(true);
        cropImageIntentBuilder.setSourceImage(sourceUri);
        cropImageIntentBuilder.setOutputQuality(80);
        startActivityForResult(cropImageIntentBuilder.getIntent(this), 1);
    }

    /**
     * The name must be non-empty and one gender item must be selected. The first check that fails
     * shows its toast and returns false.
     */
    private boolean checkInputValid() {
        if (TextUtils.isEmpty(mEditUserName.getText().toString())) {
            Toast.makeText(this, "请输入用户名", Toast.LENGTH_SHORT).show();
            return false;
        } else if (!mMaleItem.isSelected() && !mFemaleItem.isSelected()) {
            Toast.makeText(this, "请选择性别", Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    @Override
    protected void onDestroy() {
        try {
            // Releases the downloaded avatar bitmap, ignoring errors so destruction continues.
            if (mWXBmp != null && !mWXBmp.isRecycled()) {
                mWXBmp.recycle();
                mWXBmp = null;
            }
        } catch (Exception e) {
            // not block action
        }
        super.onDestroy();
        // Ends the page timing started in onCreate.
        MiStatInterface.recordPageEnd();
    }

    @Override
    public void onItemSelected(String province, String city) {
        mLocaionStr = province + "," + city;
        mLocationTv.setText(mLocaionStr);
    }
}
