/*
 * Signs user 2 in with song 1 queued, builds home and taps its share button. The share sheet is a
 * PopupWindow, found as the application's latest popup. Each platform button must start a chooser
 * naming the song, its uploader and a /media/ link, then close both the sheet and the latest
 * dialog. The circle button opens PublishActivity with the song, a signed-out user gets a sign-in
 * prompt instead, and WBShareActivity must open.
 */
package com.dorsabex.yuanyintang;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dorsabex.yuanyintang.activity.HomeActivity;
import com.dorsabex.yuanyintang.activity.PublishActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import static com.dorsabex.yuanyintang.TestSupport.api;
import static com.dorsabex.yuanyintang.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Sharing the playing song from the full player, and the Weibo callback screen. */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {

    /**
     * Each test starts from a new seeded server with the app's statics reset, and afterwards waits
     * until the requests and threads it started are done.
     */
    @Rule
    public final TestRule fresh = TestSupport.freshApp();

    /** Signs user 2 in with song 1 queued; home loads the queue, so song 1 becomes the playing song. */
    private Activity homeWithPlayingSong() {
        // The queue is seeded before sign-in so that home's queue load finds song 1.
        // MainApplication.bean turning non-null marks the playing song as loaded; that answer
        // arrives off the main thread, so it is idled for.
        api.playQueues.put(2, new java.util.ArrayList<>(Arrays.asList(1)));
        TestSupport.signIn("13800000002", "123456");
        Activity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        idleUntil(() -> MainApplication.bean != null);
        return home;
    }

    /**
     * Robolectric records popups rather than showing them, so the sheet is read back as the latest
     * popup.
     */
    private PopupWindow openShareSheet(Activity screen) {
        screen.findViewById(R.id.share_music).performClick();
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    @Test
    public void eachPlatformSharesTheSongThroughTheShareSheetAndClosesIt() {
        Activity home = homeWithPlayingSong();
        // A tap on any platform closes the sheet, so the loop reopens it each round.
        // getNextStartedActivity consumes the intent, so each round reads only its own chooser.
        int[] platforms = {R.id.ll_share_wechat, R.id.wechat_moments, R.id.ll_share_qq, R.id.qqzone, R.id.ll_share_sina};
        for (int platform : platforms) {
            PopupWindow sheet = openShareSheet(home);
            assertTrue(sheet.isShowing());
            sheet.getContentView().findViewById(platform).performClick();
            Intent chooser = shadowOf(home).getNextStartedActivity();
            assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
            // The chooser wraps the actual share intent in EXTRA_INTENT. Its text must carry
            // "title - nickname" for song 1 and its uploader.
            String text = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
            String song = api.songs.get(1).title;
            assertTrue(text, text.contains(song + " - " + api.users.get(api.songs.get(1).uid).nickname));
            assertTrue(text, text.contains("/media/"));
            // Only wechat_moments, qqzone and ll_share_sina put the app text first;
            // ll_share_wechat and ll_share_qq share without it.
            boolean withAppText = platform == R.id.wechat_moments || platform == R.id.qqzone || platform == R.id.ll_share_sina;
            assertEquals(withAppText, text.startsWith("源音堂-专业的原创音乐平台"));
            assertFalse(sheet.isShowing());
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
        }
        // Cancelling through tv_quxiao closes the sheet and starts nothing.
        PopupWindow sheet = openShareSheet(home);
        sheet.getContentView().findViewById(R.id.tv_quxiao).performClick();
        assertFalse(sheet.isShowing());
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void shareToTheCircleOpensPublishWithThePlayingSong() {
        Activity home = homeWithPlayingSong();
        openShareSheet(home).getContentView().findViewById(R.id.ll_share_yyt).performClick();
        Intent publish = shadowOf(home).getNextStartedActivity();
        assertEquals(PublishActivity.class.getName(), publish.getComponent().getClassName());
        // Robolectric only records the started intent, so the publish screen is built from it to
        // check the song title in tv_selectmusic.
        Activity screen = Robolectric.buildActivity(PublishActivity.class, publish).setup().get();
        assertEquals(api.songs.get(1).title, ((TextView) screen.findViewById(R.id.tv_selectmusic)).getText().toString());
    }

    @Test
    public void signedOutAsksToSignInFirst() {
        Activity home = homeWithPlayingSong();
        // The user is signed out after home is up, using commit so that the flag is written before
        // the click. The latest popup staying the earlier one proves no sheet opened.
        MainApplication.sp_userInfo.edit().putBoolean("isLogined", false).commit();
        PopupWindow before = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        home.findViewById(R.id.share_music).performClick();
        assertEquals(before, shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("登录后才可以分享~", ((TextView) dialog.findViewById(R.id.tv_common_dialog_message)).getText().toString());
    }

    @Test
    public void weiboCallbackScreenOpens() {
        // Only opening is checked: the screen must not finish itself during setup.
        Activity callback = Robolectric.buildActivity(WBShareActivity.class).setup().get();
        assertFalse(callback.isFinishing());
    }
}
