/*
 * Collects device facts and publishes them through static DeviceInfo fields for other code to
 * read. init fills the build, telephony, identity, screen and network fields, and refresh repeats
 * it. The storage, memory and CPU methods update their own fields only when called, and the
 * storage and CPU ones also return raw values. In the telephony step, IMEI and MAC must be set
 * before the UUID is chosen, since they decide how it is built.
 */
package com.meldaren.recommandationapp.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.meldaren.recommandationapp.util.config.Logger;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.UUID;

public class DeviceManagerImpl extends DeviceManager {
    /**
     * Source of the system services and content resolver for every lookup, held for the life of
     * this object.
     */
    private Context context;

    public DeviceManagerImpl(Context context) {
        this.context = context;
    }

    @Override
    public void init() {
        DeviceInfo.MANUFACTURER = Build.MANUFACTURER.trim();
        DeviceInfo.BRAND = Utils.URLEncoder(Build.BRAND);
        DeviceInfo.MODEL = Utils.URLEncoder(Build.MODEL);
        // The release is appended with no separator, so release 10 becomes Android10 before
        // encoding.
        DeviceInfo.OS = Utils.URLEncoder("Android" + Build.VERSION.RELEASE);
        getTelephonyManagerInfo();
        getDisplayInfo();
        getNetworkInfo();
    }

    @Override
    public void refresh() {
        init();
    }

    private void getTelephonyManagerInfo() {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        DeviceInfo.DEVICEID = Settings.Secure.getString(context.getContentResolver(),Settings.Secure.ANDROID_ID);
        DeviceInfo.MOBILE = Utils.URLEncoder(tm.getLine1Number());
        DeviceInfo.IMEI = Utils.URLEncoder(tm.getDeviceId());
        DeviceInfo.IMSI = "";
        // Operator stays empty only when both the name and the numeric code are empty; otherwise
        // it is name_code, e.g. name Op and code 12345 give Op_12345 before encoding.
        if ((TextUtils.isEmpty(tm.getSimOperatorName()))&& TextUtils.isEmpty(tm.getSimOperator())) {
            DeviceInfo.OPERATOR="";
        } else {
            DeviceInfo.OPERATOR = Utils.URLEncoder(tm.getSimOperatorName()+"_"+tm.getSimOperator());
        }

        WifiManager wifi  = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
        // MAC is written only when the manager reports one, so a null result keeps whatever an
        // earlier run stored.
        if(wifi.getConnectionInfo().getMacAddress() != null){
            DeviceInfo.MAC = wifi.getConnectionInfo().getMacAddress();
        }
       // With both IMEI and MAC blank, the UUID comes from hashed telephony and Android IDs;
       // otherwise it is the MD5 of those two values.
       if(DeviceInfo.IMEI.trim().equals("") && DeviceInfo.MAC.trim().equals("")){
            DeviceInfo.UUID = getUUID();
       }else{
            DeviceInfo.UUID = getGUID();
       }
    }

    /**
     * Hashes the current DeviceInfo values, so it must run after MAC and IMEI are set; MAC m and
     * IMEI i give the MD5 of m&i&&.
     */
    public final static String getGUID() {
        return Utils.md5(DeviceInfo.MAC+"&"+DeviceInfo.IMEI+"&&");
    }

    private void getDisplayInfo() {
        DisplayMetrics dm = new DisplayMetrics();

        dm = context.getResources().getDisplayMetrics();

        DeviceInfo.WIDTH = dm.widthPixels;
        DeviceInfo.HEIGHT = dm.heightPixels;
        DeviceInfo.DENSITY = dm.density;
        DeviceInfo.DENSITYDPI = dm.densityDpi;
        Logger.d("lelouch", "width :" + dm.widthPixels + "height :" + dm.heightPixels + "density :" +dm.density+"densityDpi"+dm.densityDpi);
    }

    // get device's uuid
    private String getUUID() {
        String uuid = "";
        try {
            final TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

            final String tmDevice, tmSerial, androidId;
            tmDevice = tm.getDeviceId();
            tmSerial = tm.getSimSerialNumber();
            androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

            // The high 64 bits are the Android ID hash; the low 64 bits OR the device ID hash,
            // shifted up 32, with the SIM serial hash.
            UUID deviceUuid = new UUID(androidId.hashCode(), ((long) tmDevice.hashCode() << 32) | tmSerial.hashCode());
            uuid = deviceUuid.toString();
        } catch (Exception e) {
            // Any failure, including a missing ID, falls back to a random UUID, so this branch
            // yields a new value on every call.
            uuid = UUID.randomUUID().toString();
        }

        return uuid;
    }

    // get network type and detail network info
    @Override
    public String getNetworkInfo() {
        String connectType = "";
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo nf = cm.getActiveNetworkInfo();

        // No active network gives null, which clears both network fields and returns an empty
        // string.
        if (nf == null) {
            DeviceInfo.NETWORKTYPE = "";
            DeviceInfo.NETWORKINFO = "";
            connectType = "";
        } else {
            DeviceInfo.NETWORKTYPE = nf.getTypeName();
            DeviceInfo.NETWORKINFO = nf.toString();
            // Returns the extra info when it is non-empty, otherwise the full NetworkInfo text
            // stored above.
            connectType = !TextUtils.isEmpty(nf.getExtraInfo()) ? nf.getExtraInfo() : DeviceInfo.NETWORKINFO;
        }
        return connectType;
    }

    // get ROM memory
    @Override
    public long[] getRomMemroy() {
        long[] romInfo = new long[2];
        File path = Environment.getDataDirectory();
        StatFs stat = new StatFs(path.getPath());
        long blockSize = stat.getBlockSize();
        long availableBlocks = stat.getAvailableBlocks();
        long totalBlocks = stat.getBlockCount();

        // Bytes are block size times block count, e.g. 4096 × 1000 = 4096000, stored as 4000KB
        // after dividing by 1024.
        romInfo[0] = blockSize * totalBlocks;
        romInfo[1] = blockSize * availableBlocks;

        DeviceInfo.ROM_TOTAL = romInfo[0] / 1024 + "KB";
        DeviceInfo.ROM_FREE = romInfo[1] / 1024 + "KB";

        return romInfo;
    }

    // get memory total and free info
    @Override
    public void getTotalMemory() {
        String path = "/proc/meminfo";
        BufferedReader localBufferedReader = null;

        try {
            FileReader fileReader = new FileReader(path);
            localBufferedReader = new BufferedReader(fileReader, 8192);
            // Counts the two lines still wanted; reading stops once MemTotal and MemFree have both
            // been seen, or at end of file.
            int count = 2;

            while (count > 0) {
                String str2 = localBufferedReader.readLine();

                if (str2 == null)
                    break;

                if (str2.contains("MemTotal")) {
                    String[] temp = str2.split(":");
                    // Keeps the text after the colon with spaces removed, e.g. MemTotal:   2048000
                    // kB becomes 2048000kB.
                    DeviceInfo.MEM_TOTAL = temp[1].replace(" ", "");
                    count--;
                }

                if (str2.contains("MemFree")) {
                    String[] temp = str2.split(":");
                    DeviceInfo.MEM_FREE = temp[1].replace(" ", "");
                    count--;
                }
            }

        } catch (FileNotFoundException e) {
        } catch (IOException e) {
        } finally {
            if (localBufferedReader != null) {
                try {
                    localBufferedReader.close();
                } catch (IOException e) {
                }
            }
        }
    }

    // get sdcard memory info
    @Override
    public long[] getSDCardInfo() {
        // Stays all zeros, and the SD card fields stay unchanged, when external storage is not
        // mounted.
        long[] sdCardInfo = new long[2];

        String state = Environment.getExternalStorageState();

        if (Environment.MEDIA_MOUNTED.equals(state)) {
            File sdcardDir = Environment.getExternalStorageDirectory();
            StatFs sf = new StatFs(sdcardDir.getAbsolutePath());

            long bSize = sf.getBlockSize();
            long bCount = sf.getBlockCount();
            long availBlocks = sf.getAvailableBlocks();

            sdCardInfo[0] = bSize * bCount;
            sdCardInfo[1] = bSize * availBlocks;

            DeviceInfo.SDCARD_TOTAL = sdCardInfo[0] / 1024 + "KB";
            DeviceInfo.SDCARD_FREE = sdCardInfo[1] / 1024 + "KB";
        }
        return sdCardInfo;
    }

    // get cpu detail info
    @Override
    public String[] getCpuInfo() {
        String path = "/proc/cpuinfo";
        // Index 0 receives the processor description and index 1 the BogoMIPS value; both start
        // empty and stay so if reading fails.
        String[] data = new String[] { "", "" };

        try {
            FileReader fileReader = new FileReader(path);
            BufferedReader localBufferedReader = new BufferedReader(fileReader, 8192);

            String str2 = localBufferedReader.readLine();
            String[] split = str2.split("\\s+");

            // Skips the first two tokens, the label and the colon, e.g. Processor : ARMv7 rev 1
            // yields ARMv7 rev 1 with a trailing space.
            for (int i = 2; i < split.length; i++) {
                data[0] = data[0] + split[i] + " ";
            }

            String str = null;
            while ((str = localBufferedReader.readLine()) != null) {
                Logger.d("FeedbackPlayerError", "FeedbackPlayerError.getCpuInfo()," + str);
                // Only the first BogoMIPS line is used; its value is also stored in DeviceInfo.CPU
                // with an MHz suffix.
                if (str.contains("BogoMIPS")) {
                    String[] cpuMHz = str.split(":");
                    data[1] = cpuMHz[1].trim();
                    DeviceInfo.CPU = data[1] + "MHz";
                    break;
                }
            }
            localBufferedReader.close();
        } catch (IOException e) {
            Logger.d("FeedbackPlayerError", "FeedbackPlayerError.getCpuInfo()");
        } catch (Exception e) {
            // Any other failure, such as an empty file, is logged, and whatever was parsed so far
            // is returned.
            Logger.d("FeedbackPlayerError", "FeedbackPlayerError.getCpuInfo()");
        }

        return data;
    }

    /**
     * Returns the first non-loopback address found while walking every interface in enumeration
     * order, which may be IPv4 or IPv6; returns null when none exists or enumeration fails.
     */
    public static String getHostIp() {
        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface
                    .getNetworkInterfaces(); en.hasMoreElements();) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf
                        .getInetAddresses(); enumIpAddr.hasMoreElements();) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress()) {
                        return inetAddress.getHostAddress();
                    }
                }
            }
        } catch (SocketException ex) {

        } catch (Exception e) {
        }
        return null;
    }
}
