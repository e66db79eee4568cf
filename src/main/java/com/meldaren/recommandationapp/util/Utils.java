package com.meldaren.recommandationapp.util;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.bralenex.R;
import com.meldaren.recommandationapp.data.SearchCategory;
import com.meldaren.recommandationapp.model.User;
import com.meldaren.recommandationapp.ui.EntityDetailActivity;
import com.meldaren.recommandationapp.ui.FeedDetailActivity;
import com.meldaren.recommandationapp.ui.FeedVideoDetailActivity;
import com.meldaren.recommandationapp.ui.JianjianApplication;
import com.meldaren.recommandationapp.ui.LoginActivity;
import com.meldaren.recommandationapp.ui.UserProfileActivity;

import org.json.JSONObject;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * Static helpers shared by the whole app: sizes, keyboard, dates, text, users and the screens
 * opened from many places.
 */
public class Utils {

    private static final long MINUTE = 60 * 1000L;
    private static final long HOUR = 60 * MINUTE;
    private static final long DAY = 24 * HOUR;

    /**
     * isTimeOut limits: the short one is used for screen refreshes, the long one otherwise.
     */
    private static final long SHORT_TIME_OUT = 5 * MINUTE;
    private static final long LONG_TIME_OUT = 30 * MINUTE;

    /**
     * Chinese mobile number: 11 digits starting with 1.
     */
    private static final Pattern PHONE_PATTERN = Pattern.compile("^1\\d{10}$");

    /**
     * Mention markup sent to the server: the shown "@name" wrapped in a tag holding the user id.
     */
    private static final String AT_TAG_START = "<at id=\"";
    private static final String AT_TAG_START_END = "\">";
    private static final String AT_TAG_END = "</at>";
    private static final Pattern AT_TAG_START_PATTERN = Pattern.compile("<at id=\"\\d*\">");

    /**
     * Entity category the app treats as a user space rather than an entity; it has no entity page.
     */
    private static final long SPACE_CATEGORY_ID = 10027;

    private Utils() {
    }

    /**
     * dp to pixels with the application's display density, rounded.
     */
    public static int dip2px(float dpValue) {
        float scale = JianjianApplication.getInstance().getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    public static int getScreenWidth(Activity activity) {
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        return dm.widthPixels;
    }

    public static int getScreenHeight(Activity activity) {
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        return dm.heightPixels;
    }

    /**
     * Width in pixels of text drawn at the given text size (in pixels), rounded up.
     */
    public static int getTextWidth(String text, float textSize) {
        if (TextUtils.isEmpty(text)) {
            return 0;
        }
        Paint paint = new Paint();
        paint.setTextSize(textSize);
        return (int) Math.ceil(paint.measureText(text));
    }

    /**
     * Hides the soft keyboard. The token comes from view, or from the activity's window when view
     * is null (for example getCurrentFocus() with nothing focused).
     */
    public static void hideKeyboard(View view, Activity activity) {
        if (activity == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) activity
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm == null) {
            return;
        }
        if (view != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        } else if (activity.getWindow() != null) {
            imm.hideSoftInputFromWindow(activity.getWindow().getDecorView().getWindowToken(), 0);
        }
    }

    /**
     * Focuses the edit text and shows the soft keyboard for it.
     */
    public static void showKeyboard(EditText editText, Activity activity) {
        if (editText == null || activity == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) activity
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm == null) {
            return;
        }
        editText.requestFocus();
        imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
    }

    public static void copyToClipBoard(Context context, String text) {
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (cm != null) {
            cm.setPrimaryClip(ClipData.newPlainText("text", text));
        }
    }

    public static void clearNotification(Context context, int notificationId) {
        NotificationManager nm = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        if (nm != null) {
            nm.cancel(notificationId);
        }
    }

    /**
     * Deletes a file, or a directory with everything in it. A missing file is ignored.
     */
    public static void deleteFileDirectory(File file) {
        if (file == null || !file.exists()) {
            return;
        }
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    deleteFileDirectory(child);
                }
            }
        }
        file.delete();
    }

    /**
     * A new, unused file path for a temporary image (such as a cropped head image), under
     * AppConstants.APP_DEFAULT_PATH + "tmp/". The directory is created if needed.
     */
    public static String getTmpFile() {
        File dir = new File(AppConstants.APP_DEFAULT_PATH + "tmp/");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return new File(dir, "tmp_" + System.currentTimeMillis() + ".jpg").getAbsolutePath();
    }

    /**
     * True when more than the time-out has passed since lastTime (milliseconds). The short time-out
     * is 5 minutes, the long one 30 minutes. A lastTime of 0 (never) always times out.
     */
    public static boolean isTimeOut(long lastTime, boolean isLongTimeOut) {
        long limit = isLongTimeOut ? LONG_TIME_OUT : SHORT_TIME_OUT;
        return System.currentTimeMillis() - lastTime > limit;
    }

    /**
     * Lower-case hex MD5 of the UTF-8 bytes of str.
     */
    public static String md5(String str) {
        if (str == null) {
            return "";
        }
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] bytes = digest.digest(str.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder(bytes.length * 2);
            for (byte b : bytes) {
                int v = b & 0xff;
                if (v < 0x10) {
                    sb.append('0');
                }
                sb.append(Integer.toHexString(v));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            return "";
        } catch (UnsupportedEncodingException e) {
            return "";
        }
    }

    /**
     * URL-encodes str as UTF-8. Null gives "".
     */
    public static String URLEncoder(String str) {
        if (str == null) {
            return "";
        }
        try {
            return java.net.URLEncoder.encode(str, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return str;
        }
    }

    public static boolean checkPhoneValid(String phone) {
        return phone != null && PHONE_PATTERN.matcher(phone).matches();
    }

    /**
     * The name to show for a user: the remark the signed-in user gave them, else their name. Null
     * (no user or no name) gives "".
     */
    public static String getUserRemark(Context context, User user) {
        if (user == null) {
            return "";
        }
        if (!TextUtils.isEmpty(user.getRemark())) {
            return user.getRemark();
        }
        return user.getName() == null ? "" : user.getName();
    }

    /**
     * Adds user to list unless a user with the same id is already in it.
     */
    public static void checkDuplicateAndAdd(User user, ArrayList<User> list) {
        if (user == null || list == null) {
            return;
        }
        for (User u : list) {
            if (u != null && u.getId() == user.getId()) {
                return;
            }
        }
        list.add(user);
    }

    /**
     * Marks every "@name" in text that names one of the mentioned users, as
     * &lt;at id="userId"&gt;@name&lt;/at&gt;. Where names overlap the longest one wins. Text
     * without mentions is returned unchanged.
     */
    public static String createTextWithAt(String text, ArrayList<User> atUsers) {
        if (TextUtils.isEmpty(text) || atUsers == null || atUsers.isEmpty()) {
            return text;
        }
        StringBuilder sb = new StringBuilder();
        int i = 0;
        int length = text.length();
        while (i < length) {
            char c = text.charAt(i);
            if (c == '@') {
                User found = null;
                for (User user : atUsers) {
                    if (user == null || TextUtils.isEmpty(user.getName())) {
                        continue;
                    }
                    if (text.startsWith(user.getName(), i + 1)
                            && (found == null || user.getName().length() > found.getName().length())) {
                        found = user;
                    }
                }
                if (found != null) {
                    sb.append(AT_TAG_START).append(found.getId()).append(AT_TAG_START_END)
                            .append('@').append(found.getName()).append(AT_TAG_END);
                    i += 1 + found.getName().length();
                    continue;
                }
            }
            sb.append(c);
            i++;
        }
        return sb.toString();
    }

    /**
     * Removes the mention markup written by createTextWithAt, leaving the plain "@name". Null gives
     * "".
     */
    public static String trimAtData(String text) {
        if (text == null) {
            return "";
        }
        if (text.indexOf(AT_TAG_END) < 0) {
            return text;
        }
        return AT_TAG_START_PATTERN.matcher(text).replaceAll("").replace(AT_TAG_END, "");
    }

    /**
     * Relative time for feed items: "刚刚", "x分钟前", "x小时前", "x天前" (up to 30 days), then the date
     * as yyyy-MM-dd. Times in the future count as now.
     */
    public static String getStandardDate(long time) {
        long diff = System.currentTimeMillis() - time;
        if (diff < MINUTE) {
            return "刚刚";
        } else if (diff < HOUR) {
            return diff / MINUTE + "分钟前";
        } else if (diff < DAY) {
            return diff / HOUR + "小时前";
        } else if (diff < 30 * DAY) {
            return diff / DAY + "天前";
        }
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date(time));
    }

    /**
     * Time for comments: "刚刚", "x分钟前", then "今天 HH:mm", "昨天 HH:mm", "MM-dd HH:mm" within the
     * year, else yyyy-MM-dd.
     */
    public static String getStandard2Date(long time) {
        long diff = System.currentTimeMillis() - time;
        if (diff < MINUTE) {
            return "刚刚";
        } else if (diff < HOUR) {
            return diff / MINUTE + "分钟前";
        }
        int days = daysBeforeToday(time);
        Date date = new Date(time);
        if (days == 0) {
            return "今天 " + new SimpleDateFormat("HH:mm", Locale.CHINA).format(date);
        } else if (days == 1) {
            return "昨天 " + new SimpleDateFormat("HH:mm", Locale.CHINA).format(date);
        } else if (isThisYear(time)) {
            return new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA).format(date);
        }
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(date);
    }

    /**
     * Time for ledger rows: "HH:mm" today, "昨天 HH:mm", "MM-dd HH:mm" within the year, else
     * yyyy-MM-dd HH:mm.
     */
    public static CharSequence formatDate(Context context, long time) {
        int days = daysBeforeToday(time);
        Date date = new Date(time);
        if (days == 0) {
            return new SimpleDateFormat("HH:mm", Locale.CHINA).format(date);
        } else if (days == 1) {
            return "昨天 " + new SimpleDateFormat("HH:mm", Locale.CHINA).format(date);
        } else if (isThisYear(time)) {
            return new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA).format(date);
        }
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(date);
    }

    /**
     * Time for the message list: "刚刚", "HH:mm" today, "昨天 HH:mm", "MM月dd日" within the year,
     * else "yyyy年MM月dd日".
     */
    public static String formatTimeForMessage(Context context, long time) {
        if (System.currentTimeMillis() - time < MINUTE) {
            return "刚刚";
        }
        int days = daysBeforeToday(time);
        Date date = new Date(time);
        if (days == 0) {
            return new SimpleDateFormat("HH:mm", Locale.CHINA).format(date);
        } else if (days == 1) {
            return "昨天 " + new SimpleDateFormat("HH:mm", Locale.CHINA).format(date);
        } else if (isThisYear(time)) {
            return new SimpleDateFormat("MM月dd日", Locale.CHINA).format(date);
        }
        return new SimpleDateFormat("yyyy年MM月dd日", Locale.CHINA).format(date);
    }

    /**
     * Which day time falls on: 0 today (or later), 1 yesterday, 2 any earlier day.
     */
    private static int daysBeforeToday(long time) {
        Calendar day = Calendar.getInstance();
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        if (time >= day.getTimeInMillis()) {
            return 0;
        }
        day.add(Calendar.DAY_OF_MONTH, -1);
        if (time >= day.getTimeInMillis()) {
            return 1;
        }
        return 2;
    }

    private static boolean isThisYear(long time) {
        Calendar now = Calendar.getInstance();
        Calendar then = Calendar.getInstance();
        then.setTimeInMillis(time);
        return now.get(Calendar.YEAR) == then.get(Calendar.YEAR);
    }

    /**
     * Builds a User from its JSON object (the same keys fastjson uses). Missing strings become "",
     * a missing gender 2 (unset). Null gives null.
     */
    public static User getUserFromJson(JSONObject obj) {
        if (obj == null) {
            return null;
        }
        User user = new User();
        user.setId(obj.optLong("id"));
        user.setName(optString(obj, "name"));
        user.setHeadImage(optString(obj, "headImage"));
        user.setHeadImageSmall(optString(obj, "headImageSmall"));
        user.setGender(obj.optInt("gender", 2));
        user.setSignature(optString(obj, "signature"));
        user.setMituId(optString(obj, "mituId"));
        user.setLevel(obj.optInt("level"));
        user.setArea(optString(obj, "area"));
        user.setRemark(optString(obj, "remark"));
        user.setSortLetters(optString(obj, "sortLetters"));
        user.setWeiboName(optString(obj, "weiboName"));
        user.noticeStatus = obj.optInt("noticeStatus");
        user.shareUri = optString(obj, "shareUri");
        return user;
    }

    private static String optString(JSONObject obj, String key) {
        if (obj.isNull(key)) {
            return "";
        }
        return obj.optString(key, "");
    }

    /**
     * The publish categories with their icons. category holds the entity category ids each one
     * covers, comma-separated; tagId and icon are those of the matching home channel.
     */
    public static ArrayList<SearchCategory> getRecPublishCata() {
        ArrayList<SearchCategory> list = new ArrayList<SearchCategory>();
        list.add(createPublishCata("影视", "10000,10001,10010,10014,10026", "998083",
                R.drawable.home_choice_movies));
        list.add(createPublishCata("图书", "10008,10009", "998081", R.drawable.home_choice_book));
        list.add(createPublishCata("游戏应用", "10002,10003,10028", "1182629",
                R.drawable.home_choice_app));
        list.add(createPublishCata("美食", "10011,10023,10024", "1339302",
                R.drawable.home_choice_food));
        list.add(createPublishCata("购物", "10030,10018,10017,10016", "1147863",
                R.drawable.home_choice_shopping));
        return list;
    }

    private static SearchCategory createPublishCata(String name, String category, String tagId,
            int icon) {
        SearchCategory cata = new SearchCategory(name, category, tagId);
        cata.icon = icon;
        return cata;
    }

    /**
     * Opens the login screen in login mode.
     */
    public static void startLoginActivity(Context context) {
        Intent intent = new Intent(context, LoginActivity.class);
        intent.putExtra(LoginActivity.INTENT_REG_LOGIN, true);
        startActivity(context, intent);
    }

    /**
     * Opens a user's profile. from is the statistics source of the visit.
     */
    public static void startUserProfileActivity(Context context, long userId, String from) {
        Intent intent = new Intent(context, UserProfileActivity.class);
        intent.putExtra("userId", userId);
        intent.putExtra("FROM", from);
        startActivity(context, intent);
    }

    /**
     * Opens a post's detail screen: the video one for video posts (mediaCode 1), else the plain one.
     * from, when not null, is the statistics source of the visit.
     */
    public static void startFeedDetailActivity(Context context, long id, int mediaCode, String from) {
        Intent intent = new Intent(context, mediaCode == 1 ? FeedVideoDetailActivity.class
                : FeedDetailActivity.class);
        intent.putExtra("contentId", id);
        if (from != null) {
            intent.putExtra("FROM", from);
        }
        startActivity(context, intent);
    }

    /**
     * Opens a post's detail screen with the comment input open (extra "intent_data"), as the
     * comment buttons of the feed do. user is the one whose message led here; the detail screen
     * takes no extra for it.
     */
    public static void startCommentsActivity(Context context, long sourceId, int mediaCode, User user) {
        Intent intent = new Intent(context, mediaCode == 1 ? FeedVideoDetailActivity.class
                : FeedDetailActivity.class);
        intent.putExtra("contentId", sourceId);
        intent.putExtra("intent_data", true);
        startActivity(context, intent);
    }

    /**
     * Opens an entity's page. Spaces (category 10027) have no entity page, so nothing opens for
     * them.
     */
    public static void startEntityActivity(Context context, String name, long id, long categoryId) {
        if (categoryId == SPACE_CATEGORY_ID) {
            return;
        }
        Intent intent = new Intent(context, EntityDetailActivity.class);
        intent.putExtra("entity", id);
        startActivity(context, intent);
    }

    private static void startActivity(Context context, Intent intent) {
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
