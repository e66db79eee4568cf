/*
 * Loads the signed-in user's profile with a GET request on the session token and fills an editable
 * profile screen with it: avatar, name, phone, gender, ID, Weibo and WeChat binding, password,
 * area, birth and signature. Each row's click opens a picker, dialog or another activity, and each
 * edit is sent as its own message through the FusionBus. Success callbacks update the shown text,
 * the cached UserProfileDetail and, for some fields, UserAccountInfo or AppPrefs, then raise
 * change type 15 on JianjianObserableCenter. The avatar path runs photo chooser (request 4),
 * cropper (request 1) and upload in that order, each step starting from onActivityResult.
 * mUserProfileDetail stays null until the first load finishes, and onClick ignores every click
 * until then.
 */
package com.meldaren.recommandationapp.ui;

import android.app.ProgressDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.bralenex.R;
import com.meldaren.recommandationapp.app.JianjianObserableCenter;
import com.meldaren.recommandationapp.app.JianjianObserver;
import com.meldaren.recommandationapp.app.UserAccountInfo;
import com.meldaren.recommandationapp.controller.FusionBus;
import com.meldaren.recommandationapp.controller.FusionCallBack;
import com.meldaren.recommandationapp.controller.FusionMessage;
import com.meldaren.recommandationapp.controller.JianjianFusionCallBack;
import com.meldaren.recommandationapp.data.UserProfileDetail;
import com.meldaren.recommandationapp.http.impl.NetTaskMessage;
import com.meldaren.recommandationapp.model.RecPhoto;
import com.meldaren.recommandationapp.module.photochooser.crop.CropImageIntentBuilder;
import com.meldaren.recommandationapp.mvp.photolist.PhotoChooseActivity2;
import com.meldaren.recommandationapp.mvp.profile.View.JianjianDatePickDailogFragment;
import com.meldaren.recommandationapp.mvp.profile.netmessage.ModifyAccountInfoMessage;
import com.meldaren.recommandationapp.persistent.AppPrefs;
import com.meldaren.recommandationapp.service.profile.ModifyProfileMessage;
import com.meldaren.recommandationapp.service.profile.UserProfileDetailMessage;
import com.meldaren.recommandationapp.ui.base.TripBaseFragment;
import com.meldaren.recommandationapp.ui.popdialog.GenderChooseFragment;
import com.meldaren.recommandationapp.ui.popdialog.JianjianLoading;
import com.meldaren.recommandationapp.ui.popdialog.PopPastePanelFragment;
import com.meldaren.recommandationapp.ui.popdialog.RegionPickDialogFragment;
import com.meldaren.recommandationapp.ui.widget.CustomDialog;
import com.meldaren.recommandationapp.ui.widget.UserBarcodePopUpWindow;
import com.meldaren.recommandationapp.util.Utils;
import com.xiaomi.mistatistic.sdk.MiStatInterface;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Observable;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for every tappable row and as the region picker's listener, so the
 * row handlers and the area upload both live in this activity.
 */
public class UserProfileDetailActivity extends BaseActivity implements View.OnClickListener, RegionPickDialogFragment.RegionItemSelectedListener {
    private ImageView mBackIcon;
    private SimpleDraweeView mUserIcon;
    private TextView mUserName;
    private TextView mTitle;
    private TextView mUserNumber;
    private View mPhoneLayout;
    private View mPhoneArrow;
    private ProgressDialog mProgressDialog;
    private RelativeLayout mUserNameLL, mUserIconLL;
    /**
     * Output of the cropper, set in onActivityResult for request 1 and read later by
     * uploadUserIcon both for the file it posts and for the local preview it shows.
     */
    private Uri mUserIconUri;
    /**
     * Null until initData's callback stores the server response; the upload helpers then write
     * edited values back into it, so it mirrors what the screen shows.
     */
    private UserProfileDetail mUserProfileDetail;
    /**
     * Built on first use and kept, so later edits reuse the same dialog with a freshly inflated
     * input view.
     */
    private CustomDialog mEditNameDialog;
    private View mTvSetPassword;
    private TextView wxStatusTv;
    private TextView weiboStatusTv;
    private View mUserMituLL;
    private TextView mUserMitu;
    private ImageView mIvMituArrow;
    private View mLocationLayout, mWeiboLayout, mBarcodeLayout, mBirthLayout, mSignatureLayout, genderLayout, genderArrow;
    private TextView mLocationTv, mBrithTv, mSignatureTv, genderTv;
    //昵称中以英文字母开头，包含英文字母、数字、下划线的字符串，长度为【6-15】
    private static final String MITUID_PATTERN = "^[a-zA-Z][a-zA-Z0-9_]{5,14}$";
    /**
     * Compiled once and shared by isMituIdValid. Example: "a_1234" (six chars, letter first)
     * matches, "abcde" is too short and "1abcde" starts with a digit, so both fail.
     */
    private static final Pattern PATTERN = Pattern.compile(MITUID_PATTERN);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The loading indicator is shown before the layout is set and is dismissed only in
        // initData's success callback; on failure the activity finishes instead.
        JianjianLoading.showLoading(this);
        setContentView(R.layout.activity_edit_userinfo);
        getIntent();
        mUserIcon = (SimpleDraweeView) findViewById(R.id.user_icon);
        mUserIconLL = (RelativeLayout) findViewById(R.id.user_icon_ll);
        mUserName = (TextView) findViewById(R.id.user_name);
        mUserNameLL = (RelativeLayout) findViewById(R.id.user_name_ll);
        mUserNumber = (TextView) findViewById(R.id.user_number);
        mTitle = (TextView) findViewById(R.id.tv_header);
        mBackIcon = (ImageView) findViewById(R.id.ivLeftMenuBtn);

        mUserMituLL = findViewById(R.id.ll_mitu);
        mUserMitu = (TextView) findViewById(R.id.tv_mitu);
        mTvSetPassword = findViewById(R.id.tv_forgot_password);
        mWeiboLayout = findViewById(R.id.ll_weibo);
        genderLayout = findViewById(R.id.ll_gender);
        genderTv = (TextView) findViewById(R.id.tv_gender);
        genderArrow = findViewById(R.id.iv_gender_arrow);
        mBarcodeLayout = findViewById(R.id.ll_erweima);
        mLocationLayout = findViewById(R.id.ll_location);
        mLocationTv = (TextView) findViewById(R.id.tv_location);
        mBirthLayout = findViewById(R.id.ll_birth);
        mBrithTv = (TextView) findViewById(R.id.tv_birth);
        mSignatureLayout = findViewById(R.id.ll_signature);
        mSignatureTv = (TextView) findViewById(R.id.tv_signature);

        mTitle.setText(R.string.edit_userinfo_title);
        mBackIcon.setOnClickListener(this);
        mUserIconLL.setOnClickListener(this);
        mUserNameLL.setOnClickListener(this);
        mUserMituLL.setOnClickListener(this);
        mIvMituArrow = (ImageView) findViewById(R.id.iv_mitu_arrow);
        mWeiboLayout.setOnClickListener(this);
        mBarcodeLayout.setOnClickListener(this);
        mLocationLayout.setOnClickListener(this);
        mBirthLayout.setOnClickListener(this);
        mSignatureLayout.setOnClickListener(this);
        mPhoneLayout = findViewById(R.id.user_number_ll);
        mPhoneArrow = findViewById(R.id.phone_arror);
        weiboStatusTv = (TextView) findViewById(R.id.tv_weibo_status);
        wxStatusTv = (TextView) findViewById(R.id.tv_wx_status);
        // The request is sent after every view is bound, because its callback writes into all of
        // them.
        initData();
        // Registers for change type 15, the same type notifyUserDataChanged raises.
        JianjianObserableCenter.getInstance().addObserver(observer, 15);

    }

    @Override
    protected void setUpHeader() {
        super.setUpHeader();
        if (mIvHeaderLeft != null) {
            mIvHeaderLeft.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Finishing through the header's back button reports result code 1, replacing
                    // any RESULT_OK set by an earlier successful edit, because only the last
                    // setResult before finish is delivered.
                    setResult(1, null);
                    finish();
                }
            });
        }
    }

    /**
     * Sends the profile request with the session token. On success it stores the response and
     * redraws every row from it; the observer calls it again to reload. On failure it shows a
     * toast and closes the screen, since no row can work without profile data.
     */
    private void initData() {
        UserProfileDetailMessage message = new UserProfileDetailMessage(NetTaskMessage.HTTP_TYPE.HTTP_TYPE_GET);
        message.setParam("token", AppPrefs.getInstance(this).getSessionId());
        message.setFusionCallBack(new FusionCallBack() {
            @Override
            public void onFinish(FusionMessage msg) {
                super.onFinish(msg);
                mUserProfileDetail = (UserProfileDetail) msg.getResponseData();
                // Shows the small head image URL from the server; uploadUserIcon later replaces it
                // with the local cropped file.
                mUserIcon.setImageURI(Uri.parse(mUserProfileDetail.getHeadImageSmall()));
                mUserName.setText(mUserProfileDetail.getName());
                // Order among these helpers is free, but all must run after mUserProfileDetail is
                // set because each reads from it.
                uploadPhoneNumber();
                setGenderData(mUserProfileDetail.getGender());
                setMituId();
                uploadWeiboStatus();
                uploadWXStatus();
                uploadhasPassword();
                uploadLocation(mUserProfileDetail.getArea());
                uploadBirth(mUserProfileDetail.birth);
                uploadSignature(mUserProfileDetail.getSignature());
                // The loading indicator hides only after the rows are filled.
                JianjianLoading.dismissLoading(300);

            }

            @Override
            public void onFailed(FusionMessage msg) {
                super.onFailed(msg);
                Toast.makeText(UserProfileDetailActivity.this, R.string.query_failed, Toast.LENGTH_SHORT).show();
                finish();
            }
        });
        FusionBus.getInstance(this).sendMessage(message);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Value 2 means unset and shows "未设置" in the header colour; 0 shows female, and any other
     * value, such as 1 from the male button, shows male in grey. Both branches show the arrow and
     * attach the click listener, so gender stays editable after it is set.
     */
    private void setGenderData(int genderValue) {
        if (genderValue == 2) {
            ColorStateList csl = getResources().getColorStateList(R.color.header_background);
            genderTv.setTextColor(csl);
            genderTv.setText("未设置");
            genderArrow.setVisibility(View.VISIBLE);
            genderLayout.setOnClickListener(this);
        } else {
            ColorStateList csl = getResources().getColorStateList(R.color.BG_GRAY);
            genderTv.setTextColor(csl);
            if (genderValue == 0) {
                genderTv.setText("女");
            } else {
                genderTv.setText("男");
            }
            genderArrow.setVisibility(View.VISIBLE);
            genderLayout.setOnClickListener(this);
        }
    }

    /**
     * An empty ID leaves the row enabled with its arrow; once an ID exists the row is disabled,
     * its arrow hidden, and the ID is copied into UserAccountInfo. Disabling the row means onClick
     * no longer sees taps on it, so the ID can be set only while empty.
     */
    private void setMituId() {
        if (TextUtils.isEmpty(mUserProfileDetail.getMituId())) {
            mIvMituArrow.setVisibility(View.VISIBLE);
            mUserMituLL.setEnabled(true);
            mUserMitu.setText("未设置");
            mUserMitu.setTextColor(getResources().getColor(R.color.header_background));
        } else {
            mUserMituLL.setEnabled(false);
            mIvMituArrow.setVisibility(View.GONE);
            mUserMitu.setText(mUserProfileDetail.getMituId());
            mUserMitu.setTextColor(getResources().getColor(R.color.BG_GRAY));
            UserAccountInfo.getInstance().setMituId(mUserProfileDetail.getMituId());
        }
    }

    @Override
    public void onClick(View v) {
        // Every branch below reads mUserProfileDetail, so clicks before the first successful load
        // are dropped.
        if (mUserProfileDetail == null)
            return;
        if (mBackIcon == v) {
            finish();
        } else if (mUserNameLL == v) {
            showEditNameDialog(true);
        } else if (mUserIconLL == v) {
            Intent intent = new Intent(UserProfileDetailActivity.this, PhotoChooseActivity2.class);
            // Mode 3 and request 4 send the chosen photo back to onActivityResult, which hands it
            // to jumpToClip.
            intent.putExtra("extra.mode", 3);
            startActivityForResult(intent, 4);
        } else if (v.getId() == R.id.ll_mitu) {
            startMituIDSetting();
        } else if (v.getId() == R.id.tv_forgot_password) {
            Intent intent = new Intent(this, ForgotPasswordActivity.class);
            // Request 3 makes onActivityResult hide the set-password link when the reset activity
            // returns RESULT_OK.
            startActivityForResult(intent, 3);
        } else if (genderLayout == v) {
            genderChooser = new GenderChooseFragment();
            View.OnClickListener clickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (v.getId() == R.id.male) {
                        // Only the male button's id maps to 1; any other clicked view in the
                        // chooser maps to 0.
                        updateUserGender(1);
                    } else {
                        updateUserGender(0);
                    }
                    // Dismissal allows state loss so a tap right before the activity saves its
                    // state does not throw.
                    genderChooser.dismissAllowingStateLoss();
                }
            };
            genderChooser.setClickListener(clickListener);
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            // Guards against adding the new fragment twice within one transaction.
            if (!genderChooser.isAdded()) {
                ft.add(genderChooser, "longPressFragment");
                ft.commitAllowingStateLoss();
            }
        } else if (mWeiboLayout == v) {
            //微博绑定
            final Intent intent = new Intent(this, WeiboAuthorActivity.class);
            // The bound state comes from UserAccountInfo rather than from the loaded profile, so
            // an empty Weibo name there means bind (type 1) and a non-empty one asks for
            // confirmation before unbinding (type 2).
            if (TextUtils.isEmpty(UserAccountInfo.getInstance().getWeiboName())) {
                //绑定微博
                intent.putExtra("type", 1);
                startActivity(intent);
            } else {
                //解绑微博
                TripBaseFragment.DialogClickListener positionListener = new TripBaseFragment.DialogClickListener() {
                    @Override
                    public void onDialogClickListener() {
                        // On confirm the keyboard is hidden and WeiboAuthorActivity is started
                        // with type 2 before the confirmation dialog closes.
                        Utils.hideKeyboard(mWeiboLayout, UserProfileDetailActivity.this);
                        intent.putExtra("type", 2);
                        startActivity(intent);
                        mDialog.dismiss();
                    }
                };
                TripBaseFragment.DialogClickListener negativeListener = new TripBaseFragment.DialogClickListener() {
                    @Override
                    public void onDialogClickListener() {
                        mDialog.dismiss();
                    }
                };
                showTwoButtonDialog("解除微博绑定", "是否确定解除微博绑定？", "取消",
                        "确定", false, negativeListener, positionListener);
            }

        } else if (v.getId() == R.id.ll_erweima) {
            //二维码
            new UserBarcodePopUpWindow(mBarcodeLayout, mUserProfileDetail).show();
            // Counts each barcode tap as an event under the "我的" category.
            MiStatInterface.recordCountEvent("我的", "点击二维码");
        } else if (v.getId() == R.id.ll_location) {
            RegionPickDialogFragment dialogFragment = new RegionPickDialogFragment();
            dialogFragment.setRegionSelectedListener(this);//设置地址选择监听
            // A selected region comes back through onItemSelected.
            dialogFragment.show(getSupportFragmentManager(), "");
        } else if (v.getId() == R.id.ll_birth) {
            JianjianDatePickDailogFragment dailog = new JianjianDatePickDailogFragment();
            dailog.setmCallBack(new JianjianDatePickDailogFragment.DataPickInterface() {
                @Override
                public void onDateSelected(final int year, final int month, int day) {
                    ModifyAccountInfoMessage msg = new ModifyAccountInfoMessage();
                    msg.setParam("birth", year + "-" + month);
                    msg.setFusionCallBack(new FusionCallBack() {
                        @Override
                        public void onFinish(FusionMessage msg) {
                            super.onFinish(msg);
                            // The screen and cached profile are updated only after the server
                            // accepts the value; a failed request leaves the old birth shown.
                            uploadBirth(year + "-" + month);
                            notifyUserDataChanged();
                        }

                        @Override
                        public void onFailed(FusionMessage msg) {
                            super.onFailed(msg);
                        }
                    });
                    // A request is sent only when the picked year-month differs from the stored
                    // birth, so picking the current value sends nothing.
                    if (!(year + "-" + month).equals(mUserProfileDetail.birth)) {
                        FusionBus.getInstance(UserProfileDetailActivity.this).sendMessage(msg);
                    }

                }
            });
            dailog.show(getSupportFragmentManager(), "");
        } else if (v.getId() == R.id.ll_signature) {
            final ClipboardManager clip = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            // The current signature is put on the clipboard before the paste panel opens.
            clip.setText(mUserProfileDetail.getSignature());
            final PopPastePanelFragment dialogFragement = new PopPastePanelFragment();
            dialogFragement.setonButtonClick(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The pasted text is captured once so the success callback shows exactly what
                    // was sent.
                    final String str = dialogFragement.getPasteString();
                    // An empty paste shows a toast and keeps the panel open; a non-empty one is
                    // sent and the panel is dismissed without waiting for the reply.
                    if (TextUtils.isEmpty(dialogFragement.getPasteString())) {
                        Toast.makeText(UserProfileDetailActivity.this, "签名不能为空", Toast.LENGTH_SHORT).show();
                    } else {
                        ModifyAccountInfoMessage msg = new ModifyAccountInfoMessage();
                        msg.setParam("signature", dialogFragement.getPasteString());
                        msg.setFusionCallBack(new FusionCallBack() {
                            @Override
                            public void onFinish(FusionMessage msg) {
                                super.onFinish(msg);
                                uploadSignature(str);
                                notifyUserDataChanged();
                            }

                            @Override
                            public void onFailed(FusionMessage msg) {
                                super.onFailed(msg);
                            }
                        });
                        FusionBus.getInstance(UserProfileDetailActivity.this).sendMessage(msg);
                        dialogFragement.dismissAllowingStateLoss();
                    }
                }
            });
            dialogFragement.show(getSupportFragmentManager(), "");
        } else if (v.getId() == R.id.user_number_ll) {
            Intent intent = new Intent(this, CommenActivity.class);
            intent.putExtra("pagetype", 23);
            Bundle bundle = new Bundle();
            // The extras bundle is added empty; pagetype 23 selects the page in CommenActivity.
            intent.putExtra("Bundle", bundle);
            startActivity(intent);
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 1 is the cropper's result; its data URI is the crop output, and the upload
        // starts only when both the intent and the URI are present.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            if (data != null) {
                mUserIconUri = data.getData();
                if (mUserIconUri != null) {
                    uploadUserIcon();
                }
            }
        } else if (requestCode == 3 && resultCode == RESULT_OK) {
            mTvSetPassword.setVisibility(View.GONE);
        } else if (requestCode == 118 && resultCode == RESULT_OK) {
            // Request 118 returns from MituIDSettingActivity; a non-empty "mituId" extra updates
            // the cached profile and redraws the row, which then disables it.
            String mituId = data.getStringExtra("mituId");
            if (!TextUtils.isEmpty(mituId)) {
                mUserProfileDetail.setMituId(mituId);
                setMituId();
            }
        }
        // A separate if rather than another else branch, checked after the others; it takes the
        // chosen RecPhoto from "intent_data" and passes its origin path to the cropper.
        if (requestCode == 4 && resultCode == RESULT_OK) {
            RecPhoto photo = (RecPhoto) data.getSerializableExtra("intent_data");
            jumpToClip(photo.origin);
        }
    }

    /**
     * Starts the cropper on the given image, writing a 600 by 600 result at quality 80 to a temp
     * file and scaling smaller images up; its result comes back as request 1.
     */
    protected void jumpToClip(String path) {
        Uri saveUri = Uri.fromFile(new File(Utils.getTmpFile()));
        Uri sourceUri = Uri.fromFile(new File(path));
        CropImageIntentBuilder builder = new CropImageIntentBuilder(600, 600, saveUri);
        builder.setScaleUpIfNeeded(true);
        builder.setSourceImage(sourceUri);
        builder.setOutputQuality(80);
        startActivityForResult(builder.getIntent(this), 1);
    }

    /**
     * Posts the cropped file from mUserIconUri with the session token to "user/uploadhead". On
     * success it shows the local file, marks the result OK and copies the returned
     * "data.headImageSmall" and "data.url" into UserAccountInfo. If attaching the file throws
     * FileNotFoundException, nothing is sent and no dialog is shown.
     */
    private void uploadUserIcon() {
        ModifyProfileMessage message = new ModifyProfileMessage("user/uploadhead", NetTaskMessage.HTTP_TYPE.HTTP_TYPE_POST);
        try {
            message.setParam("token", AppPrefs.getInstance(this).getSessionId());
            message.put("image", new File(mUserIconUri.getPath()));
            message.setFusionCallBack(new FusionCallBack() {
                @Override
                public void onFailed(FusionMessage msg) {
                    super.onFailed(msg);
                    mProgressDialog.dismiss();

                }

                @Override
                public void onFinish(FusionMessage msg) {
                    super.onFinish(msg);
                    // RESULT_OK tells the caller the profile changed, unless the header back
                    // button later replaces it with 1.
                    setResult(RESULT_OK, null);
                    // The preview uses the local cropped file, so it appears even when the
                    // response cannot be parsed.
                    mUserIcon.setImageURI(Uri.parse("file://" + mUserIconUri.getPath()));
                    mProgressDialog.dismiss();
                    final String modifyInfo = (String) msg.getResponseData();
                    notifyUserDataChanged();
                    JSONObject jsonObject;
                    try {
                        // A JSON error is only printed; the preview and result code set above stay
                        // in place, while the cached head images in UserAccountInfo keep their old
                        // values.
                        jsonObject = new JSONObject(modifyInfo);
                        final String headImageSmall = jsonObject.getJSONObject("data").getString("headImageSmall");
                        final String headImage = jsonObject.getJSONObject("data").getString("url");
                        UserAccountInfo.getInstance().setHeadImageSmall(headImageSmall);
                        UserAccountInfo.getInstance().setHeadImage(headImage);
                        UserAccountInfo.getInstance().setIsDefaultImage(false);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            });
            FusionBus.getInstance(this).sendMessage(message);
            // The progress dialog is created once and shared with the name and gender updates; it
            // is shown after the message is handed to the bus, and both callbacks dismiss it.
            if (mProgressDialog == null) {
                mProgressDialog = new ProgressDialog(this);
            }
            mProgressDialog.setMessage(getResources().getString(R.string.uploading));
            mProgressDialog.show();
        } catch (FileNotFoundException e) {

        }

    }

    /**
     * Despite its first parameter's name, it sends either a new name to "user/updatename" or a new
     * ID to "user/updatemituid", chosen by isUpdateName, which also picks the parameter key. On
     * success it updates the shown text, the cached profile and UserAccountInfo; the name branch
     * also saves to AppPrefs.
     */
    private void updateUserName(final String name, final boolean isUpdateName) {
        String action = isUpdateName ? "user/updatename" : "user/updatemituid";
        String s = isUpdateName ? "name" : "mituId";
        ModifyProfileMessage message = new ModifyProfileMessage(action, NetTaskMessage.HTTP_TYPE.HTTP_TYPE_POST);
        message.setParam("token", AppPrefs.getInstance(this).getSessionId());
        message.setParam(s, name);
        message.setFusionCallBack(new JianjianFusionCallBack(this, true) {
            @Override
            public void onFailed(FusionMessage msg) {
                super.onFailed(msg);
                mProgressDialog.dismiss();
            }

            @Override
            public void onFinish(FusionMessage msg) {
                super.onFinish(msg);
                setResult(RESULT_OK, null);
                if (isUpdateName) {
                    mUserName.setText(name);
                    mUserProfileDetail.setName(name);
                    AppPrefs.getInstance(UserProfileDetailActivity.this).setUserName(name);
                    UserAccountInfo.getInstance().setName(name);
                } else {
                    mUserMitu.setText(name);
                    UserAccountInfo.getInstance().setMituId(name);
                    mUserProfileDetail.setMituId(name);
                    // Redrawing through setMituId disables the row now that an ID exists.
                    setMituId();
                }
                notifyUserDataChanged();
                mProgressDialog.dismiss();
            }
        });
        FusionBus.getInstance(this).sendMessage(message);
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(this);
        }
        mProgressDialog.setMessage(getResources().getString(R.string.uploading));
        mProgressDialog.show();
    }

    /**
     * Posts gender 1 or 0 from the chooser; on success stores it in UserAccountInfo and redraws
     * the row through setGenderData.
     */
    private void updateUserGender(final int gender) {
        String action = "user/updategender";
        String param = "gender";
        ModifyProfileMessage message = new ModifyProfileMessage(action, NetTaskMessage.HTTP_TYPE.HTTP_TYPE_POST);
        message.setParam("token", AppPrefs.getInstance(this).getSessionId());
        message.setParam(param, gender);
        message.setFusionCallBack(new JianjianFusionCallBack(this, true) {
            @Override
            public void onFailed(FusionMessage msg) {
                super.onFailed(msg);
                mProgressDialog.dismiss();
            }

            @Override
            public void onFinish(FusionMessage msg) {
                super.onFinish(msg);
                UserAccountInfo.getInstance().setGender(gender);
                setGenderData(gender);
                mProgressDialog.dismiss();
                notifyUserDataChanged();
            }
        });
        FusionBus.getInstance(this).sendMessage(message);
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(this);
        }
        mProgressDialog.setMessage(getResources().getString(R.string.uploading));
        mProgressDialog.show();
    }

    //isUpdateName :true 修改用户名,false 修改mituId
    private void showEditNameDialog(final boolean isUpdateName) {
        if (mEditNameDialog == null) {
            mEditNameDialog = new CustomDialog(this, 0);
        }
        final String text;
        if (isUpdateName) {
            text = mUserProfileDetail.getName();
        } else {
            text = mUserProfileDetail.getMituId();
        }
        final int hint;
        if (isUpdateName) {
            hint = R.string.username_empty;
        } else {
            hint = R.string.mituid_empty;
        }

        final LinearLayout editView = (LinearLayout) mEditNameDialog.getLayoutInflater().inflate(
                R.layout.simple_input_layout, null);

        final EditText editText = (EditText) editView.findViewById(R.id.edittext);
        editText.setText(text);
        // A null or empty current value puts the cursor at 0 rather than calling length on it.
        editText.setSelection(!TextUtils.isEmpty(text) ? text.length() : 0);
        TripBaseFragment.DialogClickListener positiveListener = new TripBaseFragment.DialogClickListener() {
            @Override
            public void onDialogClickListener() {
                final String newName = editText.getText().toString();
                if (TextUtils.isEmpty(newName)) {
                    Toast.makeText(UserProfileDetailActivity.this, hint, Toast.LENGTH_SHORT).show();
                } else {
                    if (isUpdateName) {
                        updateUserName(newName, isUpdateName);
                        mEditNameDialog.dismiss();
                    } else {
                        // A failed format check shows the length and character rule as a long
                        // toast and sends nothing.
                        if (!isMituIdValid(newName)) {
                            Toast.makeText(UserProfileDetailActivity.this, "咪兔号6到15位，只能以英文字母开头，包含英文字母、数字、下划线", Toast.LENGTH_LONG).show();
                        } else {
                            TripBaseFragment.DialogClickListener positionListner = new TripBaseFragment.DialogClickListener() {
                                @Override
                                public void onDialogClickListener() {
                                    updateUserName(newName, isUpdateName);
                                }
                            };
                            TripBaseFragment.DialogClickListener negativeListener = new TripBaseFragment.DialogClickListener() {
                                @Override
                                public void onDialogClickListener() {
                                    mDialog.dismiss();
                                }
                            };
                            showTwoButtonDialog("修改咪兔号", "咪兔号只能修改一次，确定修改吗？", "取消",
                                    "确定", false, negativeListener, positionListner);
                        }
                    }
                }


            }
        };
        TripBaseFragment.DialogClickListener negativeListner = new TripBaseFragment.DialogClickListener() {
            @Override
            public void onDialogClickListener() {
                mEditNameDialog.dismiss();
            }
        };
        // Button labels are set before setCustomDialog attaches the input view and the two
        // listeners.
        mEditNameDialog.setBottonText("取消", "确定");
        mEditNameDialog.setCustomDialog(editView, negativeListner,
                positiveListener, 12);
        mEditNameDialog.show();

    }

    /**
     * Uses matches, so the whole string must fit the pattern, not only a prefix.
     */
    private boolean isMituIdValid(String id) {
        return PATTERN.matcher(id).matches();
    }

    private void startMituIDSetting() {
        Intent intent = new Intent(this, MituIDSettingActivity.class);
        // Request 118 is matched in onActivityResult to read back the new ID.
        startActivityForResult(intent, 118);
    }

    /**
     * An empty Weibo name shows "未绑定" in the header colour; otherwise the name is shown in grey.
     */
    private void uploadWeiboStatus() {
        if (TextUtils.isEmpty(mUserProfileDetail.getWeiBoName())) {
            weiboStatusTv.setText("未绑定");
            weiboStatusTv.setTextColor(getResources().getColor(R.color.header_background));
        } else {
            weiboStatusTv.setText(mUserProfileDetail.getWeiBoName());
            weiboStatusTv.setTextColor(getResources().getColor(R.color.BG_GRAY));
        }
    }

    /**
     * Only an unbound number gets a click listener, which leads to the phone binding page; a bound
     * number hides the arrow and the row stays inert.
     */
    private void uploadPhoneNumber() {
        if (TextUtils.isEmpty(mUserProfileDetail.getPhoneNumber())) {
            mUserNumber.setText("未绑定");
            mUserNumber.setTextColor(getResources().getColor(R.color.header_background));
            mPhoneLayout.setOnClickListener(this);
        } else {
            mPhoneArrow.setVisibility(View.INVISIBLE);
            mUserNumber.setText(mUserProfileDetail.getPhoneNumber());
            mUserNumber.setTextColor(getResources().getColor(R.color.BG_GRAY));
        }
    }

    private void uploadWXStatus() {
        if (!mUserProfileDetail.isWeiXinBinded()) {
            wxStatusTv.setText("未绑定");
            wxStatusTv.setTextColor(getResources().getColor(R.color.header_background));
        } else {
            // A bound account with no nickname shows "已绑定" instead of a blank.
            wxStatusTv.setText(TextUtils.isEmpty(mUserProfileDetail.getWeiXinNickName()) ? "已绑定" : mUserProfileDetail.getWeiXinNickName());
            wxStatusTv.setTextColor(getResources().getColor(R.color.BG_GRAY));
        }
    }

    /**
     * The set-password link is shown and clickable only when the account has no password.
     */
    private void uploadhasPassword() {
        if (!mUserProfileDetail.isHasPassword()) {
            mTvSetPassword.setVisibility(View.VISIBLE);
            mTvSetPassword.setOnClickListener(this);
        } else {
            mTvSetPassword.setVisibility(View.GONE);
        }
    }

    /**
     * Stores the area back into the cached profile before drawing it, so the area row and
     * mUserProfileDetail stay in step after onItemSelected.
     */
    private void uploadLocation(String areaStr) {
        mUserProfileDetail.setArea(areaStr);
        if (!TextUtils.isEmpty(areaStr)) {
            mLocationTv.setText(areaStr);
            mLocationTv.setTextColor(getResources().getColor(R.color.BG_GRAY));
        } else {
            mLocationTv.setText("未设置");
            mLocationTv.setTextColor(getResources().getColor(R.color.header_background));
        }
    }

    /**
     * Like uploadLocation, it writes the value into the cached profile first, then shows it in
     * grey or "未设置" in the header colour when empty.
     */
    private void uploadSignature(String mSignatureStr) {
        mUserProfileDetail.setSignature(mSignatureStr);
        if (!TextUtils.isEmpty(mSignatureStr)) {
            mSignatureTv.setText(mSignatureStr);
            mSignatureTv.setTextColor(getResources().getColor(R.color.BG_GRAY));
        } else {
            mSignatureTv.setText("未设置");
            mSignatureTv.setTextColor(getResources().getColor(R.color.header_background));
        }
    }

    private void uploadBirth(String data) {
        // The birth field is written directly, and the birth picker later compares against it to
        // skip sending an unchanged value.
        mUserProfileDetail.birth = data;
        if (!TextUtils.isEmpty(data)) {
            mBrithTv.setText(data);
            mBrithTv.setTextColor(getResources().getColor(R.color.BG_GRAY));
        } else {
            mBrithTv.setText("未设置");
            mBrithTv.setTextColor(getResources().getColor(R.color.header_background));
        }
    }

    private GenderChooseFragment genderChooser;

    /**
     * Reloads the whole profile when a notification carries an Intent whose DATA_CHANGE_TYPE extra
     * is 15. With null data the type stays 0, so this activity's own notifyUserDataChanged, which
     * passes null, does not trigger a reload here.
     */
    JianjianObserver observer = new JianjianObserver() {
        @Override
        public void update(Observable observable, Object data) {
            int type = 0;
            if (null != data) {
                type = ((Intent) data).getIntExtra(DATA_CHANGE_TYPE, 0);
            }
            if (type == 15) {
                initData();
            }
        }
    };

    private void notifyUserDataChanged() {
        // setChanged must come before notifyObservers for the center's observers to be told.
        JianjianObserableCenter.getInstance().setChanged(15);
        JianjianObserableCenter.getInstance().notifyObservers(15, null);
    }

    @Override
    protected void onDestroy() {
        // Runs before super.onDestroy, while the activity's fields are still in place.
        UserAccountInfo.getInstance().deleteObserver(observer);
        super.onDestroy();
    }

    @Override
    public void onItemSelected(final String province, final String city) {
        ModifyAccountInfoMessage msg = new ModifyAccountInfoMessage();
        msg.setParam("area", province + "," + city.trim());
        msg.setFusionCallBack(new FusionCallBack() {
            @Override
            public void onFinish(FusionMessage msg) {
                super.onFinish(msg);
                uploadLocation(province + "," + city);
                notifyUserDataChanged();
            }

            @Override
            public void onFailed(FusionMessage msg) {
                super.onFailed(msg);
            }
        });
        FusionBus.getInstance(UserProfileDetailActivity.this).sendMessage(msg);
    }
}
