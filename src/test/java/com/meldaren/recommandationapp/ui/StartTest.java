package com.meldaren.recommandationapp.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;

import com.bralenex.R;
import com.meldaren.recommandationapp.AppStart;
import com.meldaren.recommandationapp.BackendTestCase;
import com.meldaren.recommandationapp.mvp.choice.HomeChoiceFragment;
import com.meldaren.recommandationapp.mvp.find.HomeNewFindFragment;
import com.meldaren.recommandationapp.mvp.profile.HomeNewProfileFragment;
import com.meldaren.recommandationapp.persistent.AppPrefs;
import com.meldaren.recommandationapp.ui.widget.pulltorefresh.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The app against an empty stand-in backend, in a fresh process. */
public class StartTest extends BackendTestCase {

    @Test
    public void firstLaunchShowsTheGuideAndTheNextGoesToTheMainScreen() throws Exception {
        Activity first = AppStart.launch();
        assertTrue(first instanceof GuideActivity);

        Activity second = AppStart.launch();
        assertTrue(second instanceof MainFragmentsActivity);
    }

    @Test
    public void guideSeenWithAnOlderVersionIsShownAgain() throws Exception {
        AppPrefs.getGlobalInstance().edit().putBoolean("GuideActivityHaveShow", true)
                .putInt("GuideActivityHaveShowVersion", GuideActivity.GUIDE_ACTIVITY_VERSION - 1).commit();
        assertTrue(AppStart.launch() instanceof GuideActivity);
    }

    @Test
    public void theGuidesButtonsLeadToLogInRegisterAndTheMainScreenAndALogInEndsIt() throws Exception {
        ActivityController<GuideActivity> controller = Robolectric.buildActivity(GuideActivity.class).setup();
        GuideActivity guide = controller.get();
        guide.findViewById(R.id.btn_login).performClick();
        Intent login = shadowOf(guide).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertTrue(login.getBooleanExtra("isLogin", false));
        // Back from the login screen.
        controller.pause().resume();

        guide.findViewById(R.id.btn_register).performClick();
        Intent register = shadowOf(guide).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), register.getComponent().getClassName());
        assertFalse(register.getBooleanExtra("isLogin", true));
        assertFalse(guide.isFinishing());

        guide.sendBroadcast(new Intent("com.bralenex.login.success"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(guide.isFinishing());
        assertEquals(MainFragmentsActivity.class.getName(),
                shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
        assertNull(shadowOf(guide).getNextStartedActivity());

        guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
        guide.findViewById(R.id.btn_goto_mitu).performClick();
        assertEquals(MainFragmentsActivity.class.getName(),
                shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
        assertTrue(guide.isFinishing());
    }

    @Test
    public void tabsSwitchBetweenTheThreeFragments() throws Exception {
        AppPrefs.getGlobalInstance().edit().putBoolean("GuideActivityHaveShow", true)
                .putInt("GuideActivityHaveShowVersion", GuideActivity.GUIDE_ACTIVITY_VERSION).commit();
        JSONObject writer = new JSONObject();
        writer.put("name", "林小夏");
        long writerId = backend.store.table("users").insert(writer);
        for (int i = 1; i <= 20; i++) {
            JSONObject post = new JSONObject();
            post.put("userId", writerId);
            post.put("description", "第" + i + "条");
            post.put("createTime", i * 1000L);
            backend.store.table("posts").insert(post);
        }
        MainFragmentsActivity main = (MainFragmentsActivity) AppStart.launch();
        List<String> texts = AppStart.visibleTexts(main.getWindow().getDecorView());
        assertTrue(texts.contains("首页") && texts.contains("发现") && texts.contains("我的"));
        assertTrue(shown(main, HomeChoiceFragment.class));

        // 首页 again takes its list back to the top.
        final ListView list = ((PullToRefreshListView) main.findViewById(R.id.lv_item_news)).getRefreshableView();
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getCount() > 10;
            }
        });
        list.setSelection(10);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(list.getFirstVisiblePosition() > 0);
        main.findViewById(R.id.tab_home).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, list.getFirstVisiblePosition());

        main.findViewById(R.id.tab_find).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shown(main, HomeNewFindFragment.class));
        assertFalse(shown(main, HomeChoiceFragment.class));

        main.findViewById(R.id.tab_profile).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shown(main, HomeNewProfileFragment.class));
        assertEquals(MainFragmentsActivity.TAB_PROFILE, main.getCurrentTab());
    }

    @Test
    public void aRecreatedMainScreenHoldsEachTabOnce() throws Exception {
        MainFragmentsActivity main = Robolectric.buildActivity(MainFragmentsActivity.class).setup().recreate().get();
        assertEquals(3, main.getSupportFragmentManager().getFragments().size());
        main.findViewById(R.id.tab_find).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shown(main, HomeNewFindFragment.class));
        assertFalse(shown(main, HomeChoiceFragment.class));
    }

    private static boolean shown(MainFragmentsActivity main, Class<? extends Fragment> type) {
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return fragment.isVisible() && fragment.getUserVisibleHint();
            }
        }
        return false;
    }
}
