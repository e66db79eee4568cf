/*
 * Builds the settings screen, where each row does one job. The cache row shows the image cache
 * size and clears it on a background thread. Logout asks for confirmation, then sends a logout
 * request through the message bus and wipes local data once the request finishes. The update row
 * is active only when a newer version is known, and the feedback row copies the contact name to
 * the clipboard. A single main-thread Handler connects the parts: the cache-clearing thread
 * reports back through it, and it times a three-tap gesture on the app icon that shows the channel
 * ID.
 */
package com.meldaren.recommandationapp.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.bralenex.R;
import com.meldaren.recommandationapp.app.UserAccountInfo;
import com.meldaren.recommandationapp.cache.CacheManager;
import com.meldaren.recommandationapp.controller.FusionBus;
import com.meldaren.recommandationapp.controller.FusionCallBack;
import com.meldaren.recommandationapp.controller.FusionMessage;
import com.meldaren.recommandationapp.http.impl.NetTaskMessage;
import com.meldaren.recommandationapp.persistent.AppPrefs;
import com.meldaren.recommandationapp.service.login.LogoutMessage;
import com.meldaren.recommandationapp.ui.base.TripBaseFragment;
import com.meldaren.recommandationapp.update.UpdateManager;
import com.meldaren.recommandationapp.util.DeviceInfoUtils;
import com.meldaren.recommandationapp.util.Utils;
import com.xiaomi.mistatistic.sdk.MiStatInterface;
import com.zhuge.analysis.stat.ZhugeSDK;

public class SettingsActivity extends BaseActivity {


    /**
     * Message codes for the icon-tap gesture, distinct from 0, which the cache-clearing thread
     * sends; REVERT_SHOW_MSG ends the one-second tap window and SHOW_MSG fires once three taps
     * land inside it.
     */
    private static int REVERT_SHOW_MSG = 1001;
    private static int SHOW_MSG = 1002;

    private View rlClearCache;
    private View rlLogout;
    private View rlCheckVersion;
    private View rlFeedback;

    private TextView mTvCurrentVersion;

    private View mAppIcon;

    /**
     * Icon taps counted in the current window; both gesture messages reset it to 0.
     */
    private int mClickNum;

    /**
     * Size read once in onCreate, before any clearing, so the result toast reports the amount
     * freed rather than what remains; it stays 0 if the read throws.
     */
    private float mOrigCacheSize = 0;
    
    /**
     * Built as a field initializer while the activity is constructed on the main thread, so
     * handleMessage runs on the UI thread and may touch views; each what value is checked
     * separately.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Sent by the clearing thread when it is done: hide the progress dialog, then reread
            // the size for the label.
            if(msg.what == 0) {
                dismissProgress();

                updateCacheSize();

                Toast.makeText(SettingsActivity.this,
                        getString(R.string.clear_cache_result, String.valueOf(mOrigCacheSize)) ,
                        Toast.LENGTH_LONG ).show();
            }

            // A second passed before the third tap, so the count starts over.
            if( msg.what == REVERT_SHOW_MSG ) {
                mClickNum = 0;
            }

            if( msg.what == SHOW_MSG ) {
                mClickNum = 0;
                Toast.makeText(SettingsActivity.this, "channelID:" + DeviceInfoUtils.channel, Toast.LENGTH_SHORT).show();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_settings);

        setUpHeader();
        
        MiStatInterface.recordPageStart(SettingsActivity.this, "设置");
        
        rlClearCache = findViewById(R.id.rl_clear_cache);
        try {
            // A failed size read is only logged, so the screen still opens.
            mOrigCacheSize = CacheManager.getImageCacheSize(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        updateCacheSize();
        rlClearCache.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showProgress(getString(R.string.clear_cache));
                // Clearing runs off the UI thread so the screen stays responsive; since views
                // cannot be touched there, completion is handed to mHandler as message 0.
                Runnable r = new Runnable() {
                    @Override
                    public void run() {
                        CacheManager.clearImageCache(SettingsActivity.this);
                        mHandler.sendEmptyMessage(0);
                    }
                };
                Thread t = new Thread(r);
                t.start();
                
                MiStatInterface.recordCountEvent("设置", "点击清除缓存");
            }
        });

        rlLogout = findViewById(R.id.rl_logout);

        TextView tvPhone = (TextView) findViewById(R.id.tv_phone);
        tvPhone.setText(AppPrefs.getInstance(this).getPhoneNumber());

        rlLogout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TripBaseFragment.DialogClickListener dPositive = new TripBaseFragment.DialogClickListener() {
                    @Override
                    public void onDialogClickListener() {
                        // Registration id and session token are read from prefs here, before
                        // onFinish clears them.
                        LogoutMessage logoutMessage = new LogoutMessage(NetTaskMessage.HTTP_TYPE.HTTP_TYPE_POST);
                        logoutMessage.setParam("rid", AppPrefs.getInstance(SettingsActivity.this).getRegistrationId());
                        logoutMessage.setParam("token", AppPrefs.getInstance(SettingsActivity.this).getSessionId());
                        logoutMessage.setFusionCallBack(new FusionCallBack() {
                            @Override
                            public void onFinish(FusionMessage msg) {
                                super.onFinish(msg);

                                // The phone number and interest flag are read before clearAll and
                                // written back after it, so only these two values survive logout;
                                // reading them after the wipe would yield defaults.
                                String telephone = UserAccountInfo.getInstance().getTelePhoneNumber();
                                // 退出登录后保存兴趣选择与否信息
                                boolean isAlreadySelected = AppPrefs.getInstance(JianjianApplication.getInstance()).get("selected_user_interest", false);
                                AppPrefs.getInstance(SettingsActivity.this).clearAll();
                                UserAccountInfo.getInstance().clearUserAccountData();
                                ZhugeSDK.getInstance().flush(getApplicationContext());
                                CacheManager.clearAllCache(SettingsActivity.this);
                                AppPrefs.getInstance(SettingsActivity.this).setPhoneNumber(telephone);
                                AppPrefs.getInstance(JianjianApplication.getInstance()).set("selected_user_interest", isAlreadySelected);
                                // Result code 101 tells the calling screen about the logout, and
                                // the broadcast lets other receivers react before this screen
                                // closes.
                                setResult(101);

                                Intent i = new Intent();
                                i.setAction("com.bralenex.logout");
                                sendBroadcast(i);
                                finish();
                            }
                        });
                        FusionBus.getInstance(SettingsActivity.this).sendMessage(logoutMessage);
                    }
                };

                TripBaseFragment.DialogClickListener dNegative = new TripBaseFragment.DialogClickListener() {
                    @Override
                    public void onDialogClickListener() {
                        // Cancel only closes the dialog and leaves the session untouched.
                        if (mDialog != null && mDialog.isShowing()) {
                            mDialog.dismiss();
                        }
                    }
                };
                showTwoButtonDialog("退出登录", "确定要退出登录？", "取消", "确定", false, dNegative, dPositive);

            }
        });

        rlCheckVersion = findViewById(R.id.rl_check_new_version);

        TextView tvNewVersion = (TextView) rlCheckVersion.findViewById(R.id.tv_new_version);
        String newVersion = UpdateManager.getInstance(this).getNewVersion();
        // A null or empty new version means no update: the row is disabled and gets no listener,
        // so taps do nothing.
        if (TextUtils.isEmpty(newVersion)) {
            tvNewVersion.setText(getString(R.string.already_updated));
            rlCheckVersion.setEnabled(false);
        } else {
            tvNewVersion.setText(newVersion);
            tvNewVersion.setTextColor(getResources().getColor(R.color.BG_RED));
            rlCheckVersion.setEnabled(true);
            rlCheckVersion.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    MiStatInterface.recordCountEvent("设置", "点击检测新版本");
                    
                    UpdateManager.getInstance(SettingsActivity.this).checkUpdate();
                }
            });
        }

        rlFeedback = findViewById(R.id.rl_feedback);
        TextView tvFeedback = (TextView) rlFeedback.findViewById(R.id.tv_feedback);
        // The label reads "channel: name", but a tap copies only the name.
        String feedbackText = AppPrefs.getInstance(this).getFeedbackChannel();
        feedbackText += ": ";
        feedbackText += AppPrefs.getInstance(this).getFeedbackName();
        tvFeedback.setText(feedbackText);
        rlFeedback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Utils.copyToClipBoard(SettingsActivity.this, AppPrefs.getInstance(SettingsActivity.this).getFeedbackName());
                Toast.makeText(SettingsActivity.this, "已为您复制。", Toast.LENGTH_SHORT).show();
                
                MiStatInterface.recordCountEvent("设置", "点击意见反馈");
            }
        });

        mTvCurrentVersion = (TextView) findViewById(R.id.tv_current_version);
        String appVerstion = getString(R.string.current_version, UpdateManager.getInstance(this).getVersionCode());
        // isRelease values 1 and 3 append a build label; any other value shows the plain version
        // string.
        if (JianjianApplication.isRelease == 1) {
            appVerstion = appVerstion + " Dev with log";
        } else if (JianjianApplication.isRelease == 3) {
            appVerstion += " API with log";
        }

        mTvCurrentVersion.setText(appVerstion);

        mAppIcon = findViewById(R.id.app_icon);
        mAppIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Example: tap 1 sets the count to 1 and schedules REVERT_SHOW_MSG in 1000 ms; tap
                // 2 schedules nothing because one is pending; tap 3 reaches 3, cancels the pending
                // reset and sends SHOW_MSG, which toasts and zeroes the count. With only two taps,
                // the reset fires and the count returns to 0.
                mClickNum++;
                    if (!mHandler.hasMessages(REVERT_SHOW_MSG)) {
                        mHandler.sendEmptyMessageDelayed(REVERT_SHOW_MSG, 1000);
                    }

                    if (mClickNum >= 3) {
                        mHandler.removeMessages(REVERT_SHOW_MSG);
                        mHandler.sendEmptyMessage(SHOW_MSG);
                    }
            }
        });
        
    }

    @Override
    protected String getHeaderTitle() {
        return "设置";
    }

    /**
     * Rereads the size on every call and shows it followed by "MB"; if the read throws, the label
     * keeps its previous text.
     */
    private void updateCacheSize() {
        TextView tvCache = (TextView) findViewById(R.id.tv_cache_size);
        try {
            tvCache.setText(String.valueOf(CacheManager.getImageCacheSize(this)+ "MB"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        
        // Closes the page timing started with recordPageStart in onCreate.
        MiStatInterface.recordPageEnd();
    }
}
