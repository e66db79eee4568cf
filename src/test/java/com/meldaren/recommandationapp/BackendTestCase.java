package com.meldaren.recommandationapp;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.alibaba.fastjson.JSONObject;

import com.meldaren.recommandationapp.app.JianjianObserableCenter;
import com.meldaren.recommandationapp.app.UserAccountInfo;
import com.meldaren.recommandationapp.config.ConfigManager;
import com.meldaren.recommandationapp.controller.FusionBus;
import com.meldaren.recommandationapp.http.impl.NetTaskMessage;
import com.meldaren.recommandationapp.service.PollToRefreshManager;
import com.meldaren.recommandationapp.share.WeiboShare;
import com.meldaren.recommandationapp.share.WxFriendShare;
import com.meldaren.recommandationapp.ui.popdialog.JianjianLoading;
import com.meldaren.recommandationapp.ui.popdialog.RedPackageDialogFragment;
import com.meldaren.recommandationapp.update.UpdateManager;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

import backend.Backend;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the tests that run the app against the stand-in backend: each test gets its own server
 * on 127.0.0.1 with empty state, the app's base URL pointing at it, and a fresh process (the
 * app's static singletons are dropped, as a new process would start without them).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class BackendTestCase {

    protected Backend backend;

    protected final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void startBackend() throws Exception {
        freshProcess();
        backend = Backend.start(0);
        NetTaskMessage.setDefaultBaseUrl(backend.baseUrl());
    }

    @After
    public void stopBackend() throws Exception {
        awaitRequests();
        backend.stop();
    }

    /**
     * Drops what the app keeps in static fields for the life of its process (singletons, the
     * config, the shared loading dialog...), so that no test sees what an earlier one left there.
     */
    public static void freshProcess() throws Exception {
        for (Class<?> type : new Class<?>[] {FusionBus.class, UserAccountInfo.class, ConfigManager.class,
                JianjianObserableCenter.class, UpdateManager.class, PollToRefreshManager.class,
                RedPackageDialogFragment.class, JianjianLoading.class, WxFriendShare.class, WeiboShare.class}) {
            for (Field field : type.getDeclaredFields()) {
                int modifiers = field.getModifiers();
                if (Modifier.isStatic(modifiers) && !Modifier.isFinal(modifiers) && !field.getType().isPrimitive()) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        }
    }

    /**
     * Lets the requests still under way end, so that no answer of this test reaches the main
     * looper of the next one.
     */
    public static void awaitRequests() throws Exception {
        Field instance = FusionBus.class.getDeclaredField("sInstance");
        instance.setAccessible(true);
        Object bus = instance.get(null);
        if (bus != null) {
            Field executor = FusionBus.class.getDeclaredField("mExecutor");
            executor.setAccessible(true);
            ExecutorService workers = (ExecutorService) executor.get(bus);
            workers.shutdown();
            workers.awaitTermination(10, TimeUnit.SECONDS);
        }
    }

    /** Runs the main looper until the condition holds; fails after 10 seconds. */
    public static void waitUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("condition not met within 10 s");
    }

    protected static <T extends Activity> T start(Class<T> type, Intent intent) {
        intent.setClass(RuntimeEnvironment.getApplication(), type);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    protected static <T extends Fragment> T fragment(FragmentActivity activity, Class<T> type) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        return null;
    }

    protected static List<String> texts(Activity activity) {
        return AppStart.visibleTexts(activity.getWindow().getDecorView());
    }

    /** Waits until the screen shows the text; on failure the message lists what it shows. */
    protected static void waitForText(final Activity activity, final String text) throws Exception {
        try {
            waitUntil(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return texts(activity).contains(text);
                }
            });
        } catch (AssertionError e) {
            throw new AssertionError("\"" + text + "\" not shown in " + texts(activity));
        }
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected void follow(JSONObject who, JSONObject whom) {
        JSONObject follow = new JSONObject();
        follow.put("userId", who.getLongValue("id"));
        follow.put("targetId", whom.getLongValue("id"));
        follow.put("createTime", System.currentTimeMillis());
        backend.store.table("follows").insert(follow);
    }

    protected Intent waitForStart(final Class<? extends Activity> type) throws Exception {
        final Intent[] started = new Intent[1];
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                Intent next;
                while ((next = shadowOf(app).getNextStartedActivity()) != null) {
                    if (next.getComponent() != null && type.getName().equals(next.getComponent().getClassName())) {
                        started[0] = next;
                        return true;
                    }
                }
                return false;
            }
        });
        return started[0];
    }

    protected void waitForToast(final String text) throws Exception {
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }
}
