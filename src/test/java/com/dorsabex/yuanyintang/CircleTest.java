/*
 * Robolectric tests for the app's circle screens: the feed on the home screen, a post's detail,
 * publishing, the song picker and the photo viewer, all run against the in-process ApiServer held
 * in TestSupport's shared `api`. Each test can seed or change api data under its monitor, sign in
 * or stay signed out, and build screens through ActivityController. It then drives those screens
 * with clicks and synthetic MotionEvents, and checks views, launched intents, toasts and server
 * state. Screens the app launches are read from the shadow's started-activity queue and built by
 * hand. The launching screen is paused first and resumed once the launched one is done, so its
 * reload on return is exercised.
 */
package com.dorsabex.yuanyintang;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bm.library.PhotoView;
import com.dorsabex.yuanyintang.activity.AddMusicActivity;
import com.dorsabex.yuanyintang.activity.CircleDetialActivity;
import com.dorsabex.yuanyintang.activity.HomeActivity;
import com.dorsabex.yuanyintang.activity.PhotoViewActivity;
import com.dorsabex.yuanyintang.activity.PublishActivity;
import com.dorsabex.yuanyintang.activity.SelfDetialActivity;
import com.dorsabex.yuanyintang.activity.SignActivity;
import com.dorsabex.yuanyintang.bean.Bean_shuoshuo;
import com.dorsabex.yuanyintang.fragment.FragmentCircle;
import com.dorsabex.yuanyintang.service.RadioPlayService;
import com.dorsabex.yuanyintang.view.EditDialogForComment;
import com.dorsabex.yuanyintang.view.photopicker.ImageSelectorActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import javax.imageio.ImageIO;

import server.ApiServer;

import static com.dorsabex.yuanyintang.TestSupport.api;
import static com.dorsabex.yuanyintang.TestSupport.idleUntil;
import static com.dorsabex.yuanyintang.TestSupport.signIn;
import static com.dorsabex.yuanyintang.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The circle: the feed and its rows, a post's detail, publishing, and the photo viewer. */
@RunWith(RobolectricTestRunner.class)
public class CircleTest {

    /**
     * JUnit applies this rule around every test. The tests index the api data it leaves in place:
     * in the feed, row 0 is api.posts.get(27) and row 2 is api.posts.get(25), whose id is 26.
     */
    @Rule
    public final TestRule fresh = TestSupport.freshApp();

    /** A row's post text: the first child of its StretchyTextView. */
    private static String depict(View row) {
        // The casts assume `content` is a ViewGroup whose child 0 is the post's TextView. Child 1
        // is the expand/collapse toggle that the feed test clicks.
        return ((TextView) ((ViewGroup) row.findViewById(R.id.content)).getChildAt(0)).getText().toString();
    }

    private static Intent next(Activity screen) {
        // Robolectric removes the intent from the shadow's queue as it returns it, so each launch
        // can be read only once. When nothing was started it returns null, and started() then
        // throws.
        return shadowOf(screen).getNextStartedActivity();
    }

    private static int image(View root, int id) {
        // Gives the resource id the ImageView's current drawable was built from, so an icon's
        // state (such as a filled or empty like heart) can be compared with R.mipmap ids.
        return shadowOf(((ImageView) root.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private static String started(Activity screen) {
        // Consumes the next started intent just as next() does, so don't call both for one launch.
        return next(screen).getComponent().getClassName();
    }

    private static ActivityController<HomeActivity> home() {
        // setup() runs create, start, postCreate, resume and visible, so the controller returns an
        // already resumed HomeActivity.
        return Robolectric.buildActivity(HomeActivity.class).setup();
    }

    /** Home opened on its circle tab, with the first feed page shown. */
    private static View feed(HomeActivity home) {
        // Clicking the circle tab attaches FragmentCircle. The loop finds it among the support
        // fragments and waits until its RecyclerView has laid out 20 rows, the first page that
        // later counts (29, 40) build on.
        home.findViewById(R.id.tv_quanzi).performClick();
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (f instanceof FragmentCircle) {
                RecyclerView list = f.getView().findViewById(R.id.recycler);
                idleUntil(() -> list.getChildCount() == 20);
                return f.getView();
            }
        }
        // Reached only when no attached fragment is a FragmentCircle after the tab click.
        throw new AssertionError("no circle tab");
    }

    private static View row(View feed, int position) {
        // findViewByPosition returns null for a position that is not laid out. The publish test
        // checks for that null while the feed reloads.
        return ((RecyclerView) feed.findViewById(R.id.recycler)).getLayoutManager().findViewByPosition(position);
    }

    private static void pull(View layout, boolean down) {
        // Every event shares down time t. The finger moves 8 steps of 30 px (240 px) from y = 300,
        // to 540 when down is true or to 60 when it is false. Tests pull down at the top to
        // refresh, and pull up after scrolling to the bottom to load the next page.
        long t = SystemClock.uptimeMillis();
        float y = 300;
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, y, 0));
        for (int i = 0; i < 8; i++) {
            y += down ? 30 : -30;
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, y, 0));
    }

    /**
     * Appends under api's monitor, which the tests also hold when they read or clear other api
     * collections. The author is always uid 3. createTime is a fixed base plus the id, so a larger
     * id gives a later time, and post 30 added after post 29 is newer.
     */
    private static void addPost(int id, String depict) {
        ApiServer.Post p = new ApiServer.Post();
        p.id = id;
        p.uid = 3;
        p.depict = depict;
        p.createTime = 1503560400L + id;
        synchronized (api) {
            api.posts.add(p);
        }
    }

    /** Writes small pictures where a camera would, under external storage DCIM and Pictures. */
    private static void photos(int count) throws IOException {
        for (int i = 0; i < count; i++) {
            // Even indexes go to DCIM and odd ones to Pictures, so count 2 writes IMG_0.png into
            // DCIM and IMG_1.png into Pictures. Widths of 64 + i give each image a distinct size.
            File dir = Environment.getExternalStoragePublicDirectory(i % 2 == 0 ? Environment.DIRECTORY_DCIM : Environment.DIRECTORY_PICTURES);
            // Fails the test when the directory neither exists nor can be created.
            assertTrue(dir.isDirectory() || dir.mkdirs());
            ImageIO.write(new BufferedImage(64 + i, 48, BufferedImage.TYPE_INT_RGB), "png", new File(dir, "IMG_" + i + ".png"));
        }
    }

    /** Taps the post's add tile and opens the picker it asks for. */
    private static GridView openPicker(ActivityController<PublishActivity> publish) {
        // The add tile is the last child of the selected-pictures list. publish is paused while
        // the picker runs, and callers resume it once the picker is done.
        RecyclerView selected = publish.get().findViewById(R.id.recycler);
        selected.getChildAt(selected.getChildCount() - 1).findViewById(R.id.image).performClick();
        publish.pause();
        // The picker is built from the intent publish started, so it receives the extras the app
        // sent.
        Activity picker = Robolectric.buildActivity(ImageSelectorActivity.class, next(publish.get())).setup().get();
        return picker.findViewById(R.id.grid_image_selector);
    }

    /** Taps the add tile, ticks the first pictures in the picker (after its camera tile) and comes back with them. */
    private static void pickPhotos(ActivityController<PublishActivity> publish, int count) {
        RecyclerView selected = publish.get().findViewById(R.id.recycler);
        GridView grid = openPicker(publish);
        Activity picker = (Activity) grid.getContext();
        // Grid position 0 is the camera tile, so ticking starts at 1: count 2 clicks positions 1
        // and 2.
        for (int i = 1; i <= count; i++) {
            grid.performItemClick(grid.getChildAt(i), i, i);
        }
        picker.findViewById(R.id.tv_image_selector_done).performClick();
        publish.resume();
        // The selected list then holds the picked pictures plus the add tile, so count 2 gives 3
        // items.
        assertEquals(count + 1, selected.getAdapter().getItemCount());
    }

    /** Answers the song picker the way AddMusicActivity does (result 222). */
    private static void chooseSong(PublishActivity screen) {
        // AddMusicActivity never runs. The request it was started with is answered directly with
        // result code 222 and the extras songName, singer, imgUrl and id. The id 1 is what
        // lastPost().musicId is checked against later.
        screen.findViewById(R.id.add_music).performClick();
        Intent request = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(AddMusicActivity.class.getName(), request.getComponent().getClassName());
        shadowOf(screen).receiveResult(request, 222, new Intent().putExtra("songName", "夏夜晚风").putExtra("singer", "林深")
                .putExtra("imgUrl", "").putExtra("id", 1));
        // The song label is filled from the returned songName extra.
        assertEquals("夏夜晚风", text(screen, R.id.tv_selectmusic));
    }

    private static void publish(PublishActivity screen, String depict) {
        ((EditText) screen.findViewById(R.id.et_fabudt)).setText(depict);
        // Posting completes off the test thread. Completion is detected by the success toast,
        // after which the screen must be finishing.
        screen.findViewById(R.id.ll_fabu).performClick();
        idleUntil(() -> "发布成功~~".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(screen.isFinishing());
    }

    /**
     * The newest post is the last one appended. posts must not be empty, or get(-1) throws.
     */
    private static ApiServer.Post lastPost() {
        synchronized (api) {
            return api.posts.get(api.posts.size() - 1);
        }
    }

    private static EditDialogForComment commentDialog(CircleDetialActivity detail) {
        // Clicking the comment field shows EditDialogForComment as a fragment. It is found through
        // the detail's fragment manager, and its et_pinglun and btn_comment fields are used
        // directly.
        detail.findViewById(R.id.et_pinglun).performClick();
        for (Fragment f : detail.getSupportFragmentManager().getFragments()) {
            if (f instanceof EditDialogForComment) {
                return (EditDialogForComment) f;
            }
        }
        throw new AssertionError("no comment dialog");
    }

    /** Whether the service's player (the app keeps it in a static field) is playing. */
    private static boolean playing() {
        // Reads false while TestSupport.player() is null, as before anything has played.
        return TestSupport.player() != null && TestSupport.player().isPlaying();
    }

    @Test
    public void feedShowsBannerAndTypedRowsAndPagesByPulls() {
        // Post 29 is newer than the seeded posts, so it becomes row 0. Its four lines exceed the
        // three-line collapsed limit, which the expand toggle is checked against.
        addPost(29, "第一行\n第二行\n第三行\n第四行");
        signIn("13800000001", "123456");
        HomeActivity home = home().get();
        View feed = feed(home);

        // The banner view's first child is its ViewPager. Page 0 launches a web page with a url
        // extra; page 1 launches with an id extra of 5.
        ViewPager banner = (ViewPager) ((ViewGroup) feed.findViewById(R.id.banner)).getChildAt(0);
        idleUntil(() -> banner.getChildCount() == 2);
        banner.getChildAt(0).performClick();
        assertEquals(api.baseUrl() + "/web/about", next(home).getStringExtra("url"));
        banner.getChildAt(1).performClick();
        assertEquals(5, next(home).getIntExtra("id", 0));

        View text = row(feed, 0);
        assertEquals("阿木", text(text, R.id.username));
        // The time text must have a year/month/day plus hour:minute shape; only the year and month
        // are fixed.
        assertTrue(text(text, R.id.tv_time).matches("2017年08月\\d\\d日 \\d\\d:\\d\\d"));
        ViewGroup content = text.findViewById(R.id.content);
        assertEquals(3, ((TextView) content.getChildAt(0)).getMaxLines());
        // The toggle (child 1) lifts the line limit from 3 to Integer.MAX_VALUE and changes its
        // own label.
        content.getChildAt(1).performClick();
        assertEquals("收起", ((TextView) content.getChildAt(1)).getText().toString());
        assertEquals(Integer.MAX_VALUE, ((TextView) content.getChildAt(0)).getMaxLines());

        // Rows 1 to 4 cover the row kinds. Row 1 has one picture and a song, row 2 has only a song
        // and is already liked with 2 likes, row 3 has pictures in a 2-column grid with a coloured
        // name and mutual follow, and row 4 hides its follow button.
        View imagesAndSong = row(feed, 1);
        assertEquals(1, ((GridView) imagesAndSong.findViewById(R.id.grid_recycler)).getCount());
        assertEquals("梦想家", text(imagesAndSong, R.id.tv_songName));
        assertEquals("+关注", text(imagesAndSong, R.id.tv_follow));
        View song = row(feed, 2);
        assertEquals("黄昏", text(song, R.id.tv_songName));
        assertEquals(R.mipmap.dianzan_shixin, image(song, R.id.img_is_agree));
        assertEquals("2", text(song, R.id.tv_dianzan_num));
        View images = row(feed, 3);
        assertEquals(2, ((GridView) images.findViewById(R.id.grid_recycler)).getNumColumns());
        assertEquals(0xffff81b3, ((TextView) images.findViewById(R.id.username)).getCurrentTextColor());
        assertEquals("相互关注", text(images, R.id.tv_follow));
        assertEquals(View.VISIBLE, row(feed, 4).findViewById(R.id.v_rz).getVisibility());
        assertEquals(View.INVISIBLE, row(feed, 4).findViewById(R.id.ll_follow).getVisibility());

        RecyclerView list = feed.findViewById(R.id.recycler);
        // The list sits two levels inside a scrolling container. Scrolling that container to the
        // list's height reaches the bottom, so the upward pull asks for page two. 29 posts give 20
        // + 9 rows, and index 28 is the last.
        View scroll = (View) list.getParent().getParent();
        scroll.scrollTo(0, list.getHeight());
        pull(feed.findViewById(R.id.swip_refresh), false);
        idleUntil(() -> list.getAdapter().getItemCount() == 29);
        assertEquals("今天写了一段新旋律（1）", depict(row(feed, 28)));

        // A post added after paging only appears after a refresh from the top. The refresh resets
        // the list to a single page of 20 with the new post first.
        addPost(30, "刚刚发的");
        scroll.scrollTo(0, 0);
        pull(feed.findViewById(R.id.swip_refresh), true);
        idleUntil(() -> list.getAdapter().getItemCount() == 20 && list.getChildCount() == 20);
        assertEquals("刚刚发的", depict(row(feed, 0)));
        // the rows moved down one and reuse the text rows: the follow button shows again but on the user's own post
        assertEquals(View.VISIBLE, row(feed, 1).findViewById(R.id.ll_follow).getVisibility());
        assertEquals(View.INVISIBLE, row(feed, 5).findViewById(R.id.ll_follow).getVisibility());
    }

    @Test
    public void rowActionsLikeFollowPlayAndOpenTheirScreens() {
        // Starts the player service before anything is played, so the play button further down has
        // a player.
        TestSupport.playerService(new Intent());
        signIn("13800000001", "123456");
        HomeActivity home = home().get();
        View feed = feed(home);
        View first = row(feed, 0);
        // Liking row 0 raises its count from 1 to 2 and fills the heart. On the server,
        // api.posts.get(27) records user 1, the signed-in account.
        first.findViewById(R.id.img_is_agree).performClick();
        idleUntil(() -> text(first, R.id.tv_dianzan_num).equals("2"));
        assertEquals(R.mipmap.dianzan_shixin, image(first, R.id.img_is_agree));
        assertTrue(api.posts.get(27).agreedBy.contains(1));

        // Rows 0 and 4 share author 4, so following from row 0 changes both labels. A second click
        // undoes it: following(1) gains and then loses 4.
        first.findViewById(R.id.ll_follow).performClick();
        idleUntil(() -> text(first, R.id.tv_follow).equals("相互关注") && text(row(feed, 4), R.id.tv_follow).equals("相互关注"));
        assertTrue(api.following(1).contains(4));
        first.findViewById(R.id.ll_follow).performClick();
        idleUntil(() -> text(first, R.id.tv_follow).equals("+关注") && text(row(feed, 4), R.id.tv_follow).equals("+关注"));
        assertFalse(api.following(1).contains(4));

        // The avatar opens SelfDetialActivity for uid 4, and a picture tap opens
        // PhotoViewActivity.
        first.findViewById(R.id.img_icon).performClick();
        Intent user = next(home);
        assertEquals(SelfDetialActivity.class.getName(), user.getComponent().getClassName());
        assertEquals(4, user.getIntExtra("uid", 0));
        GridView grid = first.findViewById(R.id.grid_recycler);
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        assertEquals(PhotoViewActivity.class.getName(), started(home));

        // Playing must show the song in the home bottom bar, add 28 to user 1's queue on the
        // server and start the player.
        first.findViewById(R.id.img_playmusic).performClick();
        idleUntil(() -> text(home, R.id.tv_botom_songname).equals("梦想家") && api.queue(1).contains(28) && playing());

        // The comment button opens the detail with showKeyBoard set. Tapping row 2's song area
        // opens the detail for post 26 with clickPosition 2, the row's index.
        first.findViewById(R.id.comment).performClick();
        Intent comment = next(home);
        assertEquals(CircleDetialActivity.class.getName(), comment.getComponent().getClassName());
        assertTrue(comment.getBooleanExtra("showKeyBoard", false));
        row(feed, 2).findViewById(R.id.ll_item_music).performClick();
        Intent detail = next(home);
        assertEquals(26, ((Bean_shuoshuo.DataBean) detail.getSerializableExtra("Info")).getId());
        assertEquals(2, detail.getIntExtra("clickPosition", -1));
    }

    @Test
    public void rowActionsAskSignedOutUsersToSignInAndFollowTheServersNo() {
        HomeActivity home = home().get();
        View feed = feed(home);
        View first = row(feed, 0);
        // Signed out, each of the three actions only launches SignActivity.
        for (int id : new int[]{R.id.img_is_agree, R.id.ll_follow, R.id.comment}) {
            first.findViewById(id).performClick();
            assertEquals(SignActivity.class.getName(), started(home));
        }
        signIn("13800000001", "123456");
        // Clearing the server's tokens makes the signed-in app's like and follow fail on the
        // server side.
        synchronized (api) {
            api.tokens.clear();
        }
        first.findViewById(R.id.img_is_agree).performClick();
        first.findViewById(R.id.ll_follow).performClick();
        // On that failure the app toasts 请先登录 and opens SignActivity. The row stays unchanged: 1
        // like, an empty heart and +关注.
        idleUntil(() -> "请先登录".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(SignActivity.class.getName(), started(home));
        assertEquals("+关注", text(first, R.id.tv_follow));
        assertEquals("1", text(first, R.id.tv_dianzan_num));
        assertEquals(R.mipmap.dianzankongxin, image(first, R.id.img_is_agree));
    }

    @Test
    public void detailPagesCommentsTakesACommentLikeFollowAndPlayAndTheRowFollows() {
        synchronized (api) {
            // Adds 21 comments of type 3 on item 27, with ids 101 to 121 and texts 评论1 to 评论21.
            // That is one more than a page of 20, so page two holds only 评论1 and the newest, 评论21,
            // comes first.
            for (int i = 1; i <= 21; i++) {
                ApiServer.Comment c = new ApiServer.Comment();
                c.id = 100 + i;
                c.type = 3;
                c.itemId = 27;
                c.content = "评论" + i;
                api.comments.add(c);
            }
        }
        TestSupport.playerService(new Intent());
        signIn("13800000001", "123456");
        ActivityController<HomeActivity> home = home();
        View feed = feed(home.get());
        // Row 1's song area opens the detail. home is paused before the detail is built and
        // resumed after it is destroyed, so the feed sees the return.
        row(feed, 1).findViewById(R.id.ll_item_music).performClick();
        home.pause();
        ActivityController<CircleDetialActivity> controller = Robolectric.buildActivity(CircleDetialActivity.class, next(home.get())).setup();
        CircleDetialActivity detail = controller.get();
        assertEquals("黄昏", text(detail, R.id.tv_songName));
        assertEquals("21", text(detail, R.id.tv_pinglun_num));
        ListView comments = detail.findViewById(R.id.lv_pinglun);
        idleUntil(() -> comments.getChildCount() == 20);
        assertEquals("评论21", text(comments.getChildAt(0), R.id.tv_content));
        View layout = detail.findViewById(R.id.swip_refresh);
        ((ViewGroup) layout).getChildAt(1).scrollTo(0, comments.getBottom());
        pull(layout, false);
        idleUntil(() -> comments.getChildCount() == 21);
        assertEquals("评论1", text(comments.getChildAt(20), R.id.tv_content));

        // A new comment reloads the first page, which has 20 rows with 好听！ on top, and raises the
        // total from 21 to 22.
        EditDialogForComment dialog = commentDialog(detail);
        dialog.et_pinglun.setText("好听！");
        dialog.btn_comment.performClick();
        idleUntil(() -> "发表成功".equals(ShadowToast.getTextOfLatestToast()) && comments.getChildCount() == 20
                && text(comments.getChildAt(0), R.id.tv_content).equals("好听！"));
        assertEquals("22", text(detail, R.id.tv_pinglun_num));

        // Like, follow author 3 and play, all from the detail; the bottom bar and player are
        // checked as on the home screen.
        detail.findViewById(R.id.img_agree).performClick();
        idleUntil(() -> text(detail, R.id.tv_dianzan_num).equals("1"));
        detail.findViewById(R.id.ll_follow).performClick();
        idleUntil(() -> text(detail, R.id.tv_follow).equals("相互关注"));
        assertTrue(api.following(1).contains(3));
        detail.findViewById(R.id.img_playmusic).performClick();
        idleUntil(() -> text(detail, R.id.tv_botom_songname).equals("黄昏") && playing());

        detail.findViewById(R.id.fanhui).performClick();
        assertTrue(detail.isFinishing());
        controller.pause().stop().destroy();
        home.resume();
        // Back on the feed, row 1 reflects the detail's changes. Row 5 is by the same author, so
        // it also shows 相互关注.
        idleUntil(() -> text(row(feed, 1), R.id.tv_pinglun_num).equals("22") && text(row(feed, 1), R.id.tv_dianzan_num).equals("1"));
        assertEquals("相互关注", text(row(feed, 1), R.id.tv_follow));
        assertEquals("相互关注", text(row(feed, 5), R.id.tv_follow));
    }

    @Test
    public void detailWithoutSongSendsSignedOutUsersToSignInAndToastsAServerFailure() {
        HomeActivity home = home().get();
        View feed = feed(home);
        // Row 2's post has no song, so the song bar is GONE. Tapping its second picture passes
        // both picture urls and position 1.
        row(feed, 2).findViewById(R.id.ll_item_music).performClick();
        CircleDetialActivity detail = Robolectric.buildActivity(CircleDetialActivity.class, next(home)).setup().get();
        assertEquals(View.GONE, detail.findViewById(R.id.ll_music).getVisibility());
        GridView grid = detail.findViewById(R.id.grid_recycler);
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        Intent photos = next(detail);
        assertEquals(2, photos.getStringArrayListExtra("url").size());
        assertEquals(1, photos.getIntExtra("position", 0));
        // Signed out, the detail's like, follow and comment-send each launch SignActivity.
        for (int id : new int[]{R.id.img_agree, R.id.ll_follow}) {
            detail.findViewById(id).performClick();
            assertEquals(SignActivity.class.getName(), started(detail));
        }
        commentDialog(detail).btn_comment.performClick();
        assertEquals(SignActivity.class.getName(), started(detail));

        // With the server stopped, a refresh from the top ends in the 服务器错误~~ toast.
        api.stop();
        pull(detail.findViewById(R.id.swip_refresh), true);
        idleUntil(() -> "服务器错误~~".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void followOnTheDetailOfAnAuthorWhoDoesNotFollowBackIsOneWay() {
        // User 3 follows author 4, who does not follow back. The label becomes 已关注 instead of
        // 相互关注. awaitRequests lets the app's follow-state requests finish before the label is
        // read.
        signIn("13800000003", "123456");
        HomeActivity home = home().get();
        row(feed(home), 0).findViewById(R.id.ll_item_music).performClick();
        CircleDetialActivity detail = Robolectric.buildActivity(CircleDetialActivity.class, next(home)).setup().get();
        assertEquals("+关注", text(detail, R.id.tv_follow));
        detail.findViewById(R.id.ll_follow).performClick();
        idleUntil(() -> api.following(3).contains(4));
        TestSupport.awaitRequests();
        assertEquals("已关注", text(detail, R.id.tv_follow));
    }

    @Test
    public void publishPostsTextPhotosAndASongAndTheFeedShowsItFirst() throws Exception {
        photos(2);
        signIn("13800000002", "123456");
        ActivityController<HomeActivity> home = home();
        View feed = feed(home.get());
        feed.findViewById(R.id.ll_fabuquanzi).performClick();
        home.pause();
        // The feed's publish entry launches PublishActivity, which is built from that intent while
        // home is paused.
        ActivityController<PublishActivity> publish = Robolectric.buildActivity(PublishActivity.class, next(home.get())).setup();
        PublishActivity screen = publish.get();
        ((EditText) screen.findViewById(R.id.et_fabudt)).setText("新歌写完了");
        // tv_yishuru shows the typed length: 新歌写完了 is 5 characters.
        assertEquals("5", text(screen, R.id.tv_yishuru));
        pickPhotos(publish, 2);
        chooseSong(screen);
        publish(screen, "新歌写完了");
        // The post carries both picked pictures and song id 1 from chooseSong.
        assertEquals(2, lastPost().imglist.size());
        assertEquals(1, lastPost().musicId);

        publish.pause().stop().destroy();
        home.resume();
        // row(feed, 0) can be null while the feed reloads on resume, so it is checked before
        // reading the text.
        idleUntil(() -> row(feed, 0) != null && depict(row(feed, 0)).equals("新歌写完了"));
        assertEquals("夏夜晚风", text(row(feed, 0), R.id.tv_songName));
    }

    /** The device's media store, which a camera request with a file Uri first asks to scan it (arg: the path); answers with the file's Uri. */
    public static class MediaScanner extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return out;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // query, getType and insert return null, and delete and update report 0 rows.
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    @Test
    public void theCameraTilesPhotoJoinsThePost() throws Exception {
        // Registers MediaScanner under MediaStore.AUTHORITY, so media-store calls the picker makes
        // during capture reach it.
        Robolectric.buildContentProvider(MediaScanner.class).create(MediaStore.AUTHORITY);
        signIn("13800000002", "123456");
        ActivityController<PublishActivity> publish = Robolectric.buildActivity(PublishActivity.class).setup();
        GridView grid = openPicker(publish);
        Activity picker = (Activity) grid.getContext();
        // Position 0 is the camera tile. It starts an ACTION_IMAGE_CAPTURE request whose
        // EXTRA_OUTPUT is a file Uri under ImageSelector/Pictures on external storage.
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        IntentForResult capture = shadowOf(picker).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        File photo = new File(((Uri) capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        assertEquals(new File(Environment.getExternalStorageDirectory(), "ImageSelector/Pictures"), photo.getParentFile());
        // The test acts as the camera: it writes a 64x48 JPEG where EXTRA_OUTPUT points, then
        // returns RESULT_OK. The picker then finishes, and the single photo is posted.
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", photo);
        shadowOf(picker).receiveResult(capture.intent, Activity.RESULT_OK, new Intent());
        assertTrue(picker.isFinishing());
        publish.resume();
        publish(publish.get(), "刚拍的");
        assertEquals(1, lastPost().imglist.size());
    }

    @Test
    public void removedSongIsNotPublishedWithTheOnePhoto() throws Exception {
        photos(1);
        signIn("13800000002", "123456");
        ActivityController<PublishActivity> publish = Robolectric.buildActivity(PublishActivity.class).setup();
        PublishActivity screen = publish.get();
        pickPhotos(publish, 1);
        chooseSong(screen);
        // Deleting the chosen song hides the song bar, so the post goes out with musicId 0 and
        // just the one picture.
        screen.findViewById(R.id.delet_seletmusic).performClick();
        assertEquals(View.GONE, screen.findViewById(R.id.ll_selectmusic).getVisibility());
        publish(screen, "只有一张图");
        assertEquals(0, lastPost().musicId);
        assertEquals(1, lastPost().imglist.size());
    }

    @Test
    public void publishFromTheShareSheetCarriesThePlayingSong() {
        // User 2's play queue holds song 3. Waiting for MainApplication.bean to become non-null
        // lets the current song load before sharing.
        api.playQueues.put(2, new ArrayList<>(Arrays.asList(3)));
        signIn("13800000002", "123456");
        HomeActivity home = home().get();
        idleUntil(() -> MainApplication.bean != null);
        home.findViewById(R.id.share_music).performClick();
        // The share button opens a PopupWindow. Its ll_share_yyt entry launches PublishActivity
        // with the playing song already chosen, which gives musicId 3.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.ll_share_yyt).performClick();
        PublishActivity screen = Robolectric.buildActivity(PublishActivity.class, next(home)).setup().get();
        assertEquals("城市霓虹", text(screen, R.id.tv_selectmusic));
        publish(screen, "分享一首歌");
        assertEquals(3, lastPost().musicId);
    }

    @Test
    public void publishRefusesSignedOutUsersAndEmptyText() {
        int before = api.posts.size();
        // Sign-in is checked at click time: the same screen first sends a signed-out user to
        // SignActivity, then, once signed in, refuses empty text.
        PublishActivity screen = Robolectric.buildActivity(PublishActivity.class).setup().get();
        ((EditText) screen.findViewById(R.id.et_fabudt)).setText("没登录");
        screen.findViewById(R.id.ll_fabu).performClick();
        assertEquals(SignActivity.class.getName(), started(screen));
        signIn("13800000002", "123456");
        ((EditText) screen.findViewById(R.id.et_fabudt)).setText("");
        screen.findViewById(R.id.ll_fabu).performClick();
        // Empty text only toasts. The screen stays open and api.posts keeps its earlier size.
        assertEquals("圈子内容不能为空哦", ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
        assertEquals(before, api.posts.size());
    }

    @Test
    public void photoViewerShowsPositionSavesOnLongPressAndClosesOnTap() throws Exception {
        HomeActivity home = home().get();
        View feed = feed(home);
        GridView grid = row(feed, 2).findViewById(R.id.grid_recycler);
        // Tapping picture 1 of row 2 opens the viewer on page 1, shown as position 2 of /2.
        // Switching to page 0 updates the label to 1.
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        Activity viewer = Robolectric.buildActivity(PhotoViewActivity.class, next(home)).setup().get();
        assertEquals("2", text(viewer, R.id.tv_position));
        assertEquals("/2", text(viewer, R.id.tv_num));
        ViewPager pager = viewer.findViewById(R.id.pager);
        assertEquals(1, pager.getCurrentItem());
        pager.setCurrentItem(0);
        assertEquals("1", text(viewer, R.id.tv_position));

        // A long press asks 保存到手机. Confirming writes exactly one .jpg into 源音塘 on external
        // storage, whose bytes must equal one of the server media of api.posts.get(25).
        pager.getChildAt(0).performLongClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals("保存到手机", text(ask.getWindow().getDecorView(), R.id.tv_common_dialog_message));
        ask.findViewById(R.id.btn_common_dialog_ok).performClick();
        idleUntil(() -> "保存成功！".equals(ShadowToast.getTextOfLatestToast()));
        File[] saved = new File(Environment.getExternalStorageDirectory(), "源音塘").listFiles();
        assertTrue(saved.length == 1 && saved[0].getName().endsWith(".jpg"));
        byte[] bytes = Files.readAllBytes(saved[0].toPath());
        assertTrue(api.posts.get(25).imglist.stream().anyMatch(hash -> Arrays.equals(api.media.get(hash).bytes, bytes)));

        // A single tap on the page finishes the viewer.
        pager.getChildAt(0).performClick();
        assertTrue(viewer.isFinishing());
    }

    @Test
    public void photoViewerClosesItsLoadingDialogWhenAnImageFailsOrTheViewerCloses() {
        // The url /media/none has no media behind it. After requests settle, the loading dialog
        // must be hidden.
        Intent photos = new Intent().putStringArrayListExtra("url", new ArrayList<>(Arrays.asList(api.baseUrl() + "/media/none")));
        Robolectric.buildActivity(PhotoViewActivity.class, photos).setup();
        TestSupport.awaitRequests();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        photos.putStringArrayListExtra("url", new ArrayList<>(Arrays.asList(api.baseUrl() + "/media/" + api.posts.get(25).imglist.get(0))));
        // A real image url, but the viewer is destroyed right after setup; its loading dialog must
        // still end up hidden.
        Robolectric.buildActivity(PhotoViewActivity.class, photos).setup().pause().stop().destroy();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /** Sends one touch event to view with a finger at each (x, y) pair. */
    private static void touch(View view, long down, long at, int action, float... xy) {
        // xy holds x, y pairs, so 4 floats make 2 fingers with pointer ids 0 and 1. The obtain
        // call passes metaState 0, buttonState 0, precision 1, deviceId 0, edgeFlags 0, a
        // touchscreen source and flags 0.
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        view.dispatchTouchEvent(MotionEvent.obtain(down, at, action, count, properties, coords, 0, 0, 1, 1, 0, 0, InputDevice.SOURCE_TOUCHSCREEN, 0));
    }

    private static void doubleTap(View view, long t) {
        // Two taps at (160, 200), each held 50 ms. The second down comes 100 ms after the first up
        // (t + 50 to t + 150), timed as a quick double tap.
        touch(view, t, t, MotionEvent.ACTION_DOWN, 160, 200);
        touch(view, t, t + 50, MotionEvent.ACTION_UP, 160, 200);
        touch(view, t + 150, t + 150, MotionEvent.ACTION_DOWN, 160, 200);
        touch(view, t + 150, t + 200, MotionEvent.ACTION_UP, 160, 200);
    }

    private static float scale(ImageView view) {
        // Reads the 3x3 image matrix and returns only its x scale.
        float[] values = new float[9];
        view.getImageMatrix().getValues(values);
        return values[Matrix.MSCALE_X];
    }

    @Test
    public void photoViewerZoomsByDoubleTapAndPinch() {
        HomeActivity home = home().get();
        GridView grid = row(feed(home), 2).findViewById(R.id.grid_recycler);
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        Activity viewer = Robolectric.buildActivity(PhotoViewActivity.class, next(home)).setup().get();
        PhotoView photo = (PhotoView) ((ViewGroup) viewer.findViewById(R.id.pager)).getChildAt(0);
        idleUntil(() -> photo.getDrawable() != null && photo.getWidth() > 0);
        // fit is the scale once the image is loaded and laid out. The first double tap doubles it,
        // and a second one 1000 ms later returns it to fit.
        float fit = scale(photo);
        long t = SystemClock.uptimeMillis();
        doubleTap(photo, t);
        assertEquals(2 * fit, scale(photo), 0.001);
        doubleTap(photo, t + 1000);
        assertEquals(fit, scale(photo), 0.001);

        t += 2000;
        // Pointer index 1 shifted into the action marks the second finger going down.
        int second = MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
        // The fingers start 200 px apart (60 and 260), then move to 300 and 400 apart. The
        // expected fit × 4/3 equals 400 / 300, the change across the last move alone.
        touch(photo, t, t, MotionEvent.ACTION_DOWN, 60, 200);
        touch(photo, t, t + 10, second, 60, 200, 260, 200);
        touch(photo, t, t + 20, MotionEvent.ACTION_MOVE, 10, 200, 310, 200);
        touch(photo, t, t + 30, MotionEvent.ACTION_MOVE, -40, 200, 360, 200);
        assertEquals(fit * 4 / 3, scale(photo), 0.001);
        assertFalse(viewer.isFinishing());
    }

    @Test
    public void feedReloadedByAutorefreshPagesOnAndAFailedOrOfflineRefreshEnds() {
        // Adds posts 29 to 50, 22 more, so page two fills the list to 40 rows.
        for (int id = 29; id <= 50; id++) {
            addPost(id, "动态" + id);
        }
        ActivityController<HomeActivity> home = home();
        View feed = feed(home.get());
        RecyclerView list = feed.findViewById(R.id.recycler);
        View scroll = (View) list.getParent().getParent();
        ViewGroup layout = feed.findViewById(R.id.swip_refresh);
        scroll.scrollTo(0, list.getHeight());
        pull(layout, false);
        idleUntil(() -> list.getAdapter().getItemCount() == 40);
        // An "autorefresh" broadcast followed by pause and resume reloads the feed back to one
        // page of 20. Paging then restarts, so the next upward pull gives 40 again.
        home.get().sendBroadcast(new Intent("autorefresh"));
        TestSupport.awaitRequests();
        home.pause().resume();
        idleUntil(() -> list.getAdapter().getItemCount() == 20);
        scroll.scrollTo(0, list.getHeight());
        pull(layout, false);
        TestSupport.awaitRequests();
        assertEquals(40, list.getAdapter().getItemCount());

        scroll.scrollTo(0, 0);
        // With the server stopped, a refresh must still end with the content's translationY back
        // at 0. Offline, the refresh toasts 请检查网络连接~~~ and also leaves no offset.
        api.stop();
        pull(layout, true);
        TestSupport.awaitRequests();
        assertEquals(0, layout.getChildAt(1).getTranslationY(), 0);
        TestSupport.offline();
        pull(layout, true);
        assertEquals("请检查网络连接~~~", ShadowToast.getTextOfLatestToast());
        assertEquals(0, layout.getChildAt(1).getTranslationY(), 0);
    }

    @Test
    public void songPickerReloadsItsListsWhenItComesBackAndTheLikedListFromItsFirstPage() {
        signIn("13800000002", "123456");
        synchronized (api) {
            // User 2's queue gets songs 1 to 3, and every known song is collected. The two picker
            // fragments are told apart by their listType argument, 0 or 1.
            api.queue(2).addAll(Arrays.asList(1, 2, 3));
            api.collected(2).addAll(api.songs.keySet());
        }
        ActivityController<AddMusicActivity> picker = Robolectric.buildActivity(AddMusicActivity.class).setup();
        ListView[] lists = new ListView[2];
        for (Fragment f : picker.get().getSupportFragmentManager().getFragments()) {
            lists[f.getArguments().getInt("listType")] = f.getView().findViewById(R.id.lv_playlist);
        }
        idleUntil(() -> lists[0].getAdapter().getCount() == 3 && lists[1].getAdapter().getCount() == 33);
        // Pausing and resuming reloads both lists without changing their counts, 3 and 33.
        picker.pause().resume();
        TestSupport.awaitRequests();
        assertEquals(3, lists[0].getAdapter().getCount());
        assertEquals(33, lists[1].getAdapter().getCount());

        // On the collected tab, selecting the last row (32) and pulling up loads more, to 44.
        // Going back to the current-list tab reloads the collected list from its first page, 33.
        picker.get().findViewById(R.id.tv_shoucang).performClick();
        lists[1].setSelection(32);
        TestSupport.idleFor(100);
        pull((View) lists[1].getParent(), false);
        idleUntil(() -> lists[1].getAdapter().getCount() == 44);
        picker.get().findViewById(R.id.tv_dangqian).performClick();
        TestSupport.awaitRequests();
        assertEquals(33, lists[1].getAdapter().getCount());
    }
}
