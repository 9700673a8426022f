/*
 * Robolectric tests drive HomeActivity and its music tab against the in-process ApiServer held in
 * TestSupport.api, with the fresh-app rule around every test. Helpers do several jobs: they build
 * a signed-in home, read grid titles through adapters, pop and check the next started screen, send
 * connectivity broadcasts and replay a pull-down gesture. Tests that change server data do so
 * inside synchronized(api). Answers arrive asynchronously, so the tests wait with idleUntil before
 * asserting. Some tests read shared static state directly, such as RadioPlayService.list,
 * HomeActivity.user_icon, HomeActivity.userInfoBean and MainApplication.sp_userInfo.
 */
package com.dorsabex.yuanyintang;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.bumptech.glide.request.Request;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.dorsabex.yuanyintang.activity.HomeActivity;
import com.dorsabex.yuanyintang.activity.MoreMusicActivity;
import com.dorsabex.yuanyintang.activity.MusicDetialActivity;
import com.dorsabex.yuanyintang.activity.SearchMyRadioActivity;
import com.dorsabex.yuanyintang.activity.SelfDetialActivity;
import com.dorsabex.yuanyintang.activity.SelfZoneActivity;
import com.dorsabex.yuanyintang.activity.SignActivity;
import com.dorsabex.yuanyintang.activity.Up_LoadMusicActivity2;
import com.dorsabex.yuanyintang.activity.WebViewActivity;
import com.dorsabex.yuanyintang.service.RadioPlayService;
import com.dorsabex.yuanyintang.utils.CacheUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import server.ApiServer;

import static com.dorsabex.yuanyintang.TestSupport.api;
import static com.dorsabex.yuanyintang.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Home (tabs, play queue, avatar, search, mine), the version check, the music tab and its upload entry. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    @Rule
    public final TestRule fresh = TestSupport.freshApp();

    /** The app is opened (home; TestSupport.signIn does that), the user signs in from it, and the app is opened again. */
    private static HomeActivity homeSignedIn(String mobile) {
        // Signing in first means the HomeActivity built next reads the signed-in state during
        // setup(), which runs create, start and resume.
        TestSupport.signIn(mobile, "123456");
        return Robolectric.buildActivity(HomeActivity.class).setup().get();
    }

    private static View musicTab(HomeActivity home) {
        // Item 0 of the home pager adapter is the tab whose root view holds the hot and new grids,
        // the category grid, the banner and the upload entry.
        return home.adapter.getItem(0).getView();
    }

    private static List<String> titles(GridView grid) {
        List<String> titles = new ArrayList<>();
        // The adapter is re-checked on every pass, so a grid with no adapter yet yields an empty
        // list instead of throwing.
        for (int i = 0; grid.getAdapter() != null && i < grid.getAdapter().getCount(); i++) {
            // Each row is inflated from the adapter with a null convert view, so titles are read
            // even for rows not laid out on screen.
            View row = grid.getAdapter().getView(i, null, grid);
            titles.add(((TextView) row.findViewById(R.id.tv_songname)).getText().toString());
        }
        return titles;
    }

    /** The avatar's picture has been loaded (Glide's request on it is complete). */
    private static boolean avatarLoaded() {
        // A new target on the shared static avatar view reads the Glide request stored on that
        // view; null means no load was ever started on it.
        Request request = new BitmapImageViewTarget(HomeActivity.user_icon).getRequest();
        return request != null && request.isComplete();
    }

    private static Intent next(Activity activity, Class<?> screen) {
        // Pops the oldest start not yet read, so successive calls check screens in the order they
        // were started; when nothing was started, the null intent fails with an exception, not an
        // assertion.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** A connectivity change as the system sends it; returns the toast it brought. */
    private static String connectivityChange() {
        // Sent through the application so the receiver declared in the manifest gets it.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Idling the main looper runs the receiver and posts its toast before the latest toast is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowToast.getTextOfLatestToast();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void theManifestsNetworkReceiverToastsMobileWifiOrNoNetwork() {
        // With no network info set, the first broadcast sees Robolectric's default connectivity,
        // which the receiver reports with the mobile-network toast.
        assertEquals("使用移动网络", connectivityChange());
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Arguments are detailed state, type, subtype 0, available, state: a connected Wi-Fi
        // network that the next broadcast reports with the Wi-Fi toast.
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf(manager).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        assertEquals("wifi已连接", connectivityChange());
        // The three checks build on one another, so their order matters: mobile, then Wi-Fi added,
        // then offline.
        TestSupport.offline();
        assertEquals("无网络连接", connectivityChange());
    }

    @Test
    public void homeLoadsTheUsersQueueAndPictureAndItsTabsSearchAndMineWork() {
        synchronized (api) {
            // Song ids 6 and 3 are put in user 1's server-side queue before home opens, so the
            // loaded queue has two entries and the bottom bar shows the first song and its singer.
            api.queue(1).addAll(Arrays.asList(6, 3));
        }
        HomeActivity home = homeSignedIn("13800000001");
        TextView song = home.findViewById(R.id.tv_botom_songname);
        idleUntil(() -> song.getText().toString().equals("雨巷"));
        assertEquals("林深", ((TextView) home.findViewById(R.id.tv_singer_botom)).getText().toString());
        assertEquals(2, RadioPlayService.list.size());

        // Both conditions are needed: the cached Uid shows that the profile answer was stored, and
        // the completed Glide request shows the avatar picture arrived.
        idleUntil(() -> CacheUtils.getInt(home, "Uid", 0) == 1 && avatarLoaded());
        // The head link is built as baseUrl + "/media/" + the head file name stored for user 1 on
        // the server.
        assertEquals(api.baseUrl() + "/media/" + api.users.get(1).head, HomeActivity.userInfoBean.getData().getHead_link());

        TextView music = home.findViewById(R.id.tv_music);
        TextView circle = home.findViewById(R.id.tv_quanzi);
        ViewPager pager = home.findViewById(R.id.viewpager_home);
        // The circle label moves the pager to page 1, turns its own text #ffd54f, turns the music
        // label white and swaps which underline image is visible; the music label reverses all of
        // this.
        circle.performClick();
        assertEquals(1, pager.getCurrentItem());
        assertEquals(Color.parseColor("#ffd54f"), circle.getCurrentTextColor());
        assertEquals(Color.WHITE, music.getCurrentTextColor());
        assertEquals(View.VISIBLE, home.findViewById(R.id.img_quanzi).getVisibility());
        assertEquals(View.INVISIBLE, home.findViewById(R.id.img_music).getVisibility());
        music.performClick();
        assertEquals(0, pager.getCurrentItem());
        assertEquals(Color.parseColor("#ffd54f"), music.getCurrentTextColor());
        assertEquals(View.VISIBLE, home.findViewById(R.id.img_music).getVisibility());

        home.findViewById(R.id.img_search).performClick();
        next(home, SearchMyRadioActivity.class);
        // next() already consumed the search start, so this check sees only the screen started by
        // the mine entry.
        home.findViewById(R.id.mine).performClick();
        next(home, SelfZoneActivity.class);
    }

    @Test
    public void signedOutHomeKeepsTheDefaultPictureMineOpensSignInAndOfflineNothingOpens() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Signed out, the avatar request still completes, with the default picture, while no
        // userInfoJson is stored.
        idleUntil(HomeTest::avatarLoaded);
        assertNull(MainApplication.sp_userInfo.getString("userInfoJson", null));
        home.findViewById(R.id.mine).performClick();
        next(home, SignActivity.class);

        TestSupport.offline();
        home.findViewById(R.id.mine).performClick();
        home.findViewById(R.id.img_search).performClick();
        // The earlier SignActivity start was already popped by next(), so null here means neither
        // offline tap started a screen.
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void versionCheckSaysCurrentOrDownloadsAndDeletesAFileNotSignedLikeTheApp() throws Exception {
        Robolectric.buildActivity(HomeActivity.class).setup();
        // With the server's default offered version, the first home reports that it is up to date.
        idleUntil(() -> "已是最新版本".equals(ShadowToast.getTextOfLatestToast()));

        // Raising the offered version makes the next home show the upgrade dialog instead.
        api.offeredVersion = "1.1";
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("检测到新版本，要升级吗？", text(dialog, R.id.tv_common_dialog_message));
        // An older file at the download's place: a failed download would leave it, a rejected one deletes it.
        File apk = new File(Environment.getExternalStorageDirectory(), "源音塘.apk");
        apk.getParentFile().mkdirs();
        Files.write(apk.toPath(), new byte[]{1});
        // Confirming closes the dialog and shows the downloading toast; the download then ends
        // with the server-error toast.
        dialog.findViewById(R.id.btn_common_dialog_ok).performClick();
        assertFalse(dialog.isShowing());
        assertEquals("下载中，请稍后", ShadowToast.getTextOfLatestToast());
        idleUntil(() -> "服务器错误,请稍后再试".equals(ShadowToast.getTextOfLatestToast()));
        // The one-byte file placed at the download path is gone, and no install screen was
        // started.
        assertFalse(apk.exists());
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void musicTabShowsHotNewCategoriesAndSectionsWithNextPagesAndMore() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        View tab = musicTab(home);
        GridView hot = tab.findViewById(R.id.grid_renqi);
        GridView fresh = tab.findViewById(R.id.grid_xinge);
        GridView types = tab.findViewById(R.id.grid_type);
        ViewGroup sections = tab.findViewById(R.id.ll_grop_music);
        // The hot, new and section lists arrive in separate answers, so the wait covers all of
        // them, including the last section's grid of three.
        idleUntil(() -> titles(hot).size() == 4 && titles(fresh).size() == 4 && sections.getChildCount() == 4
                && titles((GridView) sections.getChildAt(3).findViewById(R.id.grid)).size() == 3);
        assertEquals(Arrays.asList("江南", "春日", "追光者", "雨巷"), titles(hot));
        assertEquals(Arrays.asList("云端", "初雪", "尾声", "未完成的歌"), titles(fresh));
        assertEquals(4, types.getAdapter().getCount());
        View pop = sections.getChildAt(0);
        GridView popGrid = pop.findViewById(R.id.grid);
        // Section 0 is the pop category, and its grid holds three songs.
        assertEquals("流行", ((TextView) pop.findViewById(R.id.type_name)).getText().toString());
        assertEquals(Arrays.asList("未完成的歌", "慢慢", "原野"), titles(popGrid));

        // Each of these links asks for the next page of its own list; the wait checks all three
        // first titles because the answers can land in any order.
        tab.findViewById(R.id.hyp_hot).performClick();
        tab.findViewById(R.id.hyp_new).performClick();
        pop.findViewById(R.id.hyp_hot).performClick();
        idleUntil(() -> titles(hot).get(0).equals("下一站") && titles(fresh).get(0).equals("故乡")
                && titles(popGrid).get(0).equals("飞鸟"));
        assertEquals(Arrays.asList("下一站", "长夜", "午后", "微光"), titles(hot));
        assertEquals(Arrays.asList("飞鸟", "微光", "晚安"), titles(popGrid));

        // The two "more" links pass the sort order as a string together with the list title.
        tab.findViewById(R.id.more_hot).performClick();
        Intent more = next(home, MoreMusicActivity.class);
        assertEquals("counts-desc", more.getStringExtra("order"));
        assertEquals("热门推荐", more.getStringExtra("typeTitle"));
        tab.findViewById(R.id.more_new).performClick();
        more = next(home, MoreMusicActivity.class);
        assertEquals("create_time-desc", more.getStringExtra("order"));
        assertEquals("新歌上榜", more.getStringExtra("typeTitle"));
        // performItemClick(view, position, id): tapping position 1 opens category id 2, so the
        // intent carries the category id and not the grid position.
        types.performItemClick(types.getAdapter().getView(1, null, types), 1, 1);
        more = next(home, MoreMusicActivity.class);
        assertEquals(2, more.getIntExtra("category", 0));
        assertEquals("民谣", more.getStringExtra("typeTitle"));
        // The fourth section's "more" link carries that section's category, id 4.
        sections.getChildAt(3).findViewById(R.id.more_hot).performClick();
        more = next(home, MoreMusicActivity.class);
        assertEquals(4, more.getIntExtra("category", 0));
        assertEquals("电子", more.getStringExtra("typeTitle"));
    }

    @Test
    public void leavingHomeBeforeTheCategoriesArriveCrashesNothing() {
        synchronized (api) {
            // The activity is created and destroyed inside the api lock, so server code that takes
            // the same lock can only answer after the screen is gone; awaitRequests lets those
            // late answers arrive, and the test passes if nothing throws.
            Robolectric.buildActivity(HomeActivity.class).setup().pause().stop().destroy();
        }
        TestSupport.awaitRequests();
    }

    @Test
    public void bannerOpensTheWebPageTheSongOrTheUserItLinks() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Child 0 of the banner container is the ViewPager that holds its pages.
        ViewPager banner = (ViewPager) ((ViewGroup) musicTab(home).findViewById(R.id.banner)).getChildAt(0);
        // The banner has three pages, one for each link kind: a web page, a song and a user.
        idleUntil(() -> banner.getAdapter().getCount() == 3);
        Class<?>[] screens = {WebViewActivity.class, MusicDetialActivity.class, SelfDetialActivity.class};
        Intent[] opened = new Intent[3];
        for (int page = 0; page < 3; page++) {
            // Switching without smooth scrolling places the page at once; the width wait makes
            // sure layout has run.
            banner.setCurrentItem(page, false);
            idleUntil(() -> banner.getWidth() > 0);
            for (int i = 0; i < banner.getChildCount(); i++) {
                // ViewPager lays its pages side by side at multiples of its width, so the child
                // whose left edge is page × width is the current page; for example, page 2 at
                // width 480 sits at 960.
                if (banner.getChildAt(i).getLeft() == page * banner.getWidth()) {
                    banner.getChildAt(i).performClick();
                }
            }
            // Page 0 opens the web page, page 1 the song detail and page 2 the user page.
            opened[page] = next(home, screens[page]);
        }
        assertEquals(api.baseUrl() + "/web/about", opened[0].getStringExtra("url"));
        assertEquals(1, opened[1].getIntExtra("id", 0));
        // The song link and the user link both point at id 1.
        assertEquals(1, opened[2].getIntExtra("uid", 0));
    }

    @Test
    public void pullDownReloadsTheTabAndOfflineItAsksForTheNetwork() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        View tab = musicTab(home);
        GridView hot = tab.findViewById(R.id.grid_renqi);
        idleUntil(() -> titles(hot).size() == 4);
        synchronized (api) {
            // Song 99 is added in category 1 with 5000 plays, reusing song 1's picture and the
            // server's default audio, and the reload should then show it first in the hot grid.
            ApiServer.Song hit = new ApiServer.Song();
            hit.id = 99;
            hit.uid = 1;
            hit.category = 1;
            hit.counts = 5000;
            hit.title = "新的热歌";
            hit.imgpic = api.songs.get(1).imgpic;
            hit.video = api.defaultAudioHash;
            api.songs.put(hit.id, hit);
        }
        View pull = tab.findViewById(R.id.swip_refresh);
        // Pulling the refresh layout reloads the tab; after the reload its content view, child 1,
        // is translated back to 0.
        pullDown(pull);
        idleUntil(() -> titles(hot).get(0).equals("新的热歌"));
        idleUntil(() -> ((ViewGroup) pull).getChildAt(1).getTranslationY() == 0); // the refresh has ended

        TestSupport.offline();
        // Offline, the same pull shows the ask-for-network toast and leaves the content
        // untranslated.
        pullDown(pull);
        assertTrue(ShadowToast.showedToast("请检查网络连接~~~"));
        assertEquals(0, ((ViewGroup) pull).getChildAt(1).getTranslationY(), 0);
        // A home opened offline gets no hot list at all once pending requests have finished.
        HomeActivity offline = Robolectric.buildActivity(HomeActivity.class).setup().get();
        TestSupport.awaitRequests();
        assertEquals(0, titles((GridView) musicTab(offline).findViewById(R.id.grid_renqi)).size());
    }

    private static void pullDown(View view) {
        // Events run at t, t+20, t+40, t+60 and t+100 ms, at x 100.
        long t = SystemClock.uptimeMillis();
        // The finger goes down at y 50 and moves through 80 and 200 to 400, a drag of 350 px
        // downward that ends at the last point.
        float[] ys = {50, 80, 200, 400};
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, ys[0], 0));
        for (int i = 1; i < ys.length; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, 100, ys[i], 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, ys[ys.length - 1], 0));
    }

    @Test
    public void uploadNeedsASignedInVerifiedMusician() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        View upload = musicTab(home).findViewById(R.id.upload_music);
        // Signed out, the upload entry only shows the sign-in-required toast.
        upload.performClick();
        assertEquals("登录后才可以上传歌曲", ShadowToast.getTextOfLatestToast());

        TestSupport.signIn("13800000002", "123456");
        // Signed in as user 2, the tap shows the upload dialog; its OK closes it and opens a
        // second dialog that points to the web page, and no screen is started.
        upload.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("上传作品", text(dialog, R.id.tv_common_dialog_title));
        dialog.findViewById(R.id.btn_common_dialog_ok).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(text(ShadowDialog.getLatestDialog(), R.id.tv_common_dialog_message).contains("请移步网页"));
        assertNull(shadowOf(home).getNextStartedActivity());

        TestSupport.signIn("13800000001", "123456");
        // The wait for the stored profile to hold user 1's nickname makes sure the upload check
        // sees user 1's data before the tap opens the upload screen.
        idleUntil(() -> MainApplication.sp_userInfo.getString("userInfoJson", "").contains("林深"));
        upload.performClick();
        next(home, Up_LoadMusicActivity2.class);
    }
}
