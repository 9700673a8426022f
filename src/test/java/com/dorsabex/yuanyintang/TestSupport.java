package com.dorsabex.yuanyintang;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.dorsabex.yuanyintang.activity.HomeActivity;
import com.dorsabex.yuanyintang.activity.PwdSignActivity;
import com.dorsabex.yuanyintang.activity.SelfZoneActivity;
import com.dorsabex.yuanyintang.service.RadioPlayService;
import com.dorsabex.yuanyintang.utils.RequestErrorUtils;
import com.lzy.okgo.OkGo;
import com.zhy.http.okhttp.OkHttpUtils;

import org.junit.rules.ExternalResource;
import org.junit.rules.TestRule;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import okhttp3.OkHttpClient;
import server.ApiServer;

import static org.robolectric.Shadows.shadowOf;

/** Shared by the tests: a fresh stand-in server per test (on one port), idling, and signing in through the app. */
public final class TestSupport {
    private static int port;
    public static ApiServer api;
    private static final List<ServiceController<RadioPlayService>> players = new ArrayList<>();

    private TestSupport() {
    }

    /** A test class's rule: each test starts with freshServer and ends with settle. */
    public static TestRule freshApp() {
        return new ExternalResource() {
            @Override
            protected void before() throws Exception {
                freshServer();
            }

            @Override
            protected void after() {
                settle();
            }
        };
    }

    /**
     * Starts a fresh server (seed data), gives the host's media info for every song (10 s, as the server's audio),
     * and forgets the player state a previous test left in the process.
     */
    public static ApiServer freshServer() throws Exception {
        if (api != null) {
            api.stop();
        }
        api = ApiServer.start(port);
        port = api.port();
        System.setProperty("api.base_url", api.baseUrl());
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(10000, 0));
        ReflectionHelpers.setStaticField(RadioPlayService.class, "mediaPlayer", null);
        RadioPlayService.currentposition = 0;
        RadioPlayService.bitmap_art = null;
        BaseActivity.isFullPlayShowing = false;
        MainApplication.selectedMusicTag.clear();
        MainApplication.bean = null;
        MainApplication.playList = 0;
        MainApplication.playModel = 2;
        MainApplication.isClickable = true;
        RadioPlayService.list.clear();
        SelfZoneActivity.userInfoBean = null;
        return api;
    }

    /** The host's MediaPlayer that the player service plays with (the service keeps it in a static field). */
    public static MediaPlayer player() {
        return ReflectionHelpers.getStaticField(RadioPlayService.class, "mediaPlayer");
    }

    /** The player service, created as the host does once the app has started it; settle ends it. */
    public static ServiceController<RadioPlayService> playerService(Intent intent) {
        ServiceController<RadioPlayService> service = Robolectric.buildService(RadioPlayService.class, intent).create();
        players.add(service);
        return service;
    }

    /**
     * Ends a test so that nothing it started runs into the next one: waits for the answers and the app's own work
     * still under way, then ends the player services it created and waits for their timer threads to stop.
     */
    public static void settle() {
        awaitRequests();
        for (ServiceController<RadioPlayService> service : players) {
            service.destroy();
        }
        players.clear();
        idleUntil(() -> busyThreads(true).isEmpty());
    }

    /**
     * Runs the main looper until every request made so far has been answered and what the answer posted has run:
     * no app thread (blur, request start, picture compression) at work, no call left in the app's HTTP clients, no
     * image load in Glide's engine and nothing due on the main looper. They are checked in the order in which each
     * hands its work on (a thread starts a call, a call posts its answer before it ends), so none is missed between
     * two checks.
     */
    public static void awaitRequests() {
        idleUntil(() -> busyThreads(false).isEmpty() && idle(OkHttpUtils.getClient()) && idle(OkGo.getClient())
                && glideJobs().isEmpty() && shadowOf(Looper.getMainLooper()).isIdle());
    }

    private static boolean idle(OkHttpClient client) {
        return client.dispatcher().runningCallsCount() == 0 && client.dispatcher().queuedCallsCount() == 0;
    }

    private static Map<?, ?> glideJobs() {
        Object glide = ReflectionHelpers.getStaticField(Glide.class, "glide");
        return glide == null ? Collections.emptyMap() : ReflectionHelpers.getField(ReflectionHelpers.getField(glide, "engine"), "jobs");
    }

    /** The app's threads (plain ones and Glide's) that are running, and with timers, every player timer still alive. */
    private static List<String> busyThreads(boolean timers) {
        List<String> busy = new ArrayList<>();
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            String name = thread.getName();
            Thread.State state = thread.getState();
            boolean working = state == Thread.State.RUNNABLE || state == Thread.State.BLOCKED;
            if ((name.startsWith("Thread-") || name.startsWith("fifo-pool-thread")) && working
                    || timers && name.startsWith("Timer-")) {
                busy.add(name);
            }
        }
        return busy;
    }

    /** Runs the main looper until the condition holds (answers from the server arrive on other threads). */
    public static void idleUntil(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The text of the TextView with that id under root. */
    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    public static String text(Activity screen, int id) {
        return text(screen.getWindow().getDecorView(), id);
    }

    /** Takes the device off the network, as the app's connectivity checks see it. */
    public static void offline() {
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    /** Lets the app's own timers run (animations, delayed posts). */
    public static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Takes an anonymous token and signs in with the password screen, reached from home, as a user would. */
    public static void signIn(String mobile, String password) {
        RequestErrorUtils.getToken(() -> { });
        idleUntil(() -> !MainApplication.sp_token.getString("token", " ").trim().isEmpty());
        Robolectric.buildActivity(HomeActivity.class).setup();
        Activity sign = Robolectric.buildActivity(PwdSignActivity.class).setup().get();
        ((EditText) sign.findViewById(R.id.et_phone)).setText(mobile);
        ((EditText) sign.findViewById(R.id.et_pwd)).setText(password);
        sign.findViewById(R.id.bt_sign).performClick();
        idleUntil(() -> MainApplication.sp_userInfo.getBoolean("isLogined", false));
    }

    public static <T extends Activity> T start(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }
}
