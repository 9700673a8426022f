/*
 * Runs the app by hand rather than as a test. main starts an ApiServer on a free port, puts its
 * URL in the api.base_url property and runs only Session.launch through JUnitCore, so
 * Robolectric's runner provides Android. launch builds the launcher's screen and gives it time
 * until it finishes or starts another. It then prints that screen's class and visible view tree
 * and repeats with the next started intent until a screen starts none. Failures are printed and
 * make the exit code 1.
 */
package com.dorsabex.yuanyintang;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Request;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.FileOutputStream;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the stand-in server and the app from its launcher under Robolectric (the Android host here), follows each
 * screen the app starts, waiting out the app's own delays, and prints each screen's class and view tree.
 * -Dguide.done=true starts as after a finished guide; -Dscreenshot=FILE saves a PNG of the last screen (x86-64).
 */
public class Start {

    /**
     * Port 0 lets the system pick a free port; baseUrl then reports the one chosen.
     */
    public static void main(String[] args) throws Exception {
        server.ApiServer api = server.ApiServer.start(0);
        System.setProperty("api.base_url", api.baseUrl());
        if (!System.getProperty("screenshot", "").isEmpty()) {
            // Native graphics mode makes drawing produce real pixels. It is set only when a
            // screenshot is wanted, and before the run, since Robolectric reads it when it sets up
            // the environment.
            System.setProperty("robolectric.graphicsMode", "NATIVE");
        }
        System.out.println("API stand-in server: " + api.baseUrl());
        // Request.method limits the run to the single launch method of Session.
        Result result = new JUnitCore().run(Request.method(Session.class, "launch"));
        result.getFailures().forEach(f -> System.out.println(f.getTrace()));
        api.stop();
        // The server is stopped first, and the exit status is 0 only if launch passed.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    public static class Session {
        @Test
        public void launch() throws Exception {
            Context context = RuntimeEnvironment.getApplication();
            // The host's part: the media player is told each song's length (the server's audio is 10 s).
            ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(10000, 0));
            // Boolean.getBoolean is true only when the guide.done property is the text "true".
            // Setting isFirst to false makes the app start as after a finished guide.
            if (Boolean.getBoolean("guide.done")) {
                com.dorsabex.yuanyintang.utils.CacheUtils.setBoolean(context, "isFirst", false);
            }
            Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            Activity activity = null;
            // The loop ends when a screen starts no activity, leaving activity as the last screen
            // built.
            while (intent != null) {
                Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
                activity = Robolectric.buildActivity(screen, intent).setup().get();
                // Up to 50 rounds of 100 ms of looper time, 5 s in all, let delayed posts run. The
                // 20 ms real sleep gives server answers time to arrive. The loop stops early once
                // the screen finishes or has started another; peek leaves that intent for the read
                // below.
                for (int i = 0; i < 50 && !activity.isFinishing() && shadowOf(activity).peekNextStartedActivity() == null; i++) {
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                    Thread.sleep(20);
                }
                System.out.println("== " + screen.getName());
                print(activity.getWindow().getDecorView(), "");
                // Only the first intent a screen started is followed, and getNextStartedActivity
                // removes it from the record.
                intent = shadowOf(activity).getNextStartedActivity();
            }
            String file = System.getProperty("screenshot", "");
            if (!file.isEmpty()) {
                View root = activity.getWindow().getDecorView();
                // The bitmap takes the decor view's laid-out size; createBitmap refuses a width or
                // height of zero.
                Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
                root.draw(new Canvas(bitmap));
                try (FileOutputStream out = new FileOutputStream(file)) {
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                }
                System.out.println("screenshot: " + file);
            }
        }

        private static void print(View view, String indent) {
            // An invisible or gone view is skipped together with its whole subtree.
            if (view.getVisibility() != View.VISIBLE) {
                return;
            }
            String id = "";
            try {
                // Only positive ids are looked up. getResourceEntryName throws for an id with no
                // resource entry, and then the id is left out.
                id = view.getId() > 0 ? " @" + view.getResources().getResourceEntryName(view.getId()) : "";
            } catch (RuntimeException generatedId) {
                // ids made at run time have no name
            }
            String text = view instanceof TextView && ((TextView) view).getText().length() > 0 ? " \"" + ((TextView) view).getText() + "\"" : "";
            System.out.println(indent + view.getClass().getSimpleName() + id + text);
            // Children print two spaces deeper per level, in child order.
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    print(((ViewGroup) view).getChildAt(i), indent + "  ");
                }
            }
        }
    }
}
