package com.meldaren.recommandationapp;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bralenex.R;
import com.bralenex.wxapi.WXEntryActivity;
import com.meldaren.recommandationapp.app.UserAccountInfo;
import com.meldaren.recommandationapp.cache.CacheManager;
import com.meldaren.recommandationapp.data.SearchCategory;
import com.meldaren.recommandationapp.data.WebSearchConfigListData;
import com.meldaren.recommandationapp.mvp.profile.HomeNewProfileFragment;
import com.meldaren.recommandationapp.persistent.AppPrefs;
import com.meldaren.recommandationapp.ui.CommenActivity;
import com.meldaren.recommandationapp.ui.ForgotPasswordActivity;
import com.meldaren.recommandationapp.ui.GuideActivity;
import com.meldaren.recommandationapp.ui.LoginActivity;
import com.meldaren.recommandationapp.ui.MainFragmentsActivity;
import com.meldaren.recommandationapp.ui.SettingsActivity;
import com.meldaren.recommandationapp.ui.WXBindActivity;
import com.tencent.mm.sdk.modelmsg.SendAuth;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The account jobs through their screens and the stand-in backend: remote config and
 * analytics, register, log in, forgotten password, log out, WeChat sign-in and onboarding.
 */
public class AccountJobsTest extends BackendTestCase {

    private static final String PHONE = "13800138000";

    @Test
    public void configFetchedAtStartLandsInPrefsAndCache() throws Exception {
        JSONObject config = new JSONObject();
        config.put("id", 1);
        config.put("feedbackChannel", "邮箱");
        config.put("feedbackName", "help@test.example");
        config.put("invitationCheck", true);
        JSONArray categories = new JSONArray();
        categories.add(JSONObject.parseObject("{\"name\":\"影视\",\"category\":\"10000\"}"));
        config.put("recommendSearchCategoryList", categories);
        config.put("spiderMap", "{\"list\":[{\"name\":\"影视\",\"source\":[{\"sourceName\":\"豆瓣\"}]}]}");
        backend.store.table("config").insert(config);

        AppStart.launch();

        final AppPrefs prefs = AppPrefs.getInstance(app);
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return "help@test.example".equals(prefs.getFeedbackName());
            }
        });
        assertEquals("邮箱", prefs.getFeedbackChannel());
        assertTrue(prefs.getInvitationCheck());
        ArrayList<?> cached = (ArrayList<?>) CacheManager.loadCache(app, "cache_recommand_search_category_data", true);
        assertEquals("10000", ((SearchCategory) cached.get(0)).category);
        WebSearchConfigListData spiders = (WebSearchConfigListData) CacheManager.loadCache(app, "PUBLISH_SPIDER_FILTER", true);
        assertEquals("豆瓣", spiders.list.get(0).source.get(0).sourceName);
    }

    @Test
    public void pvGifEventsOfTheScreensReachTheServer() throws Exception {
        Activity main = Robolectric.buildActivity(MainFragmentsActivity.class).setup().get();
        main.findViewById(R.id.tab_profile).performClick();
        main.findViewById(R.id.photolist_item).performClick();
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                for (Map<String, String> event : backend.eventLog) {
                    if ("1015".equals(event.get("act_id"))) {
                        return true;
                    }
                }
                return false;
            }
        });
    }

    @Test
    public void registerWithSmsCodeLogsInAndOpensTheMainScreen() throws Exception {
        LoginActivity login = registerUpToSecondStep(PHONE, null);
        ((EditText) login.findViewById(R.id.edit_text_1)).setText("新用户");
        login.findViewById(R.id.male_item).performClick();
        login.findViewById(R.id.login_button).performClick();

        Intent main = waitForStart(MainFragmentsActivity.class);
        assertEquals(2, main.getIntExtra("IS_NEW_USER", 0));
        assertTrue(broadcastSent("com.bralenex.login.success"));
        JSONObject user = backend.store.table("users").first("phone", PHONE);
        assertEquals("新用户", user.getString("name"));
        assertEquals(1, user.getIntValue("gender"));
        assertEquals(user.getLongValue("id"), UserAccountInfo.getInstance().getId());
        assertEquals(user, backend.userOfToken(AppPrefs.getInstance(app).getSessionId()));
    }

    @Test
    public void registerWithAWrongCodeShowsTheServersMessage() throws Exception {
        LoginActivity login = registerUpToSecondStep(PHONE, "000000x");
        ((EditText) login.findViewById(R.id.edit_text_1)).setText("新用户");
        login.findViewById(R.id.female_item).performClick();
        login.findViewById(R.id.login_button).performClick();

        waitForToast("验证码错误");
        assertNull(backend.store.table("users").first("phone", PHONE));
    }

    @Test
    public void aRegisteredPhoneGetsNoCodeAndIsSentToLogIn() throws Exception {
        newUser(PHONE, "secret1");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class,
                new Intent(app, LoginActivity.class).putExtra("isLogin", false)).setup().get();
        ((EditText) login.findViewById(R.id.edit_text_1)).setText(PHONE);
        login.findViewById(R.id.btn_get_pincode).performClick();

        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                Dialog dialog = ShadowDialog.getLatestDialog();
                return dialog != null && dialog.isShowing() && "您的手机号已注册，可直接登录".equals(
                        ((TextView) dialog.findViewById(R.id.tv_dialog_text)).getText().toString());
            }
        });
        assertTrue(backend.smsLog.isEmpty());
    }

    @Test
    public void anInvalidPhoneGetsTheScreensMessageAndNoCode() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class,
                new Intent(app, LoginActivity.class).putExtra("isLogin", false)).setup().get();
        ((EditText) login.findViewById(R.id.edit_text_1)).setText("1380013");
        login.findViewById(R.id.btn_get_pincode).performClick();

        assertEquals("手机号不合法~", ShadowToast.getTextOfLatestToast());
        awaitRequests();
        assertFalse(backend.requestLog.contains("account/sendcode"));
    }

    @Test
    public void logInWithPhoneAndPassword() throws Exception {
        JSONObject user = newUser(PHONE, "secret1");
        logIn(PHONE, "secret1");
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return broadcastSent("com.bralenex.login.success");
            }
        });
        assertEquals(user, backend.userOfToken(UserAccountInfo.getInstance().getSession()));
        assertEquals(user.getLongValue("id"), AppPrefs.getInstance(app).getUserId());
    }

    @Test
    public void logInFromTheGuideGoesOnToTheMainScreen() throws Exception {
        newUser(PHONE, "secret1");
        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
        guide.findViewById(R.id.btn_login).performClick();
        LoginActivity login = start(LoginActivity.class, shadowOf(guide).getNextStartedActivity());
        ((EditText) login.findViewById(R.id.edit_text_1)).setText(PHONE);
        ((EditText) login.findViewById(R.id.location_tv)).setText("secret1");
        login.findViewById(R.id.login_button).performClick();
        assertEquals("引导图", waitForStart(MainFragmentsActivity.class).getStringExtra("FROM"));
        assertTrue(guide.isFinishing());
    }

    @Test
    public void aWrongPasswordShowsTheServersMessageAndLogsNobodyIn() throws Exception {
        newUser(PHONE, "secret1");
        logIn(PHONE, "wrong12");
        waitForToast("密码错误");
        assertEquals("", AppPrefs.getInstance(app).getSessionId());
        // The loading dialog goes, so the password can be typed again.
        idle();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void resetAForgottenPassword() throws Exception {
        newUser(PHONE, "oldpass");
        ForgotPasswordActivity forgot = Robolectric.buildActivity(ForgotPasswordActivity.class).setup().get();
        ((EditText) forgot.findViewById(R.id.et_phone)).setText(PHONE);
        forgot.findViewById(R.id.btn_get_pincode).performClick();
        String code = waitForCode(PHONE);
        ((EditText) forgot.findViewById(R.id.birth_tv)).setText(code);
        ((EditText) forgot.findViewById(R.id.et_password)).setText("newpass");
        forgot.findViewById(R.id.tv_check).performClick();

        assertTrue(waitForStart(LoginActivity.class).getBooleanExtra("isLogin", false));
        assertEquals("密码修改成功！", ShadowToast.getTextOfLatestToast());

        logIn(PHONE, "oldpass");
        waitForToast("密码错误");
        logIn(PHONE, "newpass");
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return broadcastSent("com.bralenex.login.success");
            }
        });
    }

    @Test
    public void logOutClearsTheAccountAndTheProfileShowsLoggedOut() throws Exception {
        JSONObject user = newUser(PHONE, "secret1");
        final String token = signIn(user);
        MainFragmentsActivity main = Robolectric.buildActivity(MainFragmentsActivity.class).setup().get();
        main.findViewById(R.id.tab_profile).performClick();

        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settings.findViewById(R.id.rl_logout).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.negative_btn).performClick();

        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return broadcastSent("com.bralenex.logout");
            }
        });
        assertNull(backend.userOfToken(token));
        assertEquals("", AppPrefs.getInstance(app).getSessionId());
        assertEquals(PHONE, AppPrefs.getInstance(app).getPhoneNumber());
        assertTrue(settings.isFinishing());
        final View profile = profileView(main);
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return profile.findViewById(R.id.lv_item_news).getVisibility() == View.GONE
                        && profile.findViewById(R.id.login_button).getVisibility() == View.VISIBLE;
            }
        });
    }

    @Test
    public void weChatSignInOfANewUserGoesThroughTheBindScreen() throws Exception {
        wxCode("wxcode1", "openid-1", "unionid-1", "微信用户");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.rl_wx_login).performClick();
        assertTrue(ShadowLog.getLogsForTag("WXAPI").get(0).msg.contains("auth scope=snsapi_userinfo state=mitu_login_"));

        Robolectric.buildActivity(WXEntryActivity.class, wxResponse("wxcode1", "mitu_login_")).setup();
        Intent bind = waitForStart(WXBindActivity.class);
        assertEquals("openid-1", bind.getStringExtra("openId"));
        assertEquals("微信用户", bind.getStringExtra("userName"));

        WXBindActivity bindScreen = Robolectric.buildActivity(WXBindActivity.class, bind).setup().get();
        bindScreen.findViewById(R.id.female_item).performClick();
        bindScreen.findViewById(R.id.btn_login).performClick();

        assertEquals(2, waitForStart(MainFragmentsActivity.class).getIntExtra("IS_NEW_USER", 0));
        JSONObject user = backend.store.table("users").first("wxUnionId", "unionid-1");
        assertEquals("微信用户", user.getString("name"));
        assertEquals(0, user.getIntValue("gender"));
        assertEquals(user, backend.userOfToken(UserAccountInfo.getInstance().getSession()));
    }

    @Test
    public void weChatSignInOfAKnownUserLogsIn() throws Exception {
        JSONObject user = newUser(PHONE, "secret1");
        user.put("wxOpenId", "openid-2");
        user.put("wxUnionId", "unionid-2");
        wxCode("wxcode2", "openid-2", "unionid-2", "老用户");

        Robolectric.buildActivity(WXEntryActivity.class, wxResponse("wxcode2", "mitu_login_")).setup();
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return broadcastSent("com.bralenex.login.success");
            }
        });
        assertEquals(user, backend.userOfToken(UserAccountInfo.getInstance().getSession()));
        assertEquals(PHONE, UserAccountInfo.getInstance().getTelePhoneNumber());
    }

    @Test
    public void weChatBindingLinksWeChatToTheSignedInAccount() throws Exception {
        JSONObject user = newUser(PHONE, "secret1");
        signIn(user);
        wxCode("wxcode3", "openid-3", "unionid-3", "绑定用户");

        Robolectric.buildActivity(WXEntryActivity.class, wxResponse("wxcode3", "miti_bind_")).setup();
        waitForToast("微信绑定成功");
        assertEquals("openid-3", user.getString("wxOpenId"));
        assertEquals("unionid-3", user.getString("wxUnionId"));
    }

    @Test
    public void aNewUserPicksInterestsFromTheMainScreen() throws Exception {
        JSONObject user = newUser(PHONE, "secret1");
        signIn(user);
        long[] tags = new long[4];
        for (int i = 0; i < tags.length; i++) {
            JSONObject tag = new JSONObject();
            tag.put("name", "兴趣" + i);
            tags[i] = backend.store.table("tags").insert(tag);
        }

        Robolectric.buildActivity(MainFragmentsActivity.class,
                new Intent(app, MainFragmentsActivity.class).putExtra("IS_NEW_USER", 2)).setup();
        Intent page = waitForStart(CommenActivity.class);
        assertEquals(CommenActivity.MITU_INTEREST_SELECT, page.getIntExtra("pagetype", 0));

        CommenActivity interests = Robolectric.buildActivity(CommenActivity.class, page).setup().get();
        final GridView grid = (GridView) interests.findViewById(R.id.interest_list);
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return grid.getAdapter() != null && grid.getAdapter().getCount() == 4;
            }
        });
        for (int i = 0; i < 3; i++) {
            grid.performItemClick(null, i, i);
        }
        interests.findViewById(R.id.goto_mitu_button).performClick();

        assertEquals(1, waitForStart(MainFragmentsActivity.class).getIntExtra("IS_NEW_USER", 0));
        assertEquals(3, backend.store.table("userTags").where("userId", user.getLongValue("id")).size());
        assertNotNull(backend.store.table("userTags").first("userId", user.getLongValue("id"), "tagId", tags[2]));
        assertTrue(broadcastSent("com.bralenex.force_refresh"));
    }

    @Test
    public void afterTheInterestsTheMainScreenAsksForTheGender() throws Exception {
        JSONObject user = newUser(PHONE, "secret1");
        signIn(user);
        ActivityController<MainFragmentsActivity> main = Robolectric.buildActivity(MainFragmentsActivity.class).setup();
        main.newIntent(new Intent(app, MainFragmentsActivity.class).putExtra("IS_NEW_USER", 1));
        Intent page = waitForStart(CommenActivity.class);
        assertEquals(CommenActivity.GENDER_SELECT_FRAGMENT, page.getIntExtra("pagetype", 0));

        final CommenActivity gender = Robolectric.buildActivity(CommenActivity.class, page).setup().get();
        gender.findViewById(R.id.male_item).performClick();
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return gender.isFinishing();
            }
        });
        assertEquals(1, user.getIntValue("gender"));
        assertEquals(1, UserAccountInfo.getInstance().getGender());
    }

    // ---------------------------------------------------------------- helpers

    /** Register step one on the screen: phone, code by SMS (or the given wrong one), password. */
    private LoginActivity registerUpToSecondStep(String phone, String wrongCode) throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class,
                new Intent(app, LoginActivity.class).putExtra("isLogin", false)).setup().get();
        ((EditText) login.findViewById(R.id.edit_text_1)).setText(phone);
        login.findViewById(R.id.btn_get_pincode).performClick();
        String code = waitForCode(phone);
        ((EditText) login.findViewById(R.id.location_tv)).setText("secret1");
        ((EditText) login.findViewById(R.id.user_gender_tv)).setText(wrongCode == null ? code : wrongCode);
        login.findViewById(R.id.login_button).performClick();
        return login;
    }

    private void logIn(String phone, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.edit_text_1)).setText(phone);
        ((EditText) login.findViewById(R.id.location_tv)).setText(password);
        login.findViewById(R.id.login_button).performClick();
    }

    private JSONObject newUser(String phone, String password) {
        JSONObject user = new JSONObject();
        user.put("phone", phone);
        user.put("password", password);
        user.put("name", "用户" + phone.substring(7));
        user.put("gender", 0);
        backend.store.table("users").insert(user);
        return user;
    }

    /** The app's state after a log in of that user. */
    private String signIn(JSONObject user) {
        String token = backend.newToken(user.getLongValue("id"));
        UserAccountInfo.getInstance().setSession(token);
        UserAccountInfo.getInstance().setId(user.getLongValue("id"));
        UserAccountInfo.getInstance().setTelePhoneNumber(user.getString("phone"));
        return token;
    }

    private void wxCode(String code, String openId, String unionId, String nickname) {
        JSONObject row = new JSONObject();
        row.put("code", code);
        row.put("openId", openId);
        row.put("unionId", unionId);
        row.put("nickname", nickname);
        backend.store.table("wxCodes").insert(row);
    }

    /** The intent WeChat starts WXEntryActivity with after an auth request was granted. */
    private Intent wxResponse(String code, String state) {
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = 0;
        resp.code = code;
        resp.state = state;
        Bundle extras = new Bundle();
        resp.toBundle(extras);
        return new Intent(app, WXEntryActivity.class).putExtras(extras);
    }

    private String waitForCode(final String phone) throws Exception {
        final String[] code = new String[1];
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                for (String line : backend.smsLog) {
                    if (line.startsWith(phone + " ")) {
                        code[0] = line.substring(phone.length() + 1);
                    }
                }
                return code[0] != null;
            }
        });
        return code[0];
    }

    private static View profileView(MainFragmentsActivity main) {
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof HomeNewProfileFragment) {
                return fragment.getView();
            }
        }
        throw new AssertionError("no profile tab");
    }

    private boolean broadcastSent(String action) {
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if (action.equals(intent.getAction())) {
                return true;
            }
        }
        return false;
    }
}
