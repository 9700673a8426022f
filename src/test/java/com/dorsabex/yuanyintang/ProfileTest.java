/*
 * Robolectric tests for the signed-in user's own page, other users' pages, follow and fan lists,
 * published and collected song grids, messages, basic-info editing and account bindings, all run
 * against the in-process fake server held in `api`. Most tests sign in through the home screen.
 * They reach each screen by tapping a view, taking the intent the tap recorded and starting it.
 * Because server answers arrive asynchronously, they poll with `idleUntil` before reading view
 * texts, icons, dialogs and toasts, and then check the server's own records. The `fresh` rule
 * wraps every test, and locked blocks on `api` seed or change server data mid-test.
 */
package com.dorsabex.yuanyintang;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.RadioButton;
import android.widget.TextView;

import com.dorsabex.yuanyintang.activity.ChangeBaseInfo;
import com.dorsabex.yuanyintang.activity.ChangeContActivity;
import com.dorsabex.yuanyintang.activity.HomeActivity;
import com.dorsabex.yuanyintang.activity.MessageActivity;
import com.dorsabex.yuanyintang.activity.MyFansActivity;
import com.dorsabex.yuanyintang.activity.MyPublishActivity;
import com.dorsabex.yuanyintang.activity.OldPhoneCodeActivity;
import com.dorsabex.yuanyintang.activity.OtherSeetingActivity;
import com.dorsabex.yuanyintang.activity.SelfDetialActivity;
import com.dorsabex.yuanyintang.activity.SelfZoneActivity;
import com.dorsabex.yuanyintang.activity.SignActivity;
import com.dorsabex.yuanyintang.activity.SuggestionActivity;
import com.dorsabex.yuanyintang.activity.Up_LoadMusicActivity2;
import com.dorsabex.yuanyintang.activity.UserNoticeActivity;
import com.dorsabex.yuanyintang.adapter.RecyclerCircleAdapter;
import com.dorsabex.yuanyintang.database.DBManager;
import com.dorsabex.yuanyintang.fragment.FragmentCircle;
import com.dorsabex.yuanyintang.service.RadioPlayService;
import com.dorsabex.yuanyintang.view.CommonDialog;
import com.zhy.http.okhttp.OkHttpUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import server.ApiServer;

import static com.dorsabex.yuanyintang.TestSupport.api;
import static com.dorsabex.yuanyintang.TestSupport.awaitRequests;
import static com.dorsabex.yuanyintang.TestSupport.idleUntil;
import static com.dorsabex.yuanyintang.TestSupport.signIn;
import static com.dorsabex.yuanyintang.TestSupport.start;
import static com.dorsabex.yuanyintang.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** "Mine", the user page, follows and fans, published and collected songs, messages, edit info, bindings. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {
    /**
     * Set by `signedIn`, or directly in the sign-out test, and read by tests that tap home's views
     * afterwards. It stays null in tests that never start home.
     */
    private HomeActivity home;

    /**
     * Applied around every test in the class. The rule object comes from `TestSupport.freshApp`.
     */
    @Rule
    public final TestRule fresh = TestSupport.freshApp();

    /** The texts of the views, joined by "|". */
    private static String texts(Activity screen, int... ids) {
        // An empty `ids` gives "". The separator depends on the builder's length, so an empty
        // first text puts no "|" before the second.
        StringBuilder joined = new StringBuilder();
        for (int id : ids) {
            joined.append(joined.length() == 0 ? "" : "|").append(text(screen, id));
        }
        return joined.toString();
    }

    /**
     * Only the most recently shown dialog is searched, through its decor view. A dialog opened
     * later replaces the one being read.
     */
    private static String dialogText(int id) {
        return text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), id);
    }

    /**
     * Clicks the OK button of the latest dialog. The cast throws if that dialog is not a
     * `CommonDialog`.
     */
    private static void confirm() {
        ((CommonDialog) ShadowDialog.getLatestDialog()).btn_ok.performClick();
    }

    /**
     * Returns the resource id that Robolectric records for the image's drawable, or 0 when the
     * view has no drawable.
     */
    private static int icon(Activity screen, int id) {
        Drawable drawable = ((ImageView) screen.findViewById(id)).getDrawable();
        return drawable == null ? 0 : shadowOf(drawable).getCreatedFromResId();
    }

    /** Whether the image shows a picture from the server (a bitmap, not one of the app's resources). */
    private static boolean loaded(Activity screen, int id) {
        // An empty image gives 0 here, not -1, so it never counts as loaded.
        return icon(screen, id) == -1;
    }

    /** Taps the view and returns the screen it started. */
    private static Intent tap(Activity screen, int id) {
        // Clicks the view first, so any activity the click starts is queued on the screen's shadow
        // before it is read.
        screen.findViewById(id).performClick();
        // Takes the next pending started intent from the shadow. It is null when nothing was
        // started, which the tests use to prove that a tap did nothing.
        return shadowOf(screen).getNextStartedActivity();
    }

    private static void assertScreen(Class<?> expected, Intent started) {
        // Compares class names only, and fails with a null pointer if the tap started nothing.
        assertEquals(expected.getName(), started.getComponent().getClassName());
    }

    /** Home first (signing in puts the avatar there), then the sign-in. */
    private void signedIn(String mobile) {
        // Uses an empty intent. The instance is kept in `home` so later taps on its avatar button
        // can open "mine".
        home = start(HomeActivity.class, new Intent());
        // Every test account signs in with the same password.
        signIn(mobile, "123456");
    }

    /** Signs in and opens "mine" with home's avatar button; returns it with its info shown. */
    private ActivityController<SelfZoneActivity> mine(String mobile) {
        // Leaves `home` set, so callers can still reach the home screen.
        signedIn(mobile);
        Intent started = tap(home, R.id.mine);
        assertScreen(SelfZoneActivity.class, started);
        // Built through a controller with `setup()` rather than `start`, so tests can later pause
        // and resume the same instance.
        ActivityController<SelfZoneActivity> mine = Robolectric.buildActivity(SelfZoneActivity.class, started).setup();
        // Waits until the shown nickname equals the server's record for that mobile, which means
        // the profile answer has been applied.
        idleUntil(() -> text(mine.get(), R.id.tv_username).equals(api.userByMobile(mobile).nickname));
        return mine;
    }

    /** The song names on the grid's cards. */
    private static String titles(GridView grid) {
        StringBuilder titles = new StringBuilder();
        // The loop guards against a null adapter, in which case the result is "".
        for (int i = 0; grid.getAdapter() != null && i < grid.getAdapter().getCount(); i++) {
            // Each card is inflated fresh with a null convert view, so every card reflects the
            // adapter's current data.
            titles.append(i == 0 ? "" : " ").append(text(grid.getAdapter().getView(i, null, grid), R.id.tv_songname));
        }
        return titles.toString();
    }

    /** A finger pulling the layout down (refresh) or up (load more), its content scrolled to that end first. */
    private static void pull(View layout, boolean down) {
        // Assumes the layout's second child is the scrolling content.
        ViewGroup content = (ViewGroup) ((ViewGroup) layout).getChildAt(1);
        // Scrolls to 0 for a refresh, or by the first child's height for a load-more, so the pull
        // starts at the right edge of the content.
        content.scrollTo(0, down ? 0 : content.getChildAt(0).getHeight());
        // Every event shares one timestamp, and x stays at 100.
        long t = SystemClock.uptimeMillis();
        float y = 400;
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, y, 0));
        for (int i = 0; i < 10; i++) {
            // Ten moves of 40 px each move the finger 400 px in total: from y=400 down to 800, or
            // up to 0.
            y += down ? 40 : -40;
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        // The finger is lifted where the last move ended, which lets the layout act on the pull.
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, y, 0));
    }

    /** A heard song in the cache; 3 MB, so the small images that screens cache don't change the label. */
    private static File cacheASong() throws IOException {
        // The file is placed in the application's cache directory, which is the storage the "mine"
        // size label measures.
        File song = new File(RuntimeEnvironment.getApplication().getCacheDir(), "夏夜晚风.mp3");
        try (FileOutputStream out = new FileOutputStream(song)) {
            // 3 × 1024 × 1024 = 3,145,728 zero bytes, which the label shows as "3.0MB".
            out.write(new byte[3 * 1024 * 1024]);
        }
        return song;
    }

    @Test
    public void mineShowsTheUserTheCacheSizeAndTheVersion() throws IOException {
        // Written before "mine" opens, so the size computed on opening includes the file.
        cacheASong();
        SelfZoneActivity mine = mine("13800000001").get();
        assertEquals(R.mipmap.boy, icon(mine, R.id.img_sex));
        // The expected values follow the order of the ids passed. The "(1)" and "(3)" come from
        // the server's seed data for user 1.
        assertEquals("北京|海淀区|写歌的人，唱给路过的你。|(1)|(3)|3粉丝|(1)|3.0MB|V1.0", texts(mine, R.id.textView3,
                R.id.textViewcity, R.id.textView4, R.id.tv_myfans_num, R.id.tv_follow_me_num, R.id.textView5,
                R.id.my_like_num, R.id.bytes, R.id.tv_version));
        // Waits until both the avatar and the background hold server bitmaps rather than
        // resources.
        idleUntil(() -> loaded(mine, R.id.img_icon) && loaded(mine, R.id.imageView));
    }

    @Test
    public void mineRowsOpenTheirScreens() {
        SelfZoneActivity mine = mine("13800000001").get();
        // The account with mobile ...01 is uid 1, and its own page receives that uid.
        assertEquals(1, tap(mine, R.id.rl_myzone).getIntExtra("uid", 0));
        assertEquals("我的关注", tap(mine, R.id.rl_myguanzhu).getStringExtra("type"));
        assertEquals("我的粉丝", tap(mine, R.id.rl_myfans).getStringExtra("type"));
        // Collected and published songs open the same screen, and only the `type` extra
        // distinguishes them.
        assertEquals("collection", tap(mine, R.id.my_shoucang).getStringExtra("type"));
        assertEquals("publish", tap(mine, R.id.re_myfabu).getStringExtra("type"));
        assertScreen(MessageActivity.class, tap(mine, R.id.rl_znx));
        assertScreen(OtherSeetingActivity.class, tap(mine, R.id.rl_other_seeting));
        assertScreen(Up_LoadMusicActivity2.class, tap(mine, R.id.rl_sczp));
        assertScreen(ChangeBaseInfo.class, tap(mine, R.id.img_icon));
        assertScreen(ChangeBaseInfo.class, tap(mine, R.id.rl_change));
        // The intent from the about row is started so that its title can be read.
        assertEquals("关于我们", text(start(UserNoticeActivity.class, tap(mine, R.id.rl_about)), R.id.tv_title));

        // The musician-certification row shows a dialog with its OK button gone, leaving only the
        // title to check.
        mine.findViewById(R.id.rl_singer_rz).performClick();
        assertEquals("音乐人认证", dialogText(R.id.tv_common_dialog_title));
        assertEquals(View.GONE, ((CommonDialog) ShadowDialog.getLatestDialog()).btn_ok.getVisibility());
    }

    @Test
    public void uploadSendsAnUnverifiedUserToTheWebAndFeedbackSendsTheTextButNotAnEmptyOne() {
        // Account ...02 is uid 2, as the feedback check below shows.
        SelfZoneActivity mine = mine("13800000002").get();
        // For this account the upload row starts no screen and opens a dialog instead.
        assertNull(tap(mine, R.id.rl_sczp));
        assertEquals("上传作品需要先实名认证呐", dialogText(R.id.tv_common_dialog_message));
        // Confirming the first dialog replaces it with a second one that points to the web.
        confirm();
        assertEquals("不好意思，目前客户端还不能认证呃，请移步网页", dialogText(R.id.tv_common_dialog_message));

        Activity feedback = start(SuggestionActivity.class, tap(mine, R.id.rl_yjfk));
        // Submitting with empty content only shows a toast, so the screen stays open.
        feedback.findViewById(R.id.bt_sure).performClick();
        assertEquals("请输入反馈内容", ShadowToast.getTextOfLatestToast());
        ((EditText) feedback.findViewById(R.id.et_content)).setText("希望能按歌手搜索");
        feedback.findViewById(R.id.bt_sure).performClick();
        // After a successful submit the screen finishes, and the toast is read only then.
        idleUntil(feedback::isFinishing);
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
        assertEquals("希望能按歌手搜索", api.suggestions.get(0).content);
        // The server stores the feedback under the signed-in uid.
        assertEquals(2, api.suggestions.get(0).uid);
    }

    @Test
    public void clearCacheEmptiesItAndVersionCheckSaysCurrentOrOffersTheNewOne() throws IOException {
        File song = cacheASong();
        SelfZoneActivity mine = mine("13800000001").get();
        // Clearing the cache asks for confirmation, and nothing is removed until `confirm()` is
        // called.
        mine.findViewById(R.id.rl_clean).performClick();
        confirm();
        assertEquals("0MB", text(mine, R.id.bytes));
        // The song file itself is deleted, not only the label.
        assertFalse(song.exists());

        // With the server's default offered version, the check reports that the app is current.
        mine.findViewById(R.id.rl_version).performClick();
        idleUntil(() -> "已是最新版本".equals(ShadowToast.getTextOfLatestToast()));
        // Changed from the test thread without the lock, unlike the seeding blocks.
        api.offeredVersion = "1.1";
        mine.findViewById(R.id.rl_version).performClick();
        // Checks the dialog type first, because the latest dialog could be a different kind.
        idleUntil(() -> ShadowDialog.getLatestDialog() instanceof CommonDialog
                && dialogText(R.id.tv_common_dialog_message).equals("检测到新版本，要升级吗？"));
    }

    @Test
    public void signOutStopsThePlayerForgetsTheUserAndTakesAnAnonymousToken() {
        start(HomeActivity.class, new Intent());
        // Starting home starts a service, and the test takes that intent from the application's
        // shadow.
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        // Runs the player service's start command with flags 0 and start id 1, so a player exists
        // before signing in.
        TestSupport.playerService(service).startCommand(0, 1);
        signIn("13800000001", "123456");
        // The server's data is changed under a lock on `api`.
        synchronized (api) {
            // Puts song 2 into user 1's play queue on the server.
            api.queue(1).add(2);
        }
        // Home is started again after signing in, and the bottom bar then shows the queued song.
        home = start(HomeActivity.class, new Intent());
        idleUntil(() -> text(home, R.id.tv_botom_songname).equals("山间小路"));
        home.findViewById(R.id.img_pause_botom).performClick();
        // Waits until the pause button has actually changed the indicator icon.
        idleUntil(() -> icon(home, R.id.zanting_zhishi) == R.mipmap.zantinganniu);
        // A search-history row is added so the test can check that sign-out clears it.
        new DBManager(home).addSearchHistory("夏夜");
        // Read before sign-out so it can be compared with the token taken afterwards.
        String oldToken = MainApplication.sp_token.getString("token", "");

        SelfZoneActivity mine = start(SelfZoneActivity.class, tap(home, R.id.mine));
        // home and "mine" write the user's data when their answers come, so they come before signing out
        TestSupport.awaitRequests();
        // Sign-out asks for confirmation with a dialog before acting.
        mine.findViewById(R.id.tv_cancle_sign).performClick();
        assertEquals("你确定要退出吗", dialogText(R.id.tv_common_dialog_message));
        confirm();
        idleUntil(mine::isFinishing);
        // The home indicator changing back shows that the player stopped.
        idleUntil(() -> icon(home, R.id.zanting_zhishi) == R.mipmap.bofanganniu);
        assertFalse(MainApplication.sp_userInfo.getBoolean("isLogined", true));
        assertFalse(MainApplication.sp_userInfo.contains("userInfoJson"));
        assertTrue(new DBManager(home).getSearchHistory().isEmpty());
        assertNull(MainApplication.bean);
        assertTrue(RadioPlayService.list.isEmpty());
        String newToken = MainApplication.sp_token.getString("token", "");
        assertFalse(newToken.equals(oldToken));
        // The server maps the new token to uid 0, an anonymous token.
        assertEquals(0, api.tokens.get(newToken).uid);
        // After sign-out, home's avatar button leads to sign-in instead of "mine".
        assertScreen(SignActivity.class, tap(home, R.id.mine));
    }

    @Test
    public void userPageShowsHeaderPostsAndThreeSongsOfEach() {
        signedIn("13800000001");
        // User 1 views user 2's page.
        SelfDetialActivity page = start(SelfDetialActivity.class, new Intent().putExtra("uid", 2));
        RecyclerView posts = page.findViewById(R.id.recycler);
        // Seven is the number of user 2's seeded posts.
        idleUntil(() -> posts.getAdapter().getItemCount() == 7);
        // "相互关注" is shown because users 1 and 2 follow each other in the seed data.
        assertEquals("小鹿|上海|浦东新区|爱听民谣。|1 粉丝|相互关注", texts(page, R.id.tv_username, R.id.textView3,
                R.id.textViewcity, R.id.textView4, R.id.textView5, R.id.follow));
        assertEquals(R.mipmap.girl, icon(page, R.id.img_sex));
        GridView published = page.findViewById(R.id.grid_all);
        GridView collected = page.findViewById(R.id.grid_collect);
        // Each grid shows three songs.
        idleUntil(() -> titles(published).equals("云端 追光者 白日梦") && titles(collected).equals("旧时光 城市霓虹 夏夜晚风"));
        Intent more = tap(page, R.id.rl_all);
        assertScreen(MyPublishActivity.class, more);
        // The "more" intents carry a title and the viewed uid.
        assertEquals("他的发布", more.getStringExtra("title"));
        assertEquals(2, more.getIntExtra("uid", 0));
        assertEquals("他的收藏", tap(page, R.id.rl_collect).getStringExtra("title"));
        idleUntil(() -> loaded(page, R.id.img_icon) && loaded(page, R.id.imageView));
    }

    @Test
    public void userPagePostsComeTwentyAPageAndFollowAsksAGuestToSignIn() {
        // Fifteen posts are added, with ids 100 to 114, all by user 2. Together with user 2's
        // seven seeded posts this makes 22.
        synchronized (api) {
            for (int i = 0; i < 15; i++) {
                ApiServer.Post post = new ApiServer.Post();
                post.id = 100 + i;
                post.uid = 2;
                post.depict = "第" + i + "条";
                api.posts.add(post);
            }
        }
        // There is no sign-in in this test, so the page is opened as a guest.
        ActivityController<SelfDetialActivity> screen = Robolectric.buildActivity(SelfDetialActivity.class, new Intent().putExtra("uid", 2)).setup();
        SelfDetialActivity page = screen.get();
        RecyclerView posts = page.findViewById(R.id.recycler);
        // The first page holds 20 posts, pulling up loads the remaining 2, and refreshing goes
        // back to a single page of 20.
        idleUntil(() -> posts.getAdapter().getItemCount() == 20);
        pull(page.findViewById(R.id.swip_refresh), false);
        idleUntil(() -> posts.getAdapter().getItemCount() == 22);
        pull(page.findViewById(R.id.swip_refresh), true);
        idleUntil(() -> posts.getAdapter().getItemCount() == 20);
        // A translation of 0 means the pulled content has returned to rest after the refresh.
        assertEquals(0, ((ViewGroup) page.findViewById(R.id.swip_refresh)).getChildAt(1).getTranslationY(), 0);
        // As a guest, tapping follow starts sign-in instead of following.
        assertScreen(SignActivity.class, tap(page, R.id.ll_follow));
        // User 2 still follows user 1, so the guest tap changed no follow data.
        assertTrue(api.following(2).contains(1));
        // the posts' update receiver is registered once, however often rows bind, and ends with the page
        assertEquals(1, postsReceivers());
        // Destroying the page through its controller should unregister the posts' receiver.
        screen.destroy();
        assertEquals(0, postsReceivers());
    }

    private static long postsReceivers() {
        // Counts only the receivers registered on the application that are posts-update receivers.
        return shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().stream()
                .filter(r -> r.getBroadcastReceiver() instanceof RecyclerCircleAdapter.DataUpdateReceiver).count();
    }

    @Test
    public void userPageAndMineIgnoreTapsAndPullsBeforeTheirProfileHasLoaded() {
        signedIn("13800000001");
        // Opens the page for uid 99, which has no seeded profile.
        SelfDetialActivity page = start(SelfDetialActivity.class, new Intent().putExtra("uid", 99));
        // Waits for every outstanding request, so whatever was going to load has loaded.
        awaitRequests();
        // Taps and pulls must be ignored while no profile is shown.
        assertNull(tap(page, R.id.rl_all));
        pull(page.findViewById(R.id.swip_refresh), false);
        assertEquals(0, ((ViewGroup) page.findViewById(R.id.swip_refresh)).getChildAt(1).getTranslationY(), 0);

        // With the server stopped, "mine" cannot load the profile.
        api.stop();
        SelfZoneActivity mine = start(SelfZoneActivity.class, new Intent());
        awaitRequests();
        assertNull(tap(mine, R.id.rl_myzone));
    }

    /** A feed row as the feed's adapter binds it. */
    @SuppressWarnings("unchecked")
    private static View row(RecyclerView feed, int position) {
        // Creates and binds a new holder outside of layout, so each call reflects the adapter's
        // data at that moment.
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = feed.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(feed, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder.itemView;
    }

    @Test
    public void followOnTheUserPageCountsFansAndUpdatesTheFeedRowsOfThatUser() {
        signedIn("13800000001");
        // Switches home to the circle tab.
        home.findViewById(R.id.tv_quanzi).performClick();
        View circle = null;
        // Keeps the view of the last `FragmentCircle` found. If there is none, `circle` stays null
        // and the next line throws.
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            circle = f instanceof FragmentCircle ? f.getView() : circle;
        }
        RecyclerView feed = circle.findViewById(R.id.recycler);
        idleUntil(() -> feed.getAdapter().getItemCount() == 20);
        assertEquals("阿木", text(row(feed, 1), R.id.username));
        // Rows 1 and 5 are by the same user, uid 3, as the checks after following show.
        assertEquals("+关注", text(row(feed, 5), R.id.tv_follow));
        row(feed, 1).findViewById(R.id.img_icon).performClick();
        Intent started = shadowOf(home).getNextStartedActivity();
        // Tapping the avatar passes the row's position on to the user page.
        assertEquals(1, started.getIntExtra("clickPosition", -1));
        SelfDetialActivity page = start(SelfDetialActivity.class, started);
        idleUntil(() -> text(page, R.id.textView5).equals("1 粉丝"));
        assertEquals("+关注", text(page, R.id.follow));

        // Following adds one fan: the count goes from 1 to 2 and the server records that user 1
        // follows user 3.
        page.findViewById(R.id.ll_follow).performClick();
        idleUntil(() -> text(page, R.id.follow).equals("已关注"));
        assertEquals("2 粉丝", text(page, R.id.textView5));
        assertTrue(api.following(1).contains(3));
        assertEquals("已关注", text(row(feed, 1), R.id.tv_follow));
        assertEquals("已关注", text(row(feed, 5), R.id.tv_follow));
        // Row 0 is by another user and must not change.
        assertEquals("+关注", text(row(feed, 0), R.id.tv_follow));

        // Tapping a second time unfollows, which restores the count, the server record and the
        // feed rows.
        page.findViewById(R.id.ll_follow).performClick();
        idleUntil(() -> text(page, R.id.follow).equals("+关注"));
        assertEquals("1 粉丝", text(page, R.id.textView5));
        assertFalse(api.following(1).contains(3));
        assertEquals("+关注", text(row(feed, 5), R.id.tv_follow));
    }

    @Test
    public void followsAndFansListTheUsersTwentyAPageAndALongPressUnfollows() {
        synchronized (api) {
            // Adds users 10 to 29, each following user 1. With the three seeded fans this makes
            // 23.
            for (int id = 10; id < 30; id++) {
                ApiServer.User fan = new ApiServer.User();
                fan.id = id;
                fan.nickname = "听众" + id;
                api.users.put(id, fan);
                api.following(id).add(1);
            }
        }
        SelfZoneActivity mine = mine("13800000001").get();
        ActivityController<MyFansActivity> fansScreen = Robolectric.buildActivity(MyFansActivity.class, tap(mine, R.id.rl_myfans)).setup();
        MyFansActivity fans = fansScreen.get();
        ListView fanList = fans.findViewById(R.id.lv_myfans);
        // The first page holds 20 fans, and pulling up loads the remaining 3.
        idleUntil(() -> fanList.getAdapter().getCount() == 20);
        assertEquals("我的粉丝", text(fans, R.id.tv_guanzhu));
        assertEquals("(23)", text(fans, R.id.tv_num_guanzhu));
        pull(fans.findViewById(R.id.swip), false);
        idleUntil(() -> fanList.getAdapter().getCount() == 23);
        fanList.performItemClick(null, 2, 2);
        // Position 2 is the third fan in list order, which is uid 4.
        assertEquals(4, shadowOf(fans).getNextStartedActivity().getIntExtra("uid", 0));
        // Pausing and resuming reloads the list from its first page, so it drops back to 20.
        fansScreen.pause().resume();
        idleUntil(() -> fanList.getAdapter().getCount() == 20);

        MyFansActivity follows = start(MyFansActivity.class, tap(mine, R.id.rl_myguanzhu));
        ListView followList = follows.findViewById(R.id.lv_myfans);
        // User 1 follows only user 2.
        idleUntil(() -> followList.getAdapter().getCount() == 1);
        assertEquals("(1)", text(follows, R.id.tv_num_guanzhu));
        View first = followList.getAdapter().getView(0, null, followList);
        assertEquals("小鹿", text(first, R.id.tv_my_fans_nickname));
        // Returning true means the long press was consumed, and it opens a confirmation dialog.
        assertTrue(followList.getOnItemLongClickListener().onItemLongClick(followList, first, 0, 0));
        assertEquals("取消关注", dialogText(R.id.tv_common_dialog_message));
        confirm();
        idleUntil(() -> followList.getAdapter().getCount() == 0);
        // The count label updates together with the list.
        assertEquals("(0)", text(follows, R.id.tv_num_guanzhu));
        assertFalse(api.following(1).contains(2));
    }

    @Test
    public void publishedSongsFilterByCategorySortByHotAndTimeAndComeEighteenAPage() {
        synchronized (api) {
            // Adds song 45 for user 1 in category 2, with the oldest `createTime`, so it sorts
            // last by time.
            ApiServer.Song song = new ApiServer.Song();
            song.id = 45;
            song.uid = 1;
            song.category = 2;
            song.title = "老歌";
            song.createTime = 1400000000;
            api.songs.put(song.id, song);
        }
        MyPublishActivity songs = start(MyPublishActivity.class, tap(mine("13800000001").get(), R.id.re_myfabu));
        assertEquals("我的发布", text(songs, R.id.tv_type));
        GridView grid = songs.findViewById(R.id.grid_myfabu);
        // Eighteen songs make the first page, and pulling up loads the 19th, which is the old
        // song.
        idleUntil(() -> grid.getAdapter().getCount() == 18);
        assertTrue(titles(grid).startsWith("初雪 未完成的歌 萤火"));
        pull(songs.findViewById(R.id.swip), false);
        idleUntil(() -> grid.getAdapter().getCount() == 19);
        assertTrue(titles(grid).endsWith("夏夜晚风 老歌"));

        ViewGroup chips = songs.findViewById(R.id.ll_add_music_attr);
        // Category chips arrive asynchronously, four in all.
        idleUntil(() -> chips.getChildCount() == 4);
        assertEquals("流行", ((TextView) chips.getChildAt(0)).getText().toString());
        // Choosing the first chip limits the grid to the five songs of that category.
        chips.getChildAt(0).performClick();
        idleUntil(() -> titles(grid).equals("未完成的歌 原野 晚安 江南 夏夜晚风"));
        songs.findViewById(R.id.id_hot).performClick();
        // Tapping hot a second time gives the exact reverse of the first hot order.
        idleUntil(() -> titles(grid).equals("原野 夏夜晚风 晚安 未完成的歌 江南"));
        songs.findViewById(R.id.id_hot).performClick();
        idleUntil(() -> titles(grid).equals("江南 未完成的歌 晚安 夏夜晚风 原野"));
        // Time order puts the newest song first.
        songs.findViewById(R.id.id_time).performClick();
        idleUntil(() -> titles(grid).equals("夏夜晚风 江南 晚安 原野 未完成的歌"));
    }

    @Test
    public void collectedSongsShowTheCollectionAndOpenTheSong() {
        MyPublishActivity songs = start(MyPublishActivity.class, tap(mine("13800000002").get(), R.id.my_shoucang));
        assertEquals("我的收藏", text(songs, R.id.tv_type));
        GridView grid = songs.findViewById(R.id.grid_myfabu);
        idleUntil(() -> titles(grid).equals("旧时光 城市霓虹 夏夜晚风"));
        // The card's detail area opens the song with id 5.
        grid.getAdapter().getView(0, null, grid).findViewById(R.id.ll_to_detial).performClick();
        assertEquals(5, shadowOf(songs).getNextStartedActivity().getIntExtra("id", 0));
    }

    @Test
    public void messagesShowTitleTimeAndContentOrAnEmptyList() {
        signedIn("13800000002");
        ListView list = start(MessageActivity.class, new Intent()).findViewById(R.id.lv_zhanneixin);
        // User 2 has three messages, and the newest is listed first.
        idleUntil(() -> list.getAdapter().getCount() == 3);
        View newest = list.getAdapter().getView(0, null, list);
        assertEquals("你的反馈已收到", text(newest, R.id.tv_title));
        assertEquals("2017-08-03 14:20", text(newest, R.id.tv_time));
        // The content is trimmed before comparing, because the view may pad it.
        assertEquals("感谢你的反馈，我们会尽快处理。", text(newest, R.id.tv_content).trim());

        synchronized (api) {
            // Clears every message on the server so the next screen gets an empty list.
            api.messages.clear();
        }
        ListView none = start(MessageActivity.class, new Intent()).findViewById(R.id.lv_zhanneixin);
        // Waits on the HTTP dispatcher having no running calls, because a count of 0 would already
        // hold before the answer arrives.
        idleUntil(() -> OkHttpUtils.getClient().dispatcher().runningCallsCount() == 0);
        assertEquals(0, none.getAdapter().getCount());
    }

    /** The area picker's two wheels and its title bar. */
    private static ViewGroup pickerPart(Dialog picker, int index) {
        // Goes from the content frame to its first child, then to that child's `index`th child.
        return (ViewGroup) ((ViewGroup) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(index);
    }

    @Test
    public void editBasicInfoRefusesAnEmptyNicknameThenSavesAndMineShowsTheNewValues() {
        ActivityController<SelfZoneActivity> controller = mine("13800000001");
        ChangeBaseInfo unchanged = start(ChangeBaseInfo.class, tap(controller.get(), R.id.rl_change));
        // Saving with nothing changed still finishes, and it leaves the sex on the server at 1.
        unchanged.findViewById(R.id.ll_sure).performClick();
        idleUntil(unchanged::isFinishing);
        assertEquals(1, api.users.get(1).sex);
        ChangeBaseInfo edit = start(ChangeBaseInfo.class, tap(controller.get(), R.id.rl_change));
        EditText nick = edit.findViewById(R.id.et_nick);
        assertEquals("林深|写歌的人，唱给路过的你。|北京|海淀区", texts(edit, R.id.et_nick, R.id.et_intro, R.id.tv_province, R.id.tv_city));
        assertTrue(((RadioButton) edit.findViewById(R.id.rb_boy)).isChecked());
        // The clear button empties the nickname field.
        edit.findViewById(R.id.img_clear_edit).performClick();
        edit.findViewById(R.id.ll_sure).performClick();
        // An empty nickname is refused with a toast, and the screen stays open.
        idleUntil(() -> "昵称不能为空".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(edit.isFinishing());

        nick.setText("林深深");
        ((EditText) edit.findViewById(R.id.et_intro)).setText("新的签名");
        // The counter shows the signature's length: "新的签名" is four characters.
        assertEquals("4", text(edit, R.id.tv_writed));
        edit.findViewById(R.id.rb_girl).performClick();
        // The area data loads asynchronously, so the picker is reopened until its province wheel
        // has four values. Each unfilled picker is dismissed first.
        idleUntil(() -> {
            edit.findViewById(R.id.ll_choose_city).performClick();
            Dialog picker = ShadowDialog.getLatestDialog();
            boolean filled = ((NumberPicker) pickerPart(picker, 1).getChildAt(0)).getDisplayedValues().length == 4;
            if (!filled) {
                picker.dismiss();
            }
            return filled;
        });
        Dialog picker = ShadowDialog.getLatestDialog();
        ((NumberPicker) pickerPart(picker, 1).getChildAt(0)).setValue(2);
        ((NumberPicker) pickerPart(picker, 1).getChildAt(1)).setValue(1);
        // The third child of the title bar applies the choice to the screen.
        pickerPart(picker, 0).getChildAt(2).performClick();
        assertEquals("广东|深圳", texts(edit, R.id.tv_province, R.id.tv_city));
        edit.findViewById(R.id.ll_sure).performClick();
        idleUntil(edit::isFinishing);
        ApiServer.User user = api.users.get(1);
        // The server stores sex as 0 for girl, and the province and city as codes 3 and 302.
        assertEquals("林深深 0 新的签名 3 302", user.nickname + " " + user.sex + " " + user.signature + " " + user.province + " " + user.city);

        // Pausing and resuming "mine" makes it reload the profile.
        SelfZoneActivity mine = controller.pause().resume().get();
        idleUntil(() -> text(mine, R.id.tv_username).equals("林深深"));
        assertEquals(R.mipmap.girl, icon(mine, R.id.img_sex));
        assertEquals("广东|深圳|新的签名", texts(mine, R.id.textView3, R.id.textViewcity, R.id.textView4));
    }

    @Test
    public void bindingsShowTheAccountAndBindAndUnbindPlatforms() {
        // Signs in as user 4 and waits for its profile.
        mine("13800000004");
        ChangeContActivity cont = start(ChangeContActivity.class, new Intent());
        // The account has a WeChat binding but no QQ binding.
        assertEquals("13800000004|修改|+绑定|晴天的微信|解绑|QQ|+绑定", texts(cont, R.id.tv_phonenum, R.id.tv_change_phone,
                R.id.tv_change_mail, R.id.weixin_nick, R.id.tv_bind_weixin, R.id.qq_nick, R.id.tv_bind_qq));

        // Tapping "解绑" unbinds and clears the server's WeChat id.
        cont.findViewById(R.id.tv_bind_weixin).performClick();
        idleUntil(() -> text(cont, R.id.tv_bind_weixin).equals("+绑定"));
        assertEquals("解绑成功", ShadowToast.getTextOfLatestToast());
        assertNull(api.users.get(4).wxOpenid);

        cont.findViewById(R.id.tv_bind_qq).performClick();
        idleUntil(() -> text(cont, R.id.tv_bind_qq).equals("解绑"));
        // Binding QQ stores a nickname starting with "QQ用户", and the screen shows it.
        assertTrue(api.users.get(4).qqbind.startsWith("QQ用户"));
        assertEquals(api.users.get(4).qqbind, text(cont, R.id.qq_nick));
        cont.findViewById(R.id.tv_bind_qq).performClick();
        idleUntil(() -> text(cont, R.id.tv_bind_qq).equals("+绑定"));
        assertNull(api.users.get(4).qqOpenid);

        Intent phone = tap(cont, R.id.tv_change_phone);
        assertScreen(OldPhoneCodeActivity.class, phone);
        // The same code screen serves both changes, with `chgType` 0 for the phone and 1 for the
        // mail.
        assertEquals(0, phone.getIntExtra("chgType", -1));
        Intent mail = tap(cont, R.id.tv_change_mail);
        assertScreen(OldPhoneCodeActivity.class, mail);
        assertEquals(1, mail.getIntExtra("chgType", -1));
    }
}
