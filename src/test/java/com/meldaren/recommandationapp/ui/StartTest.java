package com.meldaren.recommandationapp.ui;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.app.Fragment;

import com.bralenex.R;
import com.meldaren.recommandationapp.AppStart;
import com.meldaren.recommandationapp.BackendTestCase;
import com.meldaren.recommandationapp.mvp.choice.HomeChoiceFragment;
import com.meldaren.recommandationapp.mvp.find.HomeNewFindFragment;
import com.meldaren.recommandationapp.mvp.profile.HomeNewProfileFragment;
import com.meldaren.recommandationapp.persistent.AppPrefs;

import org.junit.Test;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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
    public void tabsSwitchBetweenTheThreeFragments() throws Exception {
        AppPrefs.getGlobalInstance().edit().putBoolean("GuideActivityHaveShow", true)
                .putInt("GuideActivityHaveShowVersion", GuideActivity.GUIDE_ACTIVITY_VERSION).commit();
        MainFragmentsActivity main = (MainFragmentsActivity) AppStart.launch();
        List<String> texts = AppStart.visibleTexts(main.getWindow().getDecorView());
        assertTrue(texts.contains("首页") && texts.contains("发现") && texts.contains("我的"));
        assertTrue(shown(main, HomeChoiceFragment.class));

        main.findViewById(R.id.tab_find).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shown(main, HomeNewFindFragment.class));
        assertFalse(shown(main, HomeChoiceFragment.class));

        main.findViewById(R.id.tab_profile).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shown(main, HomeNewProfileFragment.class));
        assertEquals(MainFragmentsActivity.TAB_PROFILE, main.getCurrentTab());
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
