package com.meldaren.recommandationapp.util;

/**
 * Device facts collected by DeviceManagerImpl, kept for the life of the process. Strings start
 * empty until collected.
 */
public class DeviceInfo {
    public static String MANUFACTURER = "";
    public static String BRAND = "";
    public static String MODEL = "";
    public static String OS = "";
    public static String IMEI = "";
    public static String IMSI = "";
    public static String MAC = "";
    public static String MOBILE = "";
    public static String OPERATOR = "";
    public static String NETWORKINFO = "";
    public static String NETWORKTYPE = "";
    public static String CPU = "";
    public static String MEM_TOTAL = "";
    public static String MEM_FREE = "";
    public static String ROM_TOTAL = "";
    public static String ROM_FREE = "";
    public static String SDCARD_TOTAL = "";
    public static String SDCARD_FREE = "";
    public static String DEVICEID = "";
    public static String UUID = "";

    public static int WIDTH;
    public static int HEIGHT;
    public static int DENSITYDPI;
    public static float DENSITY;
}
