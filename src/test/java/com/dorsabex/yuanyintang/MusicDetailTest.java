/*
 * Robolectric tests cover song cards in the "more" list, the song detail screen (intro, follow,
 * collect, play and comments), and search with its history, all against the in-process ApiServer
 * in TestSupport.api. Screens are started through TestSupport.start, and asynchronous answers are
 * awaited with idleUntil. Playback is checked on the MediaPlayer of the RadioPlayService that
 * startPlayer starts, so tests that play start it first. Server data is changed inside
 * synchronized(api). The pull helper drives the refresh layout to reload or load the next page.
 */
package com.dorsabex.yuanyintang;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dorsabex.yuanyintang.activity.MoreMusicActivity;
import com.dorsabex.yuanyintang.activity.MusicDetialActivity;
import com.dorsabex.yuanyintang.activity.SearchListActivity;
import com.dorsabex.yuanyintang.activity.SearchMyRadioActivity;
import com.dorsabex.yuanyintang.activity.SelfDetialActivity;
import com.dorsabex.yuanyintang.activity.SignActivity;
import com.dorsabex.yuanyintang.service.RadioPlayService;
import com.dorsabex.yuanyintang.view.EditDialogForComment;
import com.zhy.http.okhttp.OkHttpUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;


import java.util.Collections;

import server.ApiServer;

import static com.dorsabex.yuanyintang.TestSupport.api;
import static com.dorsabex.yuanyintang.TestSupport.idleUntil;
import static com.dorsabex.yuanyintang.TestSupport.signIn;
import static com.dorsabex.yuanyintang.TestSupport.start;
import static com.dorsabex.yuanyintang.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Song cards, the song detail (intro, follow, collect, play, comments), the "more" list and search. */
@RunWith(RobolectricTestRunner.class)
public class MusicDetailTest {

    @Rule
    public final TestRule fresh = TestSupport.freshApp();

    /** Whether the service's MediaPlayer (the host's) is playing this link. */
    private static boolean playing(String link) {
        MediaPlayer player = TestSupport.player();
        // Matches only when the player is playing and its shadow's data source equals the
        // DataSource built from the same link string.
        return player != null && player.isPlaying() && DataSource.toDataSource(link).equals(shadowOf(player).getDataSource());
    }

    /** The player service, as the app starts it (startService) and the host then runs it. */
    private static void startPlayer() {
        // Runs one start command with flags 0 and start id 1, as the system would after
        // startService.
        TestSupport.playerService(new Intent(RuntimeEnvironment.getApplication(), RadioPlayService.class)).startCommand(0, 1);
    }

    /** The screen the last tap started. */
    private static String opened(Activity screen) {
        // Pops the oldest start not yet read; when no screen was started, the null intent throws
        // instead of returning.
        return shadowOf(screen).getNextStartedActivity().getComponent().getClassName();
    }

    private static int icon(View view) {
        Drawable drawable = ((ImageView) view).getDrawable();
        // The shadow reports the resource id the drawable was created from, so results compare
        // directly to R.mipmap ids; an empty view gives 0, which matches none of them.
        return drawable == null ? 0 : shadowOf(drawable).getCreatedFromResId();
    }

    /** A finger pulling the content by dy pixels (positive: down), the content first scrolled to that end. */
    private static void pull(Activity screen, int dy) {
        ViewGroup layout = screen.findViewById(R.id.swip_refresh);
        ScrollView content = (ScrollView) layout.getChildAt(1);
        // The content is first scrolled to the end it is pulled from: the top for a pull down
        // (reload), the bottom for a pull up (next page).
        content.scrollTo(0, dy > 0 ? 0 : content.getChildAt(0).getHeight());
        long t = SystemClock.uptimeMillis();
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 400, 0));
        for (int i = 1; i <= 10; i++) {
            // Ten moves of dy/10 each; for example, dy = -400 moves y from 400 through 360, 320 …
            // down to 0.
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, 400 + dy * i / 10f, 0));
        }
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 400 + dy, 0));
    }

    private static MusicDetialActivity detail(int id) {
        // The detail is ready once the author's nickname is filled in, which comes from the intro
        // answer.
        MusicDetialActivity detail = start(MusicDetialActivity.class, new Intent().putExtra("id", id));
        idleUntil(() -> text(detail, R.id.tv_nick).length() > 0);
        return detail;
    }

    private static MusicDetialActivity comments(int id) {
        // The toComment extra opens the detail on its comment page, which is ready once the list
        // has rows.
        MusicDetialActivity detail = start(MusicDetialActivity.class, new Intent().putExtra("id", id).putExtra("toComment", "yyt"));
        idleUntil(() -> ((ListView) detail.findViewById(R.id.lv_pinglun)).getCount() > 0);
        return detail;
    }

    private static View row(Activity screen, int listId, int position) {
        ViewGroup list = screen.findViewById(listId);
        // getChildAt indexes laid-out children, so the wait covers rows that have not been laid
        // out yet.
        idleUntil(() -> list.getChildCount() > position);
        return list.getChildAt(position);
    }

    private static MoreMusicActivity more(Intent intent) {
        MoreMusicActivity more = start(MoreMusicActivity.class, intent);
        // The "more" screen is ready once its four category chips are built.
        idleUntil(() -> ((ViewGroup) more.findViewById(R.id.ll_add_music_attr)).getChildCount() == 4);
        return more;
    }

    private static int rows(Activity screen) {
        Adapter adapter = ((AdapterView<?>) screen.findViewById(R.id.grid_myfabu)).getAdapter();
        // A list whose adapter is not set yet counts as empty.
        return adapter == null ? 0 : adapter.getCount();
    }

    private static String firstTitle(Activity screen) {
        return text(row(screen, R.id.grid_myfabu, 0), R.id.tv_songname);
    }

    @Test
    public void songCardOpensItsDetailAndItsPlayButtonQueuesAndPlaysTheSong() {
        // The player service must be running before a play tap so that playing() finds its
        // MediaPlayer.
        startPlayer();
        signIn("13800000002", "123456");
        MoreMusicActivity more = more(new Intent().putExtra("typeTitle", "热门推荐").putExtra("order", "counts-desc"));
        // The first page of the hot list holds 18 songs, and the first card is song 13.
        idleUntil(() -> rows(more) == 18);
        View card = row(more, R.id.grid_myfabu, 0);
        assertEquals("江南", text(card, R.id.tv_songname));
        card.findViewById(R.id.ll_to_detial).performClick();
        Intent detail = shadowOf(more).getNextStartedActivity();
        assertEquals(MusicDetialActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(13, detail.getIntExtra("id", 0));
        // The detail intent carries the song id and its picture link built as baseUrl + "/media/"
        // + imgpic, passed as bck.
        assertEquals(api.baseUrl() + "/media/" + api.songs.get(13).imgpic, detail.getStringExtra("bck"));

        card.findViewById(R.id.img_play).performClick();
        // Right after the play tap, the card shows 892 plays.
        assertEquals("892", text(card, R.id.tv_renqi));
        // Playing starts song 13's media, and the song is also added to user 2's queue on the
        // server.
        idleUntil(() -> playing(api.baseUrl() + "/media/" + api.songs.get(13).video) && api.queue(2).contains(13));
        assertEquals("江南", text(more, R.id.tv_botom_songname));

        TestSupport.offline();
        row(more, R.id.grid_myfabu, 1).findViewById(R.id.img_play).performClick();
        assertEquals("没有网络连接", ShadowToast.getTextOfLatestToast());
        // Offline, the second card's play tap only shows the no-network toast, and the queue keeps
        // its single song.
        assertEquals(1, RadioPlayService.list.size());
    }

    @Test
    public void introShowsTheSongTheAuthorTheIntroAndGuessesAndTheAvatarOpensTheAuthor() {
        synchronized (api) {
            // Five HTML paragraphs are shown as five lines; the intro then collapses to three
            // lines with an expand label.
            api.songs.get(1).intro = "<p>第一段</p>\n<p>第二段</p>\n<p>第三段</p>\n<p>第四段</p>\n<p>第五段</p>";
        }
        MusicDetialActivity detail = detail(1);
        assertEquals("夏夜晚风", text(detail, R.id.tv_song_name));
        assertEquals("林深", text(detail, R.id.tv_singer));
        // The listen count and the fan count come from song 1 and its author.
        assertEquals("147", text(detail, R.id.num_listen));
        assertEquals("林深", text(detail, R.id.tv_nick));
        assertEquals("写歌的人，唱给路过的你。", text(detail, R.id.tv_sign));
        assertEquals("3 粉丝", text(detail, R.id.tv_fans_num));
        assertEquals("+关注", text(detail, R.id.tv_guanzhu));
        assertEquals(R.mipmap.boy, icon(detail.findViewById(R.id.img_sex)));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.vrz).getVisibility());
        ViewGroup intro = detail.findViewById(R.id.tv_jianjie);
        TextView introText = (TextView) intro.getChildAt(0);
        assertEquals("第一段\n第二段\n第三段\n第四段\n第五段", introText.getText().toString());
        idleUntil(() -> introText.getMaxLines() == 3);
        assertEquals("展开", ((TextView) intro.getChildAt(1)).getText().toString());
        // Six other songs appear as guesses.
        assertEquals(6, ((AdapterView<?>) detail.findViewById(R.id.grid_music_detial)).getAdapter().getCount());
        // The wait lasts until the background picture is loaded.
        idleUntil(() -> ((ImageView) detail.findViewById(R.id.img_bck)).getDrawable() != null);

        detail.findViewById(R.id.rl_icon).performClick();
        Intent author = shadowOf(detail).getNextStartedActivity();
        assertEquals(SelfDetialActivity.class.getName(), author.getComponent().getClassName());
        // The avatar opens the author's page with uid 1.
        assertEquals(1, author.getIntExtra("uid", 0));
    }

    @Test
    public void introOfAnUnknownSongStaysEmptyAndOfASongWithNoGuessesShowsTheSong() {
        MusicDetialActivity unknown = start(MusicDetialActivity.class, new Intent().putExtra("id", 999));
        // For unknown song 999, the screen stays empty once the requests finish.
        TestSupport.awaitRequests();
        assertEquals("", text(unknown, R.id.tv_nick));
        synchronized (api) {
            // Only song 1 is kept, so no other song remains to guess and the guess list is empty
            // while the intro still fills in.
            api.songs.keySet().retainAll(Collections.singleton(1));
        }
        MusicDetialActivity only = detail(1);
        assertEquals("林深", text(only, R.id.tv_nick));
        assertEquals("夏夜晚风", text(only, R.id.tv_song_name));
        assertEquals(0, ((AdapterView<?>) only.findViewById(R.id.grid_music_detial)).getAdapter().getCount());
    }

    @Test
    public void leavingTheDetailBeforeItsAnswersArriveCrashesNothingAndTheFollowIsKept() {
        signIn("13800000004", "123456");
        synchronized (api) {
            // The comment-mode detail is created and destroyed inside the api lock, so server code
            // that takes the same lock can only answer after the screen is gone.
            Robolectric.buildActivity(MusicDetialActivity.class, new Intent().putExtra("id", 2).putExtra("toComment", "yyt"))
                    .setup().pause().stop().destroy();
        }
        TestSupport.awaitRequests();
        ActivityController<MusicDetialActivity> detail = Robolectric.buildActivity(MusicDetialActivity.class, new Intent().putExtra("id", 2)).setup();
        idleUntil(() -> text(detail.get(), R.id.tv_nick).length() > 0);
        synchronized (api) {
            // The follow tap and the destroy happen inside the lock, so the follow answer arrives
            // after the screen is gone; the server still records user 4 following user 3.
            detail.get().findViewById(R.id.tv_guanzhu).performClick();
            detail.pause().stop().destroy();
        }
        idleUntil(() -> api.following(4).contains(3));
        TestSupport.awaitRequests();
    }

    @Test
    public void followFromTheIntroNeedsSignInThenTogglesWithTheFanCount() {
        MusicDetialActivity signedOut = detail(2);
        // Signed out, the follow label opens the sign-in screen.
        signedOut.findViewById(R.id.tv_guanzhu).performClick();
        assertEquals(SignActivity.class.getName(), opened(signedOut));

        signIn("13800000004", "123456");
        MusicDetialActivity detail = detail(2);
        assertEquals("+关注", text(detail, R.id.tv_guanzhu));
        assertEquals("1 粉丝", text(detail, R.id.tv_fans_num));
        // Each follow tap flips the label and moves the fan count by one (1 → 2 → 1) along with
        // user 4's server-side follow of user 3.
        detail.findViewById(R.id.tv_guanzhu).performClick();
        idleUntil(() -> text(detail, R.id.tv_guanzhu).equals("已关注"));
        assertEquals("2 粉丝", text(detail, R.id.tv_fans_num));
        assertTrue(api.following(4).contains(3));
        detail.findViewById(R.id.tv_guanzhu).performClick();
        idleUntil(() -> text(detail, R.id.tv_guanzhu).equals("+关注"));
        assertEquals("1 粉丝", text(detail, R.id.tv_fans_num));
        assertFalse(api.following(4).contains(3));
    }

    @Test
    public void introFollowButtonFollowsTheRelationHiddenOnOwnSongsFollowedWhenMutual() {
        signIn("13800000001", "123456");
        MusicDetialActivity own = detail(1);
        // On the user's own song, the follow label is invisible.
        assertEquals(View.INVISIBLE, own.findViewById(R.id.tv_guanzhu).getVisibility());
        MusicDetialActivity mutual = detail(4);
        // Song 4's author is already followed and is shown as followed, with the girl icon and no
        // verified mark.
        assertEquals("已关注", text(mutual, R.id.tv_guanzhu));
        assertEquals(R.mipmap.girl, icon(mutual.findViewById(R.id.img_sex)));
        assertEquals(View.INVISIBLE, mutual.findViewById(R.id.vrz).getVisibility());
    }

    @Test
    public void followWithASessionTheServerNoLongerKnowsAsksToSignInAndChangesNothing() {
        signIn("13800000004", "123456");
        MusicDetialActivity detail = detail(2);
        synchronized (api) {
            // Clearing the server's tokens turns the stored session into one the server no longer
            // accepts.
            api.tokens.clear();
        }
        detail.findViewById(R.id.tv_guanzhu).performClick();
        // The follow tap is refused with the please-sign-in toast and opens the sign-in screen,
        // while the label and count stay unchanged.
        idleUntil(() -> "请先登录".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(SignActivity.class.getName(), opened(detail));
        assertEquals("+关注", text(detail, R.id.tv_guanzhu));
        assertEquals("1 粉丝", text(detail, R.id.tv_fans_num));
    }

    @Test
    public void collectNeedsSignInThenTogglesTheHeartTheServerAndThePlayingCopy() {
        MusicDetialActivity signedOut = detail(2);
        // Signed out, the heart opens the sign-in screen.
        signedOut.findViewById(R.id.shoucang).performClick();
        assertEquals(SignActivity.class.getName(), opened(signedOut));

        startPlayer();
        signIn("13800000002", "123456");
        MusicDetialActivity detail = detail(2);
        View heart = detail.findViewById(R.id.shoucang);
        assertEquals(R.mipmap.shoucang_play, icon(heart));
        // With nothing playing, the heart only toggles itself and the server's record.
        heart.performClick(); // nothing plays yet
        idleUntil(() -> icon(heart) == R.mipmap.yishoucang_dj);
        heart.performClick();
        idleUntil(() -> icon(heart) == R.mipmap.shoucang_play);
        detail.findViewById(R.id.play).performClick();
        idleUntil(() -> playing(RadioPlayService.list.get(0).getVideo_link()));
        // With song 2 playing, collecting also updates the bottom bar's heart, the queue entry and
        // MainApplication.bean to 1.
        heart.performClick();
        idleUntil(() -> icon(detail.findViewById(R.id.img_shoucang)) == R.mipmap.yishoucang_dj);
        assertEquals(R.mipmap.yishoucang_dj, icon(heart));
        assertTrue(api.collected(2).contains(2));
        assertEquals(1, RadioPlayService.list.get(0).getCollection());
        assertEquals(1, MainApplication.bean.getCollection());
        // Uncollecting clears the server's record and sets the queue entry back to 0.
        heart.performClick();
        idleUntil(() -> icon(heart) == R.mipmap.shoucang_play);
        assertFalse(api.collected(2).contains(2));
        assertEquals(0, RadioPlayService.list.get(0).getCollection());
    }

    @Test
    public void playFromTheDetailPlaysTheSongAndKeepsItsDownloadFlag() {
        startPlayer();
        MusicDetialActivity detail = detail(1);
        detail.findViewById(R.id.play).performClick();
        idleUntil(() -> playing(api.baseUrl() + "/media/" + api.songs.get(1).video));
        assertEquals("夏夜晚风", text(detail, R.id.tv_botom_songname));
        // Song 1's download flag 1 is kept both in the queued entry and in MainApplication.bean.
        assertEquals(1, RadioPlayService.list.get(RadioPlayService.currentposition).getIsdown());
        assertEquals(1, MainApplication.bean.getIsdown());
    }

    @Test
    public void commentTabShowsTheTotalAndPagesOfTwentyPullUpLoadsMorePullDownReloads() {
        MusicDetialActivity detail = comments(1);
        // The toComment extra put the detail pager on page 1, the comment page.
        assertEquals(1, ((ViewPager) detail.findViewById(R.id.viewpager_music_detial)).getCurrentItem());
        ListView list = detail.findViewById(R.id.lv_pinglun);
        // Song 1 has 30 comments; the first page shows 20, newest first, so row 0 is the 30th
        // comment.
        assertEquals("30", text(detail, R.id.comment_num));
        assertEquals(20, list.getCount());
        assertEquals("第30条评论：很好听！", text(row(detail, R.id.lv_pinglun, 0), R.id.tv_content));
        // Pulling up loads the remaining 10, and pulling down reloads only the first page of 20.
        pull(detail, -400);
        idleUntil(() -> list.getCount() == 30);
        pull(detail, 400);
        idleUntil(() -> list.getCount() == 20);
    }

    @Test
    public void writtenCommentIsPostedAndShowsFirstAfterTheReloadButNeedsSignIn() {
        signIn("13800000003", "123456");
        MusicDetialActivity detail = comments(2);
        detail.findViewById(R.id.et_pinglun).performClick();
        // The comment box is a dialog fragment added under the empty tag.
        EditDialogForComment dialog = (EditDialogForComment) detail.getSupportFragmentManager().findFragmentByTag("");
        assertTrue(dialog.getDialog().isShowing());
        // Text with spaces around it is posted trimmed; the reload then shows it first, and the
        // total becomes 2.
        dialog.et_pinglun.setText("  副歌太美了  ");
        dialog.btn_comment.performClick();
        idleUntil(() -> "发表成功".equals(ShadowToast.getTextOfLatestToast()));
        ListView list = detail.findViewById(R.id.lv_pinglun);
        idleUntil(() -> list.getCount() == 2);
        assertEquals("副歌太美了", text(row(detail, R.id.lv_pinglun, 0), R.id.tv_content));
        assertEquals("2", text(detail, R.id.comment_num));
        ApiServer.Comment added = api.comments.get(api.comments.size() - 1);
        // The stored comment has type 1, item id 2 (the song) and uid 3 (the signed-in user).
        assertEquals(1, added.type);
        assertEquals(2, added.itemId);
        assertEquals(3, added.uid);

        detail.findViewById(R.id.et_pinglun).performClick();
        dialog.et_pinglun.setText("   ");
        dialog.btn_comment.performClick();
        // A blank comment is not posted: once no OkHttp call is running, the list still has two
        // rows and the box stays open.
        idleUntil(() -> OkHttpUtils.getClient().dispatcher().runningCallsCount() == 0);
        assertEquals(2, list.getCount());
        assertTrue(dialog.getDialog().isShowing());

        // Clearing the stored user info signs the user out locally, so the send button opens the
        // sign-in screen.
        MainApplication.sp_userInfo.edit().clear().commit();
        dialog.btn_comment.performClick();
        assertEquals(SignActivity.class.getName(), opened(detail));
    }

    @Test
    public void likeTogglesTheHeartAndCountAndTheServersLike() {
        signIn("13800000002", "123456");
        MusicDetialActivity detail = comments(1);
        View row = row(detail, R.id.lv_pinglun, 0);
        View heart = row.findViewById(R.id.img_dianzan);
        TextView count = row.findViewById(R.id.tv_dianzan_num);
        assertEquals("0", count.getText().toString());
        // Each tap flips the heart and the count and adds or removes user 2 in the server's like
        // set for comment index 29, shown in row 0.
        heart.performClick();
        idleUntil(() -> count.getText().toString().equals("1"));
        assertEquals(R.mipmap.dianzan_shixin, icon(heart));
        assertTrue(api.comments.get(29).agreedBy.contains(2));
        heart.performClick();
        idleUntil(() -> count.getText().toString().equals("0"));
        assertEquals(R.mipmap.dianzankongxin, icon(heart));
        assertFalse(api.comments.get(29).agreedBy.contains(2));
        // liked by someone else only: their like counts, the heart stays empty for this user
        synchronized (api) {
            api.comments.get(28).agreedBy.add(3);
        }
        // A new comment screen reads comment index 28, shown in row 1, with one like from user 3.
        View other = row(comments(1), R.id.lv_pinglun, 1);
        assertEquals("1", text(other, R.id.tv_dianzan_num));
        assertEquals(R.mipmap.dianzankongxin, icon(other.findViewById(R.id.img_dianzan)));
    }

    @Test
    public void anOpenCommentBoxClosesWhenTheScreenIsRecreatedAndATapOpensItAgain() {
        signIn("13800000003", "123456");
        ActivityController<MusicDetialActivity> screen = Robolectric.buildActivity(MusicDetialActivity.class,
                new Intent().putExtra("id", 2).putExtra("toComment", "yyt")).setup();
        screen.get().findViewById(R.id.et_pinglun).performClick();
        // Recreating the screen drops the open comment fragment, and the next tap shows a new one.
        screen.recreate();
        MusicDetialActivity detail = screen.get();
        assertNull(detail.getSupportFragmentManager().findFragmentByTag(""));
        detail.findViewById(R.id.et_pinglun).performClick();
        assertTrue(((EditDialogForComment) detail.getSupportFragmentManager().findFragmentByTag("")).getDialog().isShowing());
    }

    @Test
    public void moreListFiltersByChipSortsBothWaysPagesAndShowsNothingWhenEmpty() {
        // Category 2 checks chip 1, so chip n stands for category n + 1; the folk list has 11
        // songs.
        MoreMusicActivity more = more(new Intent().putExtra("tohome", "yyt").putExtra("category", 2).putExtra("typeTitle", "民谣"));
        assertEquals("民谣", text(more, R.id.tv_type));
        ViewGroup chips = more.findViewById(R.id.ll_add_music_attr);
        assertTrue(((CheckedTextView) chips.getChildAt(1)).isChecked());
        idleUntil(() -> rows(more) == 11);
        assertEquals("尾声", firstTitle(more));

        // Chip 2 switches category, and each hot tap flips the sort direction, so the first title
        // changes between taps; time sort gives yet another first title.
        chips.getChildAt(2).performClick();
        idleUntil(() -> rows(more) == 11 && firstTitle(more).equals("初雪"));
        more.findViewById(R.id.id_hot).performClick();
        idleUntil(() -> rows(more) == 11 && firstTitle(more).equals("星河"));
        more.findViewById(R.id.id_hot).performClick();
        idleUntil(() -> rows(more) == 11 && firstTitle(more).equals("追光者"));
        more.findViewById(R.id.id_time).performClick();
        idleUntil(() -> rows(more) == 11 && firstTitle(more).equals("城市霓虹"));

        MoreMusicActivity all = more(new Intent().putExtra("typeTitle", "新歌上榜").putExtra("order", "create_time-desc"));
        // All new songs give 18 rows on the first page, and pulling up adds a second page of 18.
        idleUntil(() -> rows(all) == 18);
        pull(all, -400);
        idleUntil(() -> rows(all) == 36);

        // Category 5 has no songs, so its list shows the empty view and no rows.
        ApiServer.Category empty = new ApiServer.Category();
        empty.id = 5;
        empty.title = "古风";
        synchronized (api) {
            api.categories.add(empty);
        }
        MoreMusicActivity none = start(MoreMusicActivity.class, new Intent().putExtra("category", 5).putExtra("typeTitle", "古风"));
        idleUntil(() -> none.findViewById(R.id.ll_nothing).getVisibility() == View.VISIBLE);
        assertEquals(0, rows(none));
    }

    @Test
    public void searchFindsHighlightedSongsKeepsTheQueryInHistoryFiltersSortsAndPages() {
        synchronized (api) {
            // Adds 14 songs, ids 101 to 114, in category 1 by user 1, all with the query character
            // in their title.
            for (int i = 1; i <= 14; i++) {
                ApiServer.Song song = new ApiServer.Song();
                song.id = 100 + i;
                song.uid = song.category = 1;
                song.title = "光影" + i;
                api.songs.put(song.id, song);
            }
        }
        SearchMyRadioActivity entry = start(SearchMyRadioActivity.class, new Intent());
        EditText query = entry.findViewById(R.id.et_search);
        // A blank query neither starts the results screen nor finishes the entry screen.
        query.setText("   ");
        entry.findViewById(R.id.ll_search).performClick();
        assertNull(shadowOf(entry).getNextStartedActivity());
        assertFalse(entry.isFinishing());
        query.setText("光");
        entry.findViewById(R.id.ll_search).performClick();
        // A real query goes to the results screen as the title extra, and the entry screen
        // finishes.
        Intent results = shadowOf(entry).getNextStartedActivity();
        assertEquals("光", results.getStringExtra("title"));
        assertTrue(entry.isFinishing());

        SearchListActivity search = start(SearchListActivity.class, results);
        // Matching titles fill 18 rows on the first page.
        idleUntil(() -> rows(search) == 18);
        Spanned title = (Spanned) ((TextView) row(search, R.id.grid_myfabu, 0).findViewById(R.id.tv_songname)).getText();
        ForegroundColorSpan[] marks = title.getSpans(0, title.length(), ForegroundColorSpan.class);
        // The query character is colored 0xfff65f6c where it starts in the title, index 1 in
        // "追光者".
        assertEquals(0xfff65f6c, marks[0].getForegroundColor());
        assertEquals("追光者".indexOf("光"), title.getSpanStart(marks[0]));
        // Each search answer reloads the chips; a chip is tapped once they are rebuilt after the last search.
        ViewGroup chips = search.findViewById(R.id.ll_add_music_attr);
        View before = chips.getChildAt(0);
        pull(search, -400);
        // Pulling up loads one more match, 19 in all, and a new chip 0 shows the rebuild has
        // finished.
        idleUntil(() -> rows(search) == 19 && chips.getChildCount() == 4 && chips.getChildAt(0) != before);
        // Chip 2 narrows the results to two songs, and time sort changes which comes first.
        chips.getChildAt(2).performClick();
        idleUntil(() -> rows(search) == 2);
        search.findViewById(R.id.id_time).performClick();
        idleUntil(() -> rows(search) == 2 && firstTitle(search).equals("月光"));
        // A chip tapped while a new search is on its way still finds its category.
        search.findViewById(R.id.ll_search).performClick();
        // The chip is tapped while the new search is still pending; awaitRequests lets both
        // finish.
        chips.getChildAt(1).performClick();
        TestSupport.awaitRequests();
        TestSupport.offline();
        // Offline, searching only shows the no-network toast, and a pull down leaves the loading
        // dialog closed.
        search.findViewById(R.id.ll_search).performClick();
        assertEquals("没有网络连接", ShadowToast.getTextOfLatestToast());
        pull(search, 400);
        assertFalse(search.baseCusTomDialog.isShowing());

        // Back goes to the search entry screen and finishes the results screen.
        search.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(SearchMyRadioActivity.class.getName(), opened(search));
        assertTrue(search.isFinishing());
        SearchMyRadioActivity again = start(SearchMyRadioActivity.class, new Intent());
        // The new entry screen lists the last query first in its history.
        assertEquals("光", ((ListView) again.findViewById(R.id.lv_history)).getAdapter().getItem(0));
    }
}
