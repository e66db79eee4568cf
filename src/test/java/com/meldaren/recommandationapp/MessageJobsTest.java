package com.meldaren.recommandationapp;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.bralenex.R;
import com.bralenex.wxapi.WXEntryActivity;
import com.meldaren.recommandationapp.app.UserAccountInfo;
import com.meldaren.recommandationapp.cache.CacheManager;
import com.meldaren.recommandationapp.model.RedPackMissionItem;
import com.meldaren.recommandationapp.mvp.find.HomeNewFindFragment;
import com.meldaren.recommandationapp.persistent.AppPrefs;
import com.meldaren.recommandationapp.ui.CommenActivity;
import com.meldaren.recommandationapp.ui.FeedDetailActivity;
import com.meldaren.recommandationapp.ui.MainFragmentsActivity;
import com.meldaren.recommandationapp.ui.MessageHistoryActivity;
import com.meldaren.recommandationapp.ui.SettingsActivity;
import com.meldaren.recommandationapp.ui.WXBindActivity;
import com.meldaren.recommandationapp.ui.webview.X5WebviewActivity;
import com.meldaren.recommandationapp.ui.widget.pulltorefresh.PullToRefreshSwipeListView;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.smtt.sdk.WebView;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageHelper;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The message jobs through their screens and the stand-in backend: the message list,
 * unread polling with red dots and pop-ups, push, settings, app update and the in-app web page.
 */
public class MessageJobsTest extends BackendTestCase {

    private long me;
    private long friend;

    @Before
    public void twoUsers() {
        me = user("我");
        friend = user("小明");
    }

    @Test
    public void messageListShowsWhatOthersDidOnMyPostsAndReadsThem() throws Exception {
        signIn(me);
        long post = post(me, 1000);
        row("praises", "postId", post, "userId", friend, "createTime", 2000L);
        row("comments", "postId", post, "userId", friend, "content", "不错", "createTime", 3000L);
        row("follows", "userId", friend, "targetId", me, "createTime", 4000L);

        MainFragmentsActivity main = Robolectric.buildActivity(MainFragmentsActivity.class).setup().get();
        final View profileDot = main.findViewById(R.id.tab_profile).findViewById(R.id.iv_red_dot_interest);
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return profileDot.getVisibility() == View.VISIBLE;
            }
        });
        main.findViewById(R.id.tab_profile).performClick();
        main.findViewById(R.id.ivRightMenuBtn3).performClick();

        MessageHistoryActivity messages = Robolectric.buildActivity(MessageHistoryActivity.class,
                waitForStart(MessageHistoryActivity.class)).setup().get();
        final ListView list = ((PullToRefreshSwipeListView) messages.findViewById(R.id.list_message))
                .getRefreshableView();
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return items(list) != null && items(list).getCount() == 3;
            }
        });
        assertEquals("关注了你", rowText(list, 0, R.id.tv_content));
        assertEquals("评论了你：不错", rowText(list, 1, R.id.tv_content));
        assertEquals("赞了你的推荐", rowText(list, 2, R.id.tv_content));
        assertEquals("小明", rowText(list, 2, R.id.tv_user));
        assertEquals(0, AppPrefs.getInstance(app).getUnreadMsgCount());
        assertFalse(profileDot.getVisibility() == View.VISIBLE);

        list.performItemClick(null, 1, 1);
        assertEquals(post, waitForStart(FeedDetailActivity.class).getLongExtra("contentId", 0));

        // The server read them up to the newest.
        assertEquals(4000L, backend.store.table("notifyRead").first("userId", me).getLongValue("readTime"));
    }

    @Test
    public void aMessageOnAPostThatNamesNoThingShowsOnlyItsTime() throws Exception {
        signIn(me);
        long post = row("posts", "userId", me, "description", "一条推荐", "tagId", 998083L, "createTime", 1000L);
        row("praises", "postId", post, "userId", friend, "createTime", 2000L);

        MessageHistoryActivity messages = Robolectric.buildActivity(MessageHistoryActivity.class).setup().get();
        final ListView list = ((PullToRefreshSwipeListView) messages.findViewById(R.id.list_message))
                .getRefreshableView();
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return items(list) != null && items(list).getCount() == 1;
            }
        });
        assertFalse(rowText(list, 0, R.id.tv_time_space).contains("null"));
    }

    @Test
    public void pollingLightsTheTabRedDots() throws Exception {
        signIn(me);
        row("praises", "postId", post(me, 1000), "userId", friend, "createTime", 2000L);

        MainFragmentsActivity main = Robolectric.buildActivity(MainFragmentsActivity.class).setup().get();
        final View profileDot = main.findViewById(R.id.tab_profile).findViewById(R.id.iv_red_dot_interest);
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return profileDot.getVisibility() == View.VISIBLE;
            }
        });
        assertEquals(1, AppPrefs.getInstance(app).getUnreadMsgCount());

        // And asks again every 30 s.
        assertEquals(1, Collections.frequency(backend.requestLog, "notify/unreadcount"));
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return Collections.frequency(backend.requestLog, "notify/unreadcount") == 2;
            }
        });
    }

    @Test
    public void theDiscoverDotLightsForAFriendsNewPostAndGoesWhenTheDiscoverFeedIsLoaded() throws Exception {
        signIn(me);
        row("follows", "userId", me, "targetId", friend, "createTime", 3000L);
        MainFragmentsActivity main = Robolectric.buildActivity(MainFragmentsActivity.class).setup().get();
        final View findDot = main.findViewById(R.id.tab_find).findViewById(R.id.iv_red_dot_interest);
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return backend.store.table("feedSeen").size() == 1;
            }
        });
        final long posted = backend.store.table("feedSeen").first("userId", me).getLongValue("time") + 1;
        post(friend, posted);
        pollAndWaitForDot(findDot, true);

        Thread.sleep(5);
        fragment(main, HomeNewFindFragment.class).onPullDownToRefresh(null);
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return backend.store.table("feedSeen").first("userId", me).getLongValue("time") > posted;
            }
        });
        pollAndWaitForDot(findDot, false);
    }

    @Test
    public void popUpsAreReadAndLeadToTheWalletOrTheWebPage() throws Exception {
        signIn(me);
        long coins = row("popMessages", "userId", me, "msgType", 18, "title", "系统赠送", "integralAmount", 5,
                "createTime", 1000L);
        row("popMessages", "userId", me, "msgType", 19, "title", "公告", "content", "新功能",
                "jumpURL", "http://127.0.0.1/notice.html", "createTime", 2000L);

        ActivityController<MainFragmentsActivity> controller = Robolectric.buildActivity(MainFragmentsActivity.class).setup();
        View pop = waitForDialog(controller.get(), "pop_dialog");
        assertTrue(((TextView) pop.findViewById(R.id.pop_copper_num)).getText().toString().endsWith("币+5"));
        waitForRead("popMessages", coins);
        pop.findViewById(R.id.pop_button).performClick();
        assertEquals(CommenActivity.MAIN_MITU_COPPER, waitForStart(CommenActivity.class).getIntExtra("pagetype", 0));

        controller.pause().resume();
        View notice = waitForDialog(controller.get(), "pop_dialog");
        assertEquals("新功能", ((TextView) notice.findViewById(R.id.pop_copper_num)).getText().toString());
        notice.findViewById(R.id.pop_button).performClick();
        Intent web = waitForStart(X5WebviewActivity.class);
        assertEquals("http://127.0.0.1/notice.html", web.getStringExtra("channel"));
        assertEquals("公告", web.getStringExtra("channel_name"));
    }

    @Test
    public void redPacketDialogOpensThePacketOrTheListAndIsSetRead() throws Exception {
        signIn(me);
        long packet = row("redpacks", "userId", me, "type", 0, "title", "恭喜你获得一个红包", "amount", 150,
                "createTime", 1000L);
        long doubled = row("redpacks", "userId", me, "type", 1, "title", "翻倍红包", "amount", 300,
                "createTime", 2000L);

        ActivityController<MainFragmentsActivity> controller = Robolectric.buildActivity(MainFragmentsActivity.class).setup();
        View dialog = waitForDialog(controller.get(), "redpack_dialog");
        assertEquals("1.50元", ((TextView) dialog.findViewById(R.id.red_package_count)).getText().toString());
        dialog.findViewById(R.id.open_red_package).performClick();
        Intent open = waitForStart(CommenActivity.class);
        assertEquals(CommenActivity.REDPACKAGE_DETAIL, open.getIntExtra("pagetype", 0));
        assertEquals(packet, open.getBundleExtra("Bundle").getLong("redPackId"));
        waitForRead("redpacks", packet);

        controller.pause().resume();
        dialog = waitForDialog(controller.get(), "redpack_dialog");
        assertEquals("查看红包", ((TextView) dialog.findViewById(R.id.open_red_package)).getText().toString());
        dialog.findViewById(R.id.open_red_package).performClick();
        assertEquals(CommenActivity.REDPACKAGE_LIST, waitForStart(CommenActivity.class).getIntExtra("pagetype", 0));
        waitForRead("redpacks", doubled);
    }

    @Test
    public void pushRegistersAfterWeChatSignUpAndShowsPushedMessages() throws Exception {
        JSONObject wx = new JSONObject();
        wx.put("code", "wxcode");
        wx.put("openId", "openid");
        wx.put("unionId", "unionid");
        wx.put("nickname", "微信用户");
        backend.store.table("wxCodes").insert(wx);
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.code = "wxcode";
        resp.state = "mitu_login_";
        Bundle extras = new Bundle();
        resp.toBundle(extras);
        Robolectric.buildActivity(WXEntryActivity.class, new Intent(app, WXEntryActivity.class).putExtras(extras)).setup();
        WXBindActivity bind = Robolectric.buildActivity(WXBindActivity.class, waitForStart(WXBindActivity.class)).setup().get();
        bind.findViewById(R.id.female_item).performClick();
        bind.findViewById(R.id.btn_login).performClick();

        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return backend.store.table("pushRegistrations").size() == 1;
            }
        });
        JSONObject registration = backend.store.table("pushRegistrations").all().get(0);
        assertEquals(AppPrefs.getInstance(app).getRegistrationId(), registration.getString("rid"));
        assertEquals(backend.store.table("users").first("wxUnionId", "unionid").getLongValue("id"),
                registration.getLongValue("userId"));

        MiPushMessage message = new MiPushMessage();
        message.setContent("小明赞了你的推荐");
        app.sendBroadcast(new Intent("com.xiaomi.mipush.RECEIVE_MESSAGE").setPackage(app.getPackageName())
                .putExtra(PushMessageHelper.KEY_MESSAGE, message), app.getPackageName() + ".permission.MIPUSH_RECEIVE");
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return notifications().getNotification(9999) != null;
            }
        });
        Notification shown = notifications().getNotification(9999);
        assertEquals("小明赞了你的推荐", shadowOf(shown).getContentText().toString());
        boolean announced = false;
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            announced |= "com.bralenex.newmessage".equals(sent.getAction());
        }
        assertTrue(announced);

        Intent open = shadowOf(shown.contentIntent).getSavedIntent();
        Robolectric.buildActivity(MessageHistoryActivity.class, open).setup();
        assertNull(notifications().getNotification(9999));
    }

    @Test
    public void settingsClearTheCacheShowTheVersionCopyTheContactAndTheChannel() throws Exception {
        signIn(me);
        CacheManager.saveImageCache(app, "picture", Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888));
        AppPrefs.getInstance(app).setFeedbackChannel("邮箱");
        AppPrefs.getInstance(app).setFeedbackName("help@test.example");
        MainFragmentsActivity main = Robolectric.buildActivity(MainFragmentsActivity.class).setup().get();
        main.findViewById(R.id.tab_profile).performClick();
        main.findViewById(R.id.ivRightMenuBtn_new).performClick();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class,
                waitForStart(SettingsActivity.class)).setup().get();

        assertEquals(settings.getString(R.string.current_version, "1.0"),
                ((TextView) settings.findViewById(R.id.tv_current_version)).getText().toString());
        assertEquals(settings.getString(R.string.already_updated),
                ((TextView) settings.findViewById(R.id.tv_new_version)).getText().toString());

        settings.findViewById(R.id.rl_clear_cache).performClick();
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                CharSequence toast = ShadowToast.getTextOfLatestToast();
                return toast != null && toast.toString().startsWith("已清除");
            }
        });
        assertEquals(0f, CacheManager.getImageCacheSize(app), 0f);
        assertNull(CacheManager.loadImageCache(app, "picture"));

        settings.findViewById(R.id.rl_feedback).performClick();
        assertEquals("邮箱: help@test.example", ((TextView) settings.findViewById(R.id.tv_feedback)).getText().toString());
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("help@test.example", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        for (int i = 0; i < 3; i++) {
            settings.findViewById(R.id.app_icon).performClick();
        }
        waitForToast("channelID:11");
    }

    @Test
    public void newerVersionIsOfferedDownloadedAndNotInstalledWhenNotSignedAsTheApp() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        String apk = backend.saveUpload("update.apk", "not an apk".getBytes("UTF-8"));
        row("versions", "platform", 1, "version", "1.1", "url", apk, "force", 0, "updateLog", "修复问题",
                "createTime", 1000L);
        Robolectric.buildActivity(MainFragmentsActivity.class).setup();
        Dialog notice = waitForDialogShown();
        assertTrue(AppStart.visibleTexts(notice.getWindow().getDecorView()).contains("修复问题"));

        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertEquals("1.1", ((TextView) settings.findViewById(R.id.tv_new_version)).getText().toString());

        notice.findViewById(R.id.negative_btn).performClick();
        final Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress != notice);
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return !progress.isShowing();
            }
        });
        final String fetched = apk.substring(backend.baseUrl().length());
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return backend.requestLog.contains(fetched);
            }
        });
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertFalse(new File(Environment.getExternalStorageDirectory() + "/download", "jianjian.apk").exists());
        Intent next;
        while ((next = shadowOf(app).getNextStartedActivity()) != null) {
            assertFalse(Intent.ACTION_VIEW.equals(next.getAction()));
        }
    }

    @Test
    public void forcedUpdateShowsTheForcedDialog() throws Exception {
        row("versions", "platform", 1, "version", "1.0", "url", "", "force", 1, "updateLog", "",
                "createTime", 1000L);
        Robolectric.buildActivity(MainFragmentsActivity.class).setup();
        Dialog forced = waitForDialogShown();
        assertTrue(AppStart.visibleTexts(forced.getWindow().getDecorView()).toString().contains("版本过旧"));
    }

    @Test
    public void webPageLoadsItsUrlShowsItsTitleAndGoesBackInItsHistory() throws Exception {
        String url = backend.saveUpload("page.html", "<html><body>规则</body></html>".getBytes("UTF-8"));
        Intent intent = new Intent(app, X5WebviewActivity.class).putExtra("channel", url).putExtra("channel_name", "金币规则");
        X5WebviewActivity page = Robolectric.buildActivity(X5WebviewActivity.class, intent).setup().get();
        assertEquals("金币规则", ((TextView) page.findViewById(R.id.tv_header)).getText().toString());
        WebView webView = (WebView) page.findViewById(R.id.webView1);
        ShadowWebView shadow = shadowOf(webView);
        assertEquals(url, shadow.getLastLoadedUrl());

        // A link in the page opens inside the view.
        String next = url + "#next";
        shadow.getWebViewClient().shouldOverrideUrlLoading(webView, next);
        assertEquals(next, shadow.getLastLoadedUrl());
        shadow.pushEntryToHistory(url);
        shadow.pushEntryToHistory(next);

        page.onBackPressed();
        assertEquals(1, shadow.getGoBackInvocations());
        assertFalse(page.isFinishing());
        page.onBackPressed();
        assertTrue(page.isFinishing());
    }

    @Test
    public void missionIntroShowsItsPageInTheWebFragment() throws Exception {
        RedPackMissionItem mission = new RedPackMissionItem();
        mission.title = "签到";
        mission.detailUrl = backend.saveUpload("mission.html", "<html></html>".getBytes("UTF-8"));
        Bundle bundle = new Bundle();
        bundle.putSerializable("intent_data", mission);
        Intent intent = new Intent(app, CommenActivity.class).putExtra("pagetype", CommenActivity.REDPACK_MISSION_INTR)
                .putExtra("Bundle", bundle);
        CommenActivity screen = Robolectric.buildActivity(CommenActivity.class, intent).setup().get();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        WebView webView = null;
        for (Fragment fragment : screen.getSupportFragmentManager().getFragments()) {
            for (Fragment child : fragment.getChildFragmentManager().getFragments()) {
                webView = (WebView) child.getView();
            }
        }
        assertEquals(mission.detailUrl, shadowOf(webView).getLastLoadedUrl());
    }

    // ---------------------------------------------------------------- helpers

    private long user(String name) {
        return row("users", "name", name, "headImage", "http://127.0.0.1/head.png", "gender", 1, "createTime", 1L);
    }

    private long post(long userId, long createTime) {
        return row("posts", "userId", userId, "description", "一条推荐", "createTime", createTime);
    }

    private long row(String table, Object... fields) {
        JSONObject row = new JSONObject();
        for (int i = 0; i < fields.length; i += 2) {
            row.put((String) fields[i], fields[i + 1]);
        }
        return backend.store.table(table).insert(row);
    }

    private void signIn(long userId) {
        UserAccountInfo.getInstance().setSession(backend.newToken(userId));
        UserAccountInfo.getInstance().setId(userId);
    }

    private static ListAdapter items(ListView list) {
        ListAdapter adapter = list.getAdapter();
        return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
    }

    private static String rowText(ListView list, int position, int id) {
        View row = items(list).getView(position, null, list);
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private org.robolectric.shadows.ShadowNotificationManager notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    /** The view of the dialog fragment with that tag once its dialog shows. */
    private static View waitForDialog(final MainFragmentsActivity main, final String tag) throws Exception {
        final View[] view = new View[1];
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                DialogFragment dialog = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag(tag);
                if (dialog != null && dialog.getDialog() != null && dialog.getDialog().isShowing()) {
                    view[0] = dialog.getView();
                }
                return view[0] != null;
            }
        });
        return view[0];
    }

    private static Dialog waitForDialogShown() throws Exception {
        final Dialog[] dialog = new Dialog[1];
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                Dialog latest = ShadowDialog.getLatestDialog();
                if (latest != null && latest != dialog[0] && latest.isShowing()) {
                    dialog[0] = latest;
                    return true;
                }
                return false;
            }
        });
        return dialog[0];
    }

    /** Lets the 30-second polls come until the dot shows or goes. */
    private static void pollAndWaitForDot(final View dot, final boolean shown) throws Exception {
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
                return (dot.getVisibility() == View.VISIBLE) == shown;
            }
        });
    }

    private void waitForRead(final String table, final long id) throws Exception {
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return backend.store.table(table).get(id).getBooleanValue("read");
            }
        });
    }
}
