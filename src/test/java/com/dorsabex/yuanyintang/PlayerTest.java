/*
 * Drives the app's player end to end under Robolectric against the fake server api. Each test
 * opens home through home(), which also builds the player service and replays every startService
 * the app made into its onStartCommand, then usually signs in with a chosen song queue. Tests act
 * through clicks, key events and synthetic touch drags. They observe the shared player(), the
 * service's static list, position and shuffle order, and which resource an icon was made from. The
 * service only sees starts that startedServices forwards, so tests call it after actions that
 * start the service, such as a tap on a queue row.
 */
package com.dorsabex.yuanyintang;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dorsabex.yuanyintang.activity.HomeActivity;
import com.dorsabex.yuanyintang.activity.LockScreenActivity;
import com.dorsabex.yuanyintang.activity.MusicDetialActivity;
import com.dorsabex.yuanyintang.activity.OtherSeetingActivity;
import com.dorsabex.yuanyintang.activity.SignActivity;
import com.dorsabex.yuanyintang.fragment.PopCurrentPlayList;
import com.dorsabex.yuanyintang.fragment.PopLikePlayList;
import com.dorsabex.yuanyintang.service.RadioPlayService;
import com.dorsabex.yuanyintang.view.PopWindowForPlayList;
import com.suke.widget.SwitchButton;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.dorsabex.yuanyintang.TestSupport.api;
import static com.dorsabex.yuanyintang.TestSupport.idleFor;
import static com.dorsabex.yuanyintang.TestSupport.idleUntil;
import static com.dorsabex.yuanyintang.TestSupport.player;
import static com.dorsabex.yuanyintang.TestSupport.signIn;
import static com.dorsabex.yuanyintang.TestSupport.start;
import static com.dorsabex.yuanyintang.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The player: service, mini and full player, lyrics, play-list sheet, notification, lock screen, download, cache. */
@RunWith(RobolectricTestRunner.class)
public class PlayerTest {
    /**
     * The text colour the play-list sheet gives the playing song's row; it is compared with
     * getCurrentTextColor, so it must equal the app's colour exactly.
     */
    private static final int RED = Color.parseColor("#f65f6c");
    /**
     * The Robolectric application: its shadow records started activities and services, and
     * screenOff broadcasts through it.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set by home(); startedServices forwards intents to it, so it is null until home() has run.
     */
    private ServiceController<RadioPlayService> service;

    @Rule
    public final TestRule fresh = TestSupport.freshApp();

    /**
     * Identifies an ImageView's picture by the resource it was created from, so tests can compare
     * against R.mipmap constants. Returns 0 when the view has no drawable, and a picture loaded
     * from the server matches none of the mipmap ids.
     */
    private static int icon(View root, int id) {
        Drawable drawable = ((ImageView) root.findViewById(id)).getDrawable();
        return drawable == null ? 0 : shadowOf(drawable).getCreatedFromResId();
    }

    /**
     * Searches from the window's decor view, so any view in the window is found, the full-player
     * overlay included.
     */
    private static int icon(Activity screen, int id) {
        return icon(screen.getWindow().getDecorView(), id);
    }

    /** A picture loaded from the server, not the placeholder. */
    private static boolean cover(Activity screen, int id) {
        // True only when a drawable is set and it was not made from the mipmap.nothing
        // placeholder.
        return ((ImageView) screen.findViewById(id)).getDrawable() != null && icon(screen, id) != R.mipmap.nothing;
    }

    private static void click(Activity screen, int id) {
        screen.findViewById(id).performClick();
    }

    private static void click(View root, int id) {
        root.findViewById(id).performClick();
    }

    /**
     * Sends back straight to onKeyDown, so the screen's own back handling is what gets tested,
     * e.g. closing the full player.
     */
    private static void back(Activity screen) {
        screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    /**
     * Reads the message view of the latest dialog shown; with no dialog shown, getLatestDialog
     * gives null and this throws.
     */
    private static String dialogMessage() {
        return text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.tv_common_dialog_message);
    }

    private void screenOff() {
        // The app opens the lock screen in answer to this broadcast; idleFor gives the receiver
        // time to start it before the test reads getNextStartedActivity.
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        idleFor(100);
    }

    /**
     * The lock screen that screen-off started. The test destroys it at its end: its clock thread would otherwise
     * still refresh it in the tests after.
     */
    private ActivityController<LockScreenActivity> lockScreen() {
        // Robolectric only records activity starts, so the lock screen is built from the intent
        // the app tried to start.
        return Robolectric.buildActivity(LockScreenActivity.class, shadowOf(app).getNextStartedActivity()).setup();
    }

    /** Turns a switch of the settings screen off, as a tap does. */
    private static void switchOff(int id) {
        ((SwitchButton) start(OtherSeetingActivity.class, new Intent()).findViewById(id)).toggle();
    }

    /**
     * A synthetic gesture: down at (x0,y0), a move to the midpoint at 50 ms, a move to (x1,y1) at
     * 100 ms, then up there. Equal start and end points make it a tap. For example, touch(full,
     * 200, 300, 200, 600) is a 300-pixel downward swipe.
     */
    private static void touch(View view, float x0, float y0, float x1, float y1) {
        // Every event shares this down time, which is how MotionEvent ties them into one gesture.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, (x0 + x1) / 2, (y0 + y1) / 2, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, x1, y1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x1, y1, 0));
    }

    /** Opens home (the app's start screen); the service it starts is created and started as the host would. */
    private HomeActivity home() {
        // Order matters: home is started first so it queues its startService, and the service
        // controller must exist before startedServices forwards that intent.
        HomeActivity home = start(HomeActivity.class, new Intent());
        service = TestSupport.playerService(new Intent());
        startedServices();
        return home;
    }

    /** The host's part: each startService the app made reaches the service's onStartCommand. */
    private void startedServices() {
        // Drains the shadow's queue of started services. Each intent is taken once, so a later
        // call forwards only starts made since.
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            // Every intent goes to this one service, so anything else started here fails the test.
            assertEquals(RadioPlayService.class.getName(), intent.getComponent().getClassName());
            // Each start is delivered with flags 0 and start id 1.
            service.withIntent(intent).startCommand(0, 1);
        }
    }

    /** Home, then sign in with these songs in the server's queue; the sign-in screen opens home again. */
    private HomeActivity home(String mobile, Integer... queue) {
        // home() runs first so the service controller exists for the startedServices call below.
        home();
        signIn(mobile, "123456");
        // The fake server is shared with the app's request threads, so it is changed under its
        // lock. The coming-back test holds this lock on purpose to hold a reply back.
        synchronized (api) {
            // Song ids are appended in the order given, so the varargs set the queue order. For
            // example, 1, 2, 3 gives the three songs that the next/previous test walks through.
            api.queue(api.userByMobile(mobile).id).addAll(Arrays.asList(queue));
        }
        // A fresh home reads the queue that now holds these songs; its service start is then
        // forwarded.
        HomeActivity home = start(HomeActivity.class, new Intent());
        startedServices();
        // Home is ready once the bottom player shows a title, meaning the queue has loaded.
        idleUntil(() -> text(home, R.id.tv_botom_songname).length() > 0);
        return home;
    }

    private static void play(BaseActivity screen) {
        // The bottom cover doubles as the play/pause button; the first test checks it for a loaded
        // cover.
        click(screen, R.id.img_pause_botom);
        // Returns only once the shared player reports playing, so callers can assert on playback
        // straight after.
        idleUntil(() -> player().isPlaying());
    }

    private static void waitFor(BaseActivity screen, String title) {
        // All three must hold. Requiring img_next to be clickable keeps the next tap from landing
        // while that button is disabled.
        idleUntil(() -> text(screen, R.id.tv_botom_songname).equals(title) && player().isPlaying()
                && screen.findViewById(R.id.img_next).isClickable());
    }

    @Test
    public void bottomPlayerShowsTheSongOnEveryScreenAndPlayPauseTogglesTheService() {
        // Queue 1, 2, 3: the first song's title and singer show before anything plays.
        HomeActivity home = home("13800000002", 1, 2, 3);
        assertEquals("夏夜晚风", text(home, R.id.tv_botom_songname));
        assertEquals("林深", text(home, R.id.tv_singer_botom));
        play(home);
        // While playing, the indicator shows the pause icon, and the cover must have loaded from
        // the server.
        idleUntil(() -> icon(home, R.id.zanting_zhishi) == R.mipmap.zantinganniu && cover(home, R.id.img_pause_botom));
        // A second screen reads the same playback state; a pause tapped there must change the
        // icons on both screens.
        OtherSeetingActivity other = start(OtherSeetingActivity.class, new Intent());
        assertEquals("夏夜晚风", text(other, R.id.tv_botom_songname));
        assertEquals(R.mipmap.zantinganniu, icon(other, R.id.zanting_zhishi));
        click(other, R.id.img_pause_botom);
        idleUntil(() -> icon(home, R.id.zanting_zhishi) == R.mipmap.bofanganniu && icon(other, R.id.zanting_zhishi) == R.mipmap.bofanganniu);
        assertFalse(player().isPlaying());
    }

    @Test
    public void fullPlayerFollowsPlaybackSeeksAndClosesByButtonSwipeOrBack() {
        HomeActivity home = home("13800000002", 1, 2);
        play(home);
        View full = home.findViewById(R.id.ll_full_player);
        // Three rounds, each reopening the full player first and then closing it a different way:
        // by button, by a downward swipe, by back.
        for (int way = 0; way < 3; way++) {
            click(home, R.id.rl_start_fullplayer);
            idleFor(1000);
            assertEquals(View.VISIBLE, full.getVisibility());
            if (way == 0) {
                assertEquals("夏夜晚风", text(home, R.id.tv_full_songname));
                assertEquals("林深", text(home, R.id.tv_full_singer));
                idleUntil(() -> ((ImageView) home.findViewById(R.id.bck_fullplayer)).getDrawable() != null
                        && cover(home, R.id.img_zhuanji_full));
                // After three more seconds of play, the clock should read 0:04 of this 10-second
                // song's 0:10.
                idleFor(3000);
                idleUntil(() -> text(home, R.id.tv_current_time).equals("0:04") && text(home, R.id.tv_total_time).equals("0:10"));
                SeekBar seekbar = home.findViewById(R.id.seekbar);
                // A tap at 70% of the bar's width. Progress is in milliseconds here, so for a
                // 10-second song it lands near 7000, checked as between 6000 and 8000.
                float x = seekbar.getWidth() * 0.7f;
                touch(seekbar, x, 10, x, 10);
                int target = seekbar.getProgress();
                assertTrue(target > 6000 && target < 8000);
                // The seek is applied to the player at exactly the bar's progress.
                idleUntil(() -> player().getCurrentPosition() == target);
                click(home, R.id.ll_gone_full);
            } else if (way == 1) {
                // A 300-pixel drag downward inside the full player closes it.
                touch(full, 200, 300, 200, 600);
            } else {
                back(home);
            }
            idleFor(1000);
            assertEquals(View.GONE, full.getVisibility());
        }
    }

    @Test
    public void nextPreviousAndTheEndOfASongFollowEachPlayMode() {
        HomeActivity home = home("13800000002", 1, 2, 3);
        play(home);
        // list loop, the start mode: previous wraps to the last song, the end of a song goes on
        click(home, R.id.img_next);
        waitFor(home, "山间小路");
        // From the second song, two previous steps reach the first song and then wrap to the
        // third.
        click(home, R.id.img_pre);
        waitFor(home, "夏夜晚风");
        click(home, R.id.img_pre);
        waitFor(home, "城市霓虹");
        // invokeCompletionListener stands in for the song reaching its end; from the last song,
        // list loop goes on to the first.
        shadowOf(player()).invokeCompletionListener();
        waitFor(home, "夏夜晚风");
        // single repeat: the end plays the song again, next moves on
        click(home, R.id.playmodel);
        assertEquals(R.mipmap.danquxunhua_mr, icon(home, R.id.playmodel));
        assertEquals(R.mipmap.danquxunhua_mr, icon(home, R.id.botom_playmodel));
        // Two seconds of play first, so a restart is visible: the position drops back under 1000
        // ms.
        idleFor(2000);
        shadowOf(player()).invokeCompletionListener();
        waitFor(home, "夏夜晚风");
        assertTrue(player().getCurrentPosition() < 1000);
        click(home, R.id.img_next);
        waitFor(home, "山间小路");
        // shuffle: next and the end walk the shuffled order through every slot, the last one too
        click(home, R.id.playmodel);
        assertEquals(R.mipmap.suijibofang_mr, icon(home, R.id.playmodel));
        // Copied while shuffle mode is current. Its entries are positions in the service's list.
        List<Integer> order = new ArrayList<>(RadioPlayService.shuffleOrder);
        // slot is where the current song sits in the shuffled order, and each step should move one
        // slot on, mod 3. For example, with order [2,0,1] and current position 0, slot is 1 and
        // the expected positions are 1, 2, then 0 after wrapping.
        int slot = order.indexOf(RadioPlayService.currentposition);
        for (int step = 1; step <= 3; step++) {
            int expected = order.get((slot + step) % 3);
            // The third step uses song completion instead of next, so both paths are checked
            // against the shuffle order.
            if (step == 3) {
                shadowOf(player()).invokeCompletionListener();
            } else {
                click(home, R.id.img_next);
            }
            waitFor(home, RadioPlayService.list.get(expected).getTitle());
            assertEquals(expected, RadioPlayService.currentposition);
        }
        // The bottom mode button cycles too. From shuffle it returns to list loop, stored as
        // playModel 2, and both mode icons agree.
        click(home, R.id.botom_playmodel);
        assertEquals(2, MainApplication.playModel);
        assertEquals(R.mipmap.liebiaoxunhuan_mr, icon(home, R.id.playmodel));
        assertEquals(R.mipmap.liebiaoxunhuan_mr, icon(home, R.id.botom_playmodel));
    }

    @Test
    public void timedLyricsFollowPlaybackAndSeekOnATapOthersShowAsTextOrNone() {
        // Lyrics are saved to external storage, which must report mounted for the file check
        // below.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        HomeActivity home = home("13800000002", 1, 2, 3);
        play(home);
        click(home, R.id.rl_start_fullplayer);
        click(home, R.id.img_lyric);
        idleFor(1000);
        // The lyric button turns the full player's pager to page 1, which shows the timed lyric
        // view.
        assertEquals(1, ((ViewPager) home.findViewById(R.id.viewpager)).getCurrentItem());
        View lyrics = home.findViewById(R.id.custom_lyric_view);
        assertEquals(View.VISIBLE, lyrics.getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.scroll_notime_lyric).getVisibility());
        // The first song's timed lyrics were saved under yyt_music/lyrics, named by its title.
        assertTrue(new File(Environment.getExternalStorageDirectory(), "yyt_music/lyrics/夏夜晚风.lrc").exists());
        idleFor(5500);
        // seekNum on the application follows playback; waiting until it passes 6500 ms puts the
        // 6-second line in the middle of the view.
        idleUntil(() -> ((MainApplication) app).seekNum >= 6500);
        // a tap on the middle line, which is the one being sung at 6.5 s: "[00:06.00]想起你的模样"
        touch(lyrics, lyrics.getWidth() / 2f, lyrics.getHeight() / 2f, lyrics.getWidth() / 2f, lyrics.getHeight() / 2f);
        // The tap seeks to the tapped line's timestamp, 6000 ms, not to the time that was playing.
        idleUntil(() -> player().getCurrentPosition() == 6000);
        click(home, R.id.img_next);
        waitFor(home, "山间小路");
        // The second song's lyrics carry no timestamps, so they show as plain text in the scroll
        // view, one line per row, and the timed view is hidden.
        idleUntil(() -> text(home, R.id.tv_lyric).equals("山间小路\n风吹过我的窗台\n想起你的模样"));
        assertEquals(View.VISIBLE, home.findViewById(R.id.scroll_notime_lyric).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.custom_lyric_view).getVisibility());
        click(home, R.id.img_next);
        waitFor(home, "城市霓虹");
        // The third song has no lyrics, so the placeholder text is shown.
        idleUntil(() -> text(home, R.id.tv_lyric).equals("暂无歌词"));
    }

    @Test
    public void theHeartCollectsThePlayingSongOnTheServer() {
        HomeActivity home = home("13800000002", 2);
        play(home);
        click(home, R.id.rl_start_fullplayer);
        // The user signed in with this number has id 2, which api.collected(2) and api.queue(2)
        // rely on; song 2 is not collected at first.
        assertEquals(R.mipmap.shoucang_play, icon(home, R.id.img_shoucang));
        click(home, R.id.img_shoucang);
        // The icon flips once the collect has gone through, and the server's set then holds the
        // song; a second tap removes it again.
        idleUntil(() -> icon(home, R.id.img_shoucang) == R.mipmap.yishoucang_dj);
        assertTrue(api.collected(2).contains(2));
        click(home, R.id.img_shoucang);
        idleUntil(() -> icon(home, R.id.img_shoucang) == R.mipmap.shoucang_play);
        assertFalse(api.collected(2).contains(2));
    }

    @Test
    public void downloadSavesAnAllowedSongAndRefusesAForbiddenOne() {
        // Song 3 is queued first because it may be downloaded; song 2, played next, may not.
        HomeActivity home = home("13800000002", 3, 2);
        play(home);
        click(home, R.id.download);
        // This toast comes at once on the tap; the success toast follows when the transfer ends.
        assertEquals("已加入下载列表，歌曲将下载至文件夹/yytMusic/", ShadowToast.getTextOfLatestToast());
        idleUntil(() -> ShadowToast.getTextOfLatestToast().startsWith("城市霓虹  下载成功"));
        File file = new File(Environment.getExternalStorageDirectory(), "yyt_music/城市霓虹.mp3");
        // The saved file has exactly the length of the server's default audio, and the server
        // counted one download of song 3.
        assertEquals(api.media.get(api.defaultAudioHash).bytes.length, file.length());
        assertEquals(1, api.songs.get(3).downloads);
        click(home, R.id.img_next);
        waitFor(home, "山间小路");
        click(home, R.id.download);
        // A refused song gets a dialog instead of a toast.
        assertEquals("原作者不让下载这首歌啊", dialogMessage());
    }

    @Test
    public void commentsOpenThePlayingSongOnItsCommentTab() {
        HomeActivity home = home("13800000002", 1);
        play(home);
        click(home, R.id.comment_full);
        // The comment button starts the detail screen with the playing song's id; the test starts
        // it itself from the recorded intent.
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(1, next.getIntExtra("id", 0));
        MusicDetialActivity detail = start(MusicDetialActivity.class, next);
        // The detail screen opens on tab index 1, the comments, and that list fills from the
        // server.
        assertEquals(1, ((ViewPager) detail.findViewById(R.id.viewpager_music_detial)).getCurrentItem());
        idleUntil(() -> ((ListView) detail.findViewById(R.id.lv_pinglun)).getAdapter().getCount() > 0);
    }

    @Test
    public void signedOutTheHeartsOpenSignInOrSayToSignInAndDownloadAsksToSignIn() {
        // Not signed in: the service exists but there is no user.
        home();
        MusicDetialActivity detail = start(MusicDetialActivity.class, new Intent().putExtra("id", 3));
        idleUntil(() -> text(detail, R.id.tv_song_name).equals("城市霓虹"));
        // Playback can start from the detail screen too.
        click(detail, R.id.play);
        waitFor(detail, "城市霓虹");
        click(detail, R.id.img_shoucang);
        // Signed out, the detail heart starts the sign-in screen instead of collecting.
        assertEquals(SignActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
        click(detail, R.id.download);
        assertEquals("登录后才可以下载~", dialogMessage());
        screenOff();
        ActivityController<LockScreenActivity> screen = lockScreen();
        // The lock-screen heart, unlike the detail heart, only shows a toast.
        click(screen.get(), R.id.collect);
        assertEquals("你还没有登录", ShadowToast.getTextOfLatestToast());
        screen.destroy();
    }

    /** The play-list sheet that img_list shows, and one of its two tabs' list. */
    private static PopWindowForPlayList sheet(BaseActivity screen) {
        // Half a second lets the sheet fragment and its tabs attach before the sheet is looked up.
        click(screen, R.id.img_list);
        idleFor(500);
        return (PopWindowForPlayList) screen.getSupportFragmentManager().findFragmentByTag("");
    }

    private static ListView tab(PopWindowForPlayList sheet, Class<? extends Fragment> page) {
        // The tabs are the sheet's child fragments. The first one that is an instance of the
        // wanted page class is used, and its view must already exist.
        for (Fragment fragment : sheet.getChildFragmentManager().getFragments()) {
            if (page.isInstance(fragment)) {
                return fragment.getView().findViewById(R.id.lv_playlist);
            }
        }
        // Fails the test when the sheet holds no such tab.
        throw new AssertionError("no tab " + page);
    }

    private static List<String> rows(ListView list) {
        List<String> titles = new ArrayList<>();
        // Reads only the rows the ListView has laid out, not the adapter, so rows off screen are
        // left out and an emptied list gives none.
        for (int i = 0; i < list.getChildCount(); i++) {
            titles.add(text(list.getChildAt(i), R.id.tv_songName));
        }
        return titles;
    }

    private static int colour(ListView list, int row) {
        // Title colour of a row that is laid out; used to find the highlighted, playing row.
        return ((TextView) list.getChildAt(row).findViewById(R.id.tv_songName)).getCurrentTextColor();
    }

    @Test
    public void queueTabMarksThePlayingSongPlaysATapDeletesInEditModeAndTogglesTheHeart() {
        HomeActivity home = home("13800000002", 1, 2, 3);
        play(home);
        PopWindowForPlayList sheet = sheet(home);
        ListView queue = tab(sheet, PopCurrentPlayList.class);
        idleUntil(() -> rows(queue).equals(Arrays.asList("夏夜晚风", "山间小路", "城市霓虹")));
        // The first song plays, so row 0 is the red one.
        assertEquals(RED, colour(queue, 0));
        // Passes the row view, position 1 and id 0, as a tap would.
        queue.performItemClick(queue.getChildAt(1), 1, 0);
        // The tap starts the service for the chosen song, so that start is forwarded before
        // waiting.
        startedServices();
        waitFor(home, "山间小路");
        idleUntil(() -> colour(queue, 1) == RED && colour(queue, 0) != RED);
        // bianji_mr switches the list to edit mode, which shows each row's delete button.
        click(sheet.getView(), R.id.bianji_mr);
        idleUntil(() -> queue.getChildAt(2).findViewById(R.id.delete).getVisibility() == View.VISIBLE);
        click(queue.getChildAt(2), R.id.delete);
        idleUntil(() -> rows(queue).equals(Arrays.asList("夏夜晚风", "山间小路")));
        // The delete reaches both the server queue and the service's list, which now hold songs 1
        // and 2.
        assertEquals(Arrays.asList(1, 2), api.queue(2));
        assertEquals(2, RadioPlayService.list.size());
        // Song 1 starts out liked, so its heart is the filled icon; a tap unlikes it on the
        // server.
        assertEquals(R.mipmap.shoucang_dj, icon(queue.getChildAt(0), R.id.imh_like));
        click(queue.getChildAt(0), R.id.imh_like);
        idleUntil(() -> icon(queue.getChildAt(0), R.id.imh_like) == R.mipmap.shoucang_mr);
        assertFalse(api.collected(2).contains(1));
    }

    @Test
    public void twoDeletesOrTwoHeartsTappedBeforeTheFirstReplyRemoveTheirOwnRows() {
        HomeActivity home = home("13800000002", 1, 2, 3);
        PopWindowForPlayList sheet = sheet(home);
        ListView queue = tab(sheet, PopCurrentPlayList.class);
        ListView liked = tab(sheet, PopLikePlayList.class);
        // Both tabs must be filled first: three queued songs and the user's three liked songs.
        idleUntil(() -> rows(queue).size() == 3 && liked.getAdapter().getCount() == 3);
        click(sheet.getView(), R.id.bianji_mr);
        idleUntil(() -> queue.getChildAt(2).findViewById(R.id.delete).getVisibility() == View.VISIBLE);
        // Rows 1 and 2 are deleted back to back before any reply comes, and each delete must
        // remove its own row, leaving only the first song.
        click(queue.getChildAt(1), R.id.delete);
        click(queue.getChildAt(2), R.id.delete);
        TestSupport.awaitRequests();
        assertEquals(Arrays.asList("夏夜晚风"), rows(queue));
        click(sheet.getView(), R.id.rb_shoucang);
        idleFor(500);
        // The same for the liked tab: rows 0 and 1 are unliked together, and only the third title,
        // read beforehand, may stay.
        String last = rows(liked).get(2);
        click(liked.getChildAt(0), R.id.imh_like);
        click(liked.getChildAt(1), R.id.imh_like);
        TestSupport.awaitRequests();
        assertEquals(Arrays.asList(last), rows(liked));
    }

    @Test
    public void likedTabPagesPlaysTheLikedListFromATapAndTheHeartRemovesTheSong() {
        HomeActivity home = home("13800000002", 2);
        synchronized (api) {
            // Ids 6 to 23 add 18 likes to the three the user already has, 21 in all: one page of
            // 20 and one more.
            for (int id = 6; id <= 23; id++) {
                api.collected(2).add(id);
            }
        }
        PopWindowForPlayList sheet = sheet(home);
        click(sheet.getView(), R.id.rb_shoucang);
        ListView liked = tab(sheet, PopLikePlayList.class);
        idleUntil(() -> liked.getAdapter().getCount() == 20);
        // Scroll to the last loaded row, then drag up on the list's parent; that loads the next
        // page, one row here.
        liked.setSelection(19);
        idleFor(100);
        touch((View) liked.getParent(), 100, 600, 100, 100);
        idleUntil(() -> liked.getAdapter().getCount() == 21);
        liked.setSelection(0);
        idleFor(100);
        // A tap on a liked row switches playback to the liked list: playList becomes 1 and the
        // service holds all 21 songs.
        liked.performItemClick(liked.getChildAt(1), 1, 0);
        waitFor(home, "时光机");
        assertEquals(1, MainApplication.playList);
        assertEquals(21, RadioPlayService.list.size());
        // The top row holds song 23, the last one added; its heart removes it from the server and
        // from the tab.
        click(liked.getChildAt(0), R.id.imh_like);
        idleUntil(() -> liked.getAdapter().getCount() == 20);
        assertFalse(api.collected(2).contains(23));
    }

    @Test
    public void likedTabComingBackShowsNoRowItNoLongerHoldsWhileItReloads() {
        home("13800000002", 2);
        // Built as a controller so that it can be paused and resumed below.
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
        startedServices();
        ListView liked = tab(sheet(home.get()), PopLikePlayList.class);
        idleUntil(() -> liked.getAdapter().getCount() == 3 && liked.getChildCount() == 3);
        synchronized (api) { // the reload's answer waits
            // Pause and resume make the liked tab reload. Because the lock is held, the reply
            // waits, so the list can be observed in between.
            home.pause().resume();
            idleFor(100);
            assertEquals(0, liked.getChildCount()); // a tap on a stale row would read past the emptied list
        }
        idleUntil(() -> liked.getAdapter().getCount() == 3 && liked.getChildCount() == 3);
    }

    @Test
    public void aHeartInTheQueueReloadsTheLikedTabOnceAndRemovesTheSongWhileTheLikedListPlays() {
        // Queue 2 and 5; the liked tab starts with the user's three songs.
        HomeActivity home = home("13800000002", 2, 5);
        PopWindowForPlayList sheet = sheet(home);
        ListView queue = tab(sheet, PopCurrentPlayList.class);
        ListView liked = tab(sheet, PopLikePlayList.class);
        idleUntil(() -> rows(queue).size() == 2 && liked.getAdapter().getCount() == 3);
        // Liking song 2 from the queue must grow the liked tab to four. Once all requests settle
        // it is still four, so it was reloaded only once.
        click(queue.getChildAt(0), R.id.imh_like);
        idleUntil(() -> api.collected(2).contains(2) && liked.getAdapter().getCount() == 4);
        TestSupport.awaitRequests();
        assertEquals(4, liked.getAdapter().getCount());
        click(sheet.getView(), R.id.rb_shoucang);
        idleFor(500);
        // Playing from the liked tab makes it the current list, so the queue tab then shows it
        // too.
        liked.performItemClick(liked.getChildAt(1), 1, 0);
        waitFor(home, "旧时光");
        // The queue's row 1 is now the playing song, song 5; its heart unlikes it on the server
        // and its row leaves the liked tab.
        click(queue.getChildAt(1), R.id.imh_like);
        idleUntil(() -> !api.collected(2).contains(5));
        idleUntil(() -> !rows(liked).contains("旧时光"));
    }

    @Test
    public void notificationShowsTheSongItsButtonsActOnTheServiceAndItOpensTheFullPlayer() {
        HomeActivity home = home("13800000002", 1, 2);
        // The service builds the notification at play only once the screen has loaded a cover.
        idleUntil(() -> RadioPlayService.bitmap_art != null);
        play(home);
        // Id 0 is where the service posts its notification.
        ShadowNotificationManager manager = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        idleUntil(() -> manager.getNotification(0) != null);
        // Inflates the remote views into a real view so that its texts can be read and its buttons
        // tapped.
        View view = manager.getNotification(0).contentView.apply(app, null);
        assertEquals("夏夜晚风", text(view, R.id.notification_music_title));
        assertEquals("林深", text(view, R.id.notification_music_Artist));
        assertTrue(((ImageView) view.findViewById(R.id.notification_artist_image)).getDrawable() != null);
        click(view, R.id.notification_play_button);
        idleUntil(() -> !player().isPlaying());
        click(view, R.id.notification_play_button);
        idleUntil(() -> player().isPlaying());
        click(view, R.id.notification_next_song_button);
        waitFor(home, "山间小路");
        // The notification is posted again for the new song, so a fresh copy is inflated to read
        // it; the buttons of the first copy still act.
        idleUntil(() -> text(manager.getNotification(0).contentView.apply(app, null), R.id.notification_music_title).equals("山间小路"));
        // Exit removes the notification and stops playback.
        click(view, R.id.notification_exit_button);
        idleUntil(() -> manager.getNotification(0) == null && !player().isPlaying());
        // Tapping the notification body opens home with the full player shown, and back closes it.
        view.performClick();
        HomeActivity opened = start(HomeActivity.class, shadowOf(app).getNextStartedActivity());
        assertEquals(View.VISIBLE, opened.findViewById(R.id.ll_full_player).getVisibility());
        back(opened);
        idleFor(1000);
        assertEquals(View.GONE, opened.findViewById(R.id.ll_full_player).getVisibility());
        // turned off in the settings, playing posts none
        switchOff(R.id.switch_button_notify);
        play(home);
        // Gives any post a second to happen before checking that none was made.
        idleFor(1000);
        assertNull(manager.getNotification(0));
    }

    @Test
    public void screenOffWhilePlayingShowsTheLockScreenPlayer() {
        HomeActivity home = home("13800000002", 1, 2);
        // Not playing, so screen-off starts nothing.
        screenOff();
        assertNull(shadowOf(app).getNextStartedActivity());
        play(home);
        screenOff();
        ActivityController<LockScreenActivity> screen = lockScreen();
        LockScreenActivity lock = screen.get();
        // Clock fields: a two-digit time, a month-and-day date and a weekday name.
        assertTrue(text(lock, R.id.time).matches("\\d\\d:\\d\\d"));
        assertTrue(text(lock, R.id.date).matches("\\d\\d月\\d\\d日"));
        assertTrue(text(lock, R.id.week).matches("星期[天一二三四五六]"));
        assertEquals("夏夜晚风", text(lock, R.id.songname));
        assertEquals("林深", text(lock, R.id.singer));
        idleUntil(() -> ((ImageView) lock.findViewById(R.id.img_song)).getDrawable() != null);
        click(lock, R.id.pause);
        idleUntil(() -> !player().isPlaying() && icon(lock, R.id.pause) == R.mipmap.bofang_lock);
        click(lock, R.id.next);
        idleUntil(() -> text(lock, R.id.songname).equals("山间小路") && player().isPlaying());
        click(lock, R.id.pre);
        idleUntil(() -> text(lock, R.id.songname).equals("夏夜晚风"));
        // Song 1 is liked, so the lock-screen heart is filled; a tap unlikes it on the server.
        assertEquals(R.mipmap.shoucangshixin_lock, icon(lock, R.id.collect));
        click(lock, R.id.collect);
        idleUntil(() -> icon(lock, R.id.collect) == R.mipmap.shoucangkong_lock);
        assertFalse(api.collected(2).contains(1));
        View rl = lock.findViewById(R.id.rl);
        // A left-to-right swipe across rl, from x 50 to 10 pixels short of the right edge,
        // finishes the lock screen.
        touch(rl, 50, 400, rl.getWidth() - 10, 400);
        assertTrue(lock.isFinishing());
        screen.destroy();
        // turned off in the settings, screen-off shows nothing
        switchOff(R.id.switch_button_lock);
        // With the lock screen switched off, screen-off while music is still loaded starts no
        // activity.
        screenOff();
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void aWellBufferedSongIsCachedAndPlaysFromTheFileNextTime() {
        HomeActivity home = home("13800000002", 1, 2);
        play(home);
        // Cached under the app's cache directory, named after the song title.
        File cached = new File(app.getCacheDir(), "夏夜晚风.mp3");
        // the host's part: its player reports how much is buffered (ShadowMediaPlayer has no call for it)
        MediaPlayer.OnBufferingUpdateListener buffering = ReflectionHelpers.getField(player(), "mOnBufferingUpdateListener");
        // At 50 percent buffered nothing is cached, even after pending requests finish; at 81
        // percent the whole song is saved.
        buffering.onBufferingUpdate(player(), 50);
        TestSupport.awaitRequests();
        assertFalse(cached.exists());
        buffering.onBufferingUpdate(player(), 81);
        int size = api.media.get(api.defaultAudioHash).bytes.length;
        idleUntil(() -> cached.length() == size);
        // This play still streamed from the song's link.
        assertEquals(DataSource.toDataSource(MainApplication.bean.getVideo_link()), shadowOf(player()).getDataSource());
        click(home, R.id.img_next);
        waitFor(home, "山间小路");
        // Next and then previous replays the first song, now from the cached file.
        click(home, R.id.img_pre);
        waitFor(home, "夏夜晚风");
        assertEquals(DataSource.toDataSource(cached.getPath()), shadowOf(player()).getDataSource());
    }
}
