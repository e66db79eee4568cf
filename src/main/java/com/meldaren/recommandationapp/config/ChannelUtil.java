package com.meldaren.recommandationapp.config;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

/**
 * The distribution channel of this build. A channel package sets it in the manifest as
 * {@code <meta-data android:name="CHANNEL" android:value="12"/>} inside {@code <application>};
 * builds without it report the main-site channel.
 */
public class ChannelUtil {

    public static final String CHANNEL_META_KEY = "CHANNEL";

    /** The main-site download channel. */
    public static final String DEFAULT_CHANNEL = "11";

    private static String sChannel;

    /**
     * The channel id from the manifest meta-data, or DEFAULT_CHANNEL. Read once, then cached.
     */
    public static String getChannel(Context context) {
        if (sChannel != null) {
            return sChannel;
        }
        String channel = null;
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            if (metaData != null) {
                // aapt stores a purely numeric value as an int, so read it as an Object.
                Object value = metaData.get(CHANNEL_META_KEY);
                if (value != null) {
                    channel = String.valueOf(value);
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        sChannel = TextUtils.isEmpty(channel) ? DEFAULT_CHANNEL : channel;
        return sChannel;
    }
}
