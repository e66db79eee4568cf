package com.meldaren.recommandationapp.persistent;

import android.content.Context;
import android.content.SharedPreferences;

import com.meldaren.recommandationapp.ui.JianjianApplication;

/**
 * Key-value settings of the app, kept in a private SharedPreferences file. Everything stored here
 * is wiped by clearAll() on logout. Flags that must outlive a logout (guide shown, gender and
 * interest picked) go to the separate store returned by getGlobalInstance().
 */
public class AppPrefs {

    private static final String PREFS_NAME = "app_prefs";
    private static final String GLOBAL_PREFS_NAME = "global_prefs";

    private static final String KEY_TOKEN = "token";
    private static final String KEY_USER_ID = "user_id";
    private static final String KEY_USER_NAME = "user_name";
    private static final String KEY_PHONE_NUMBER = "user_telephone";
    private static final String KEY_IMEI = "imei";
    private static final String KEY_REGISTRATION_ID = "registration_id";
    private static final String KEY_ENTITY_STAMP = "entity_stamp";
    private static final String KEY_DOWNLOAD_LINK = "download_link";
    private static final String KEY_H5_LINK = "h5_link";
    private static final String KEY_FEEDBACK_CHANNEL = "feedback_channel";
    private static final String KEY_FEEDBACK_NAME = "feedback_name";
    private static final String KEY_FEEDBACK_URL = "feedback_url";
    private static final String KEY_NPC_DESC = "npc_desc";
    private static final String KEY_APP_SHARE_CONTENT = "app_share_content";
    private static final String KEY_ENTITY_SHARE_CONTENT = "entity_share_content";
    private static final String KEY_IGNORE_VERSION = "ignore_version";
    private static final String KEY_CHECK_UPDATE_TIME = "check_update_time";
    private static final String KEY_INVITATION_CHECK = "invitation_check";
    private static final String KEY_ALLOW_CONTACT_VISIT = "allow_contact_visit";
    private static final String KEY_UNREAD_MSG_COUNT = "unread_msg_count";
    private static final String KEY_UNREAD_FRIEND_MSG_COUNT = "unread_friend_msg_count";
    private static final String KEY_UNREAD_RECOM_FRIEND_COUNT = "unread_recom_friend_count";
    private static final String KEY_UNREAD_MESSAGE_IMAGE = "unread_message_image";
    private static final String KEY_UNREAD_FRIEND_IMG = "unread_friend_img";
    private static final String KEY_LAST_UPDATE_TIME_PREFIX = "last_update_time_";

    private static AppPrefs sInstance;

    private final Context mAppContext;
    private final SharedPreferences mPrefs;

    private AppPrefs(Context appContext) {
        mAppContext = appContext;
        mPrefs = appContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * The store is opened with the application context, so any context may be passed. The
     * instance is rebuilt only if the application object changed.
     */
    public static synchronized AppPrefs getInstance(Context context) {
        Context appContext = context.getApplicationContext();
        if (sInstance == null || sInstance.mAppContext != appContext) {
            sInstance = new AppPrefs(appContext);
        }
        return sInstance;
    }

    public static AppPrefs getInstance() {
        return getInstance(JianjianApplication.getInstance());
    }

    /**
     * The store that clearAll() does not touch.
     */
    public static SharedPreferences getGlobalInstance() {
        return JianjianApplication.getInstance().getSharedPreferences(GLOBAL_PREFS_NAME,
                Context.MODE_PRIVATE);
    }

    // ---------------------------------------------------------------- generic accessors

    public String get(String key, String defValue) {
        return mPrefs.getString(key, defValue);
    }

    public boolean get(String key, boolean defValue) {
        return mPrefs.getBoolean(key, defValue);
    }

    public long get(String key, long defValue) {
        return mPrefs.getLong(key, defValue);
    }

    public int get(String key, int defValue) {
        return mPrefs.getInt(key, defValue);
    }

    public void set(String key, String value) {
        mPrefs.edit().putString(key, value).apply();
    }

    public void set(String key, boolean value) {
        mPrefs.edit().putBoolean(key, value).apply();
    }

    public void set(String key, long value) {
        mPrefs.edit().putLong(key, value).apply();
    }

    public void set(String key, int value) {
        mPrefs.edit().putInt(key, value).apply();
    }

    /**
     * Removes every value of this store. The global store is kept.
     */
    public void clearAll() {
        mPrefs.edit().clear().apply();
    }

    // ---------------------------------------------------------------- account

    /**
     * The session token of the signed-in user, stored by UserAccountInfo.setSession. Empty when
     * nobody is signed in.
     */
    public String getSessionId() {
        return get(KEY_TOKEN, "");
    }

    public long getUserId() {
        return get(KEY_USER_ID, 0L);
    }

    public void setUserName(String name) {
        set(KEY_USER_NAME, name);
    }

    /**
     * Shares its key with UserAccountInfo.setTelePhoneNumber, so it is the number of the last
     * account that signed in.
     */
    public String getPhoneNumber() {
        return get(KEY_PHONE_NUMBER, "");
    }

    public void setPhoneNumber(String phoneNumber) {
        set(KEY_PHONE_NUMBER, phoneNumber);
    }

    public String getIMEI() {
        return get(KEY_IMEI, "");
    }

    public void setIMEI(String imei) {
        set(KEY_IMEI, imei);
    }

    /**
     * The push registration id, or empty before push registration has reported one.
     */
    public String getRegistrationId() {
        return get(KEY_REGISTRATION_ID, "");
    }

    public void setRegistrationId(String registrationId) {
        set(KEY_REGISTRATION_ID, registrationId);
    }

    /**
     * Paging stamp of the last entity feed page.
     */
    public String getEntityStamp() {
        return get(KEY_ENTITY_STAMP, "");
    }

    public void setEntityStamp(String stamp) {
        set(KEY_ENTITY_STAMP, stamp);
    }

    // ---------------------------------------------------------------- remote config

    public String getDownloadLink() {
        return get(KEY_DOWNLOAD_LINK, "");
    }

    public void setDownloadLink(String link) {
        set(KEY_DOWNLOAD_LINK, link);
    }

    public String getH5Link() {
        return get(KEY_H5_LINK, "");
    }

    public void setH5Link(String link) {
        set(KEY_H5_LINK, link);
    }

    public String getFeedbackChannel() {
        return get(KEY_FEEDBACK_CHANNEL, "");
    }

    public void setFeedbackChannel(String channel) {
        set(KEY_FEEDBACK_CHANNEL, channel);
    }

    public String getFeedbackName() {
        return get(KEY_FEEDBACK_NAME, "");
    }

    public void setFeedbackName(String name) {
        set(KEY_FEEDBACK_NAME, name);
    }

    public void setFeedbackUrl(String url) {
        set(KEY_FEEDBACK_URL, url);
    }

    public String getNPCDesc() {
        return get(KEY_NPC_DESC, "");
    }

    public void setNPCDesc(String desc) {
        set(KEY_NPC_DESC, desc);
    }

    public void setAppShareContent(String content) {
        set(KEY_APP_SHARE_CONTENT, content);
    }

    public void setEntityShareContent(String content) {
        set(KEY_ENTITY_SHARE_CONTENT, content);
    }

    public boolean getInvitationCheck() {
        return get(KEY_INVITATION_CHECK, false);
    }

    public void setInvitationCheck(boolean check) {
        set(KEY_INVITATION_CHECK, check);
    }

    // ---------------------------------------------------------------- update

    /**
     * The version the user chose to skip, or empty.
     */
    public String getIgnoreVersion() {
        return get(KEY_IGNORE_VERSION, "");
    }

    public void setCheckUpdateTime(long time) {
        set(KEY_CHECK_UPDATE_TIME, time);
    }

    // ---------------------------------------------------------------- contacts

    /**
     * Whether the phone contacts could be read: 0 not tried yet, 1 read, 2 refused.
     */
    public int getAllowContactVisit() {
        return get(KEY_ALLOW_CONTACT_VISIT, 0);
    }

    public void setAllowContactVisit(int allow) {
        set(KEY_ALLOW_CONTACT_VISIT, allow);
    }

    // ---------------------------------------------------------------- unread counters

    public int getUnreadMsgCount() {
        return get(KEY_UNREAD_MSG_COUNT, 0);
    }

    public void setUnreadMsgCount(int count) {
        set(KEY_UNREAD_MSG_COUNT, count);
    }

    public int getUnreadFriendMsgCount() {
        return get(KEY_UNREAD_FRIEND_MSG_COUNT, 0);
    }

    public void setUnreadFriendMsgCount(int count) {
        set(KEY_UNREAD_FRIEND_MSG_COUNT, count);
    }

    public void setUnreadRecomFriendCount(int count) {
        set(KEY_UNREAD_RECOM_FRIEND_COUNT, count);
    }

    public void setUnreadMessageImage(String image) {
        set(KEY_UNREAD_MESSAGE_IMAGE, image);
    }

    public void setUnreadFriendIMG(String image) {
        set(KEY_UNREAD_FRIEND_IMG, image);
    }

    /**
     * The time of the last refresh of the screen named by key, or 0 if it never refreshed.
     */
    public long getLastUpdatTime(String key) {
        return get(KEY_LAST_UPDATE_TIME_PREFIX + key, 0L);
    }
}
