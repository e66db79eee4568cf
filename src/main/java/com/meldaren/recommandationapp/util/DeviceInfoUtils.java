/*
 * Collects device facts such as OS version, model, channel, app version code, device id and screen
 * size, and either returns them as a JSON string or posts them. UploadInfo wraps the same JSON in
 * a POST InformationCollectionMessage together with the user id and a device UUID and hands it to
 * FusionBus for sending. getUUID initializes DeviceManagerImpl lazily when DeviceInfo.UUID is
 * still empty.
 */
package com.meldaren.recommandationapp.util;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.meldaren.recommandationapp.app.UserAccountInfo;
import com.meldaren.recommandationapp.config.ChannelUtil;
import com.meldaren.recommandationapp.controller.FusionBus;
import com.meldaren.recommandationapp.http.impl.NetTaskMessage;
import com.meldaren.recommandationapp.service.config.InformationCollectionMessage;
import com.meldaren.recommandationapp.ui.JianjianApplication;
import com.meldaren.recommandationapp.update.UpdateManager;

import java.util.HashMap;
import java.util.Map;

public class DeviceInfoUtils {
    /**
     * Resolved once, when the class is first loaded, from the application instance.
     */
    public static String channel = ChannelUtil.getChannel(JianjianApplication.getInstance());
    private static final int MITU_MAINSITE = 11;
    private static final int CHANNEL_XIAOMI = 12;// 小米应用市场
    private static final int CHANNEL_YINGYONGBAO = 13;// 应用宝
    private static final int CHANNEL_BAIDU = 14;// 百度
    private static final int CHANNEL_360 = 15;// 360
    private static final int CHANNEL_CHUIZI = 16;// 锤子
    private static final int CHANNEL_WANDOUJIA = 17;// wandoujia 渠道

    public static String getOSVersion() {
        return String.valueOf(Build.VERSION.RELEASE);
    }

    public static String getOSName() {
        return Build.MODEL;
    }

    public static String getIMEI(Context ctx) {
        TelephonyManager tm = (TelephonyManager) JianjianApplication.getInstance().getSystemService(
                Context.TELEPHONY_SERVICE);
        // Reads the id through the application's telephony service.
        return tm.getDeviceId();
    }

    public static String getDeviceMetrics(Activity activity) {
        StringBuilder display = new StringBuilder();
        int height = Utils.getScreenHeight(activity);
        int width = Utils.getScreenWidth(activity);

        // Formats the screen as width*height, for example 720*1280.
        display.append(String.valueOf(width)).append("*").append(String.valueOf(height));
        return display.toString();
    }

    /**
     * Returns the same key set that UploadInfo sends, serialized by fastjson; "platform" is the
     * fixed value 1.
     */
    public static String getDeviceInfo(Activity activity) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("osversion", getOSVersion()); // 设备系统版本号
        params.put("channel", channel); // 设备渠道id
        params.put("platform", String.valueOf(1)); // 设备端类型 1：android
        params.put("osname", getOSName()); // 设备名称
        params.put("version", UpdateManager.getInstance(activity).getVersionCode()); // 版本号
        params.put("unique", getIMEI(activity)); // 手机串号
        params.put("display", getDeviceMetrics(activity)); // 设备分辨率 例如：1280*720
        String data = JSON.toJSONString(params);
        return data;
    }

    public static void UploadInfo(Activity activity) {
        Map<String, String> params = new HashMap<String, String>();

        params.put("osversion", getOSVersion()); // 设备系统版本号
        params.put("channel", channel); // 设备渠道id
        params.put("platform", String.valueOf(1)); // 设备端类型 1：android
        params.put("osname", getOSName()); // 设备名称
        params.put("version", UpdateManager.getInstance(activity).getVersionCode()); // 版本号
        params.put("unique", getIMEI(activity)); // 手机串号
        params.put("display", getDeviceMetrics(activity)); // 设备分辨率 例如：1280*720

        String data = JSON.toJSONString(params);

        // The message carries the device JSON as one parameter, plus act_id "1010", the current
        // user id and the cuid from getUUID.
        InformationCollectionMessage message = new InformationCollectionMessage(NetTaskMessage.HTTP_TYPE.HTTP_TYPE_POST);
        message.setParam("deviceInfo", data);
        message.setParam("act_id", "1010");
        message.setParam("user_id", UserAccountInfo.getInstance().getId());
        message.setParam("cuid", getUUID());

        FusionBus.getInstance(activity).sendMessage(message);
    }

    public static String getUUID() {
        // Initializing DeviceManagerImpl is expected to fill DeviceInfo.UUID; the method returns
        // whatever that field holds afterwards.
        if (TextUtils.isEmpty(DeviceInfo.UUID)) {
            DeviceManagerImpl deviceManagerImpl = new DeviceManagerImpl(JianjianApplication.getInstance());
            deviceManagerImpl.init();
        }
        return DeviceInfo.UUID;
    }

}
