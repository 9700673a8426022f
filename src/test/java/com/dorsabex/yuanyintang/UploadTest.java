/*
 * Drives the song upload form and a circle post's song picker against the local ApiServer.
 * Robolectric only records activities started for a result. Each chooser is therefore given a
 * made-up result, or built from its recorded intent with its result handed back through
 * receiveResult. openForm reaches the form from home as the signed-in musician, fillForm supplies
 * the audio, cropped cover and texts, and chooseTags runs the tag chooser. The tests then check
 * the server's songs and media, and the screens that list them.
 */
package com.dorsabex.yuanyintang;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.dorsabex.yuanyintang.activity.AddMusicActivity;
import com.dorsabex.yuanyintang.activity.ChooseMusicTagActivity;
import com.dorsabex.yuanyintang.activity.ChooseMusicTypeTagActivity;
import com.dorsabex.yuanyintang.activity.CropImgActivity;
import com.dorsabex.yuanyintang.activity.HomeActivity;
import com.dorsabex.yuanyintang.activity.MoreMusicActivity;
import com.dorsabex.yuanyintang.activity.MyPublishActivity;
import com.dorsabex.yuanyintang.activity.PublishActivity;
import com.dorsabex.yuanyintang.activity.SignActivity;
import com.dorsabex.yuanyintang.activity.Up_LoadMusicActivity2;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import server.ApiServer;

import static com.dorsabex.yuanyintang.TestSupport.api;
import static com.dorsabex.yuanyintang.TestSupport.idleUntil;
import static com.dorsabex.yuanyintang.TestSupport.start;
import static com.dorsabex.yuanyintang.TestSupport.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Uploading a song (form, category and tag choosers, crop) and picking a song for a circle post. */
@RunWith(RobolectricTestRunner.class)
public class UploadTest {

    /**
     * Each test starts from the seeded server with 44 songs and reset app statics, and settles
     * afterwards.
     */
    @Rule
    public final TestRule fresh = TestSupport.freshApp();

    /** Signs the verified musician in and opens the upload form from home's upload button. */
    private static ActivityController<Up_LoadMusicActivity2> openForm() {
        TestSupport.signIn("13800000001", "123456");
        // Waits beyond the login flag, until the stored profile JSON holds the user's nickname.
        idleUntil(() -> MainApplication.sp_userInfo.getString("userInfoJson", "").contains("林深"));
        HomeActivity home = start(HomeActivity.class, new Intent());
        // The upload button sits in the view of the first page held by home's adapter.
        home.adapter.getItem(0).getView().findViewById(R.id.upload_music).performClick();
        Intent form = next(home, Up_LoadMusicActivity2.class);
        return Robolectric.buildActivity(Up_LoadMusicActivity2.class, form).setup();
    }

    /**
     * Consumes the next started activity, checks it is the expected screen and returns its intent
     * so that screen can be built.
     */
    private static Intent next(Activity activity, Class<?> screen) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** A short silent WAV and a 40x30 PNG, as files on the device's storage. */
    private static File deviceFile(String name, boolean image) throws IOException {
        File file = new File(Environment.getExternalStorageDirectory(), name);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            if (image) {
                // The image is wider than tall, so the 1:1 crop later has a side to cut.
                Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            } else {
                // A 44-byte header plus 800 data bytes fills the 844-byte buffer, and the RIFF
                // size is 844 − 8 = 836. The format is 1, PCM, mono, with 8000 samples a second at
                // 8 bits, so 8000 bytes a second. The 800 data bytes therefore last 0.1 s, and
                // allocate leaves them at zero.
                ByteBuffer wav = ByteBuffer.allocate(844).order(ByteOrder.LITTLE_ENDIAN);
                wav.put("RIFF".getBytes()).putInt(836).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1)
                        .putShort((short) 1).putInt(8000).putInt(8000).putShort((short) 1).putShort((short) 8)
                        .put("data".getBytes()).putInt(800);
                out.write(wav.array());
            }
        }
        return file;
    }

    /** Fills the form: audio from the file picker, a cover cropped 1:1, the texts, category 民谣. */
    private static File[] fillForm(Up_LoadMusicActivity2 form) throws IOException {
        File audio = deviceFile("Music/晚风.wav", false);
        form.findViewById(R.id.choose_music_file).performClick();
        IntentForResult chooser = shadowOf(form).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
        // The audio picker goes through a chooser with request code 121. Its result carries the
        // file's URI, after which the button shows the file name.
        assertEquals(121, chooser.requestCode);
        shadowOf(form).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(audio)));
        assertEquals("选择歌曲   晚风.wav", text(form, R.id.choose_music_file));

        File image = deviceFile("Pictures/cover.png", true);
        form.findViewById(R.id.add_img).performClick();
        IntentForResult gallery = shadowOf(form).getNextStartedActivityForResult();
        shadowOf(form).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
        // A picked image makes the form start the crop screen for a result. That screen is built
        // from the intent, and its own result is handed back to the form.
        IntentForResult crop = shadowOf(form).getNextStartedActivityForResult();
        Activity cropScreen = start(CropImgActivity.class, crop.intent);
        cropScreen.findViewById(R.id.sure).performClick();
        assertTrue(cropScreen.isFinishing());
        shadowOf(form).receiveResult(crop.intent, shadowOf(cropScreen).getResultCode(), shadowOf(cropScreen).getResultIntent());
        assertEquals(View.VISIBLE, form.findViewById(R.id.delete_img).getVisibility());
        // The crop lands in the form's cache as cropImage.jpeg; a 1:1 crop of 40x30 keeps the
        // shorter side, giving 30x30.
        Bitmap cover = BitmapFactory.decodeFile(new File(form.getCacheDir(), "cropImage.jpeg").getPath());
        assertEquals(30, cover.getWidth());
        assertEquals(30, cover.getHeight());

        ((EditText) form.findViewById(R.id.et_music_name)).setText("晚风");
        ((EditText) form.findViewById(R.id.et_music_intro)).setText("夏天傍晚写的歌");
        ((EditText) form.findViewById(R.id.et_lyric)).setText("晚风吹过山岗");
        // tv_writed counts the intro's characters: 夏天傍晚写的歌 has 7.
        assertEquals("7", text(form, R.id.tv_writed));
        // The audio file and the cropped cover are returned so they can be compared with the bytes
        // the server received.
        return new File[]{audio, new File(form.getCacheDir(), "cropImage.jpeg")};
    }

    /** Picks tags in the tag chooser ({group section, index}: section 1 is 主题, 9 is 风格) and comes back. */
    private static void chooseTags(ActivityController<Up_LoadMusicActivity2> controller, int[][] picks) {
        // Pausing before the chooser and resuming after it mirror leaving the form and coming
        // back, so the form's lifecycle callbacks run as on a device.
        controller.pause();
        controller.get().findViewById(R.id.img_add_musictag).performClick();
        Activity tags = start(ChooseMusicTagActivity.class, next(controller.get(), ChooseMusicTagActivity.class));
        ViewGroup groups = tags.findViewById(R.id.activity_choose_music_tag);
        // Sections 1 and 9 each gain their single child, the tag container, only once the tags
        // have loaded from the server. tag[1] indexes into that container.
        idleUntil(() -> ((ViewGroup) groups.getChildAt(1)).getChildCount() == 1 && ((ViewGroup) groups.getChildAt(9)).getChildCount() == 1);
        for (int[] tag : picks) {
            ((ViewGroup) ((ViewGroup) groups.getChildAt(tag[0])).getChildAt(0)).getChildAt(tag[1]).performClick();
        }
        tags.findViewById(R.id.sure).performClick();
        controller.resume();
    }

    private static String firstSongTitle(Activity screen) {
        GridView grid = screen.findViewById(R.id.grid_myfabu);
        // The grid fills from the server, so the wait covers the request. getView then builds the
        // first cell directly so its title can be read.
        idleUntil(() -> grid.getAdapter().getCount() > 0);
        return ((TextView) grid.getAdapter().getView(0, null, grid).findViewById(R.id.tv_songname)).getText().toString();
    }

    @Test
    public void uploadSendsCoverThenAudioThenPublishesTheSongWithItsCategoryAndTags() throws Exception {
        ActivityController<Up_LoadMusicActivity2> controller = openForm();
        Up_LoadMusicActivity2 form = controller.get();
        File[] files = fillForm(form);

        form.findViewById(R.id.tv_music_type).performClick();
        IntentForResult type = shadowOf(form).getNextStartedActivityForResult();
        Activity types = start(ChooseMusicTypeTagActivity.class, type.intent);
        ViewGroup rows = types.findViewById(R.id.activity_choose_music_type_tag);
        // Category rows start at child 2. Child 1 of that row is the second category, 民谣, which
        // the server stores as category 2.
        idleUntil(() -> rows.getChildCount() > 2);
        ((ViewGroup) rows.getChildAt(2)).getChildAt(1).performClick();
        shadowOf(form).receiveResult(type.intent, shadowOf(types).getResultCode(), shadowOf(types).getResultIntent());
        assertEquals("歌曲分类  民谣", text(form, R.id.tv_music_type));

        // The picks are 主题 tags 0 and 2 and 风格 tag 1, making three chips. Tapping chip 1, the
        // second pick, removes it. That leaves 主题 tag 0 and 风格 tag 1, which reach the server as
        // tag_zt 11 and tag_fg 52.
        chooseTags(controller, new int[][]{{1, 0}, {1, 2}, {9, 1}});
        ViewGroup chips = form.findViewById(R.id.my_radiogrop);
        assertEquals("3", text(form, R.id.tv_tagnum));
        assertEquals("旅行  ", ((TextView) chips.getChildAt(1)).getText().toString());
        chips.getChildAt(1).performClick();
        assertEquals("2", text(form, R.id.tv_tagnum));
        assertEquals(2, chips.getChildCount());

        View toggle = form.findViewById(R.id.switch_button);
        long t = SystemClock.uptimeMillis();
        // The switch is toggled by a down and an up touch 50 ms apart at one point. It then reads
        // 不可下载, and the song is stored with isdown 0.
        toggle.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        toggle.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        assertEquals("不可下载", text(form, R.id.is_download));

        form.findViewById(R.id.bt_upload_music).performClick();
        // The form finishes only once the upload, which runs off the main thread, is done; it also
        // empties the shared selected tags.
        idleUntil(form::isFinishing);
        assertEquals("歌曲上传成功", ShadowToast.getTextOfLatestToast());
        assertTrue(MainApplication.selectedMusicTag.isEmpty());
        // The seed holds 44 songs, so the new one gets id 45. video and imgpic key the audio and
        // cover bytes in the server's media map.
        ApiServer.Song song = api.songs.get(45);
        assertEquals("晚风", song.title);
        assertEquals(1, song.uid);
        assertEquals(2, song.category);
        assertEquals(0, song.isdown);
        assertEquals("夏天傍晚写的歌", song.intro);
        assertEquals("晚风吹过山岗", song.lyrics);
        Map<String, String> expected = new LinkedHashMap<>();
        expected.put("tag_zt", "11");
        expected.put("tag_fg", "52");
        assertEquals(expected, song.tags);
        assertArrayEquals(Files.readAllBytes(files[0].toPath()), api.media.get(song.video).bytes);
        assertArrayEquals(Files.readAllBytes(files[1].toPath()), api.media.get(song.imgpic).bytes);
        // The new song comes first both in category 2's list and in user 1's own publish list.
        assertEquals("晚风", firstSongTitle(start(MoreMusicActivity.class, new Intent().putExtra("category", 2))));
        Intent published = new Intent().putExtra("type", "publish").putExtra("uid", 1).putExtra("title", "我的发布");
        assertEquals("晚风", firstSongTitle(start(MyPublishActivity.class, published)));
    }

    @Test
    public void missingFieldsAreRefusedInTheFormsOrderSignedOutSignsInAndBackClearsTheTags() throws Exception {
        ActivityController<Up_LoadMusicActivity2> controller = openForm();
        Up_LoadMusicActivity2 form = controller.get();
        fillForm(form);
        View upload = form.findViewById(R.id.bt_upload_music);
        // Each step removes one more field and taps upload, so each message shows the newly
        // missing field is checked before those already missing. With image and then audio gone,
        // the audio message wins, and so on. The form thus checks name, intro, lyric, audio, then
        // image.
        form.findViewById(R.id.delete_img).performClick();
        upload.performClick();
        assertEquals("你还没有选择图片", ShadowToast.getTextOfLatestToast());
        form.findViewById(R.id.dele_music).performClick();
        upload.performClick();
        assertEquals("你还没有选择歌曲文件", ShadowToast.getTextOfLatestToast());
        assertEquals("选择歌曲", text(form, R.id.choose_music_file));
        int[] fields = {R.id.et_lyric, R.id.et_music_intro, R.id.et_music_name};
        String[] errors = {"输入歌词", "输入简介", "输入歌名"};
        for (int i = 0; i < fields.length; i++) {
            EditText field = form.findViewById(fields[i]);
            if (i < 2) {
                field.setText("");
            } else {
                // The name is cleared through its delete button rather than through setText.
                form.findViewById(R.id.delete_et_img).performClick();
            }
            upload.performClick();
            assertEquals(errors[i], field.getError().toString());
        }
        // With the login flag off, upload sends the user to SignActivity. Once all requests
        // settle, the server still holds its 44 songs.
        MainApplication.sp_userInfo.edit().putBoolean("isLogined", false).commit();
        upload.performClick();
        next(form, SignActivity.class);
        TestSupport.awaitRequests();
        assertEquals(44, api.songs.size());

        // Backing out through fanhui finishes the form and empties the shared selected tags, so a
        // chosen tag doesn't outlive the form.
        chooseTags(controller, new int[][]{{1, 1}});
        assertEquals(1, ((ViewGroup) form.findViewById(R.id.my_radiogrop)).getChildCount());
        form.findViewById(R.id.fanhui).performClick();
        assertTrue(form.isFinishing());
        assertTrue(MainApplication.selectedMusicTag.isEmpty());
    }

    @Test
    public void publishRefusedByTheServerShowsTheFailureAndKeepsTheForm() throws Exception {
        ActivityController<Up_LoadMusicActivity2> controller = openForm();
        Up_LoadMusicActivity2 form = controller.get();
        fillForm(form);
        // The signed-in token is removed from the server's token map, under the server object's
        // lock, so the publish request is refused with 401.
        synchronized (api) {
            api.tokens.remove(MainApplication.sp_token.getString("token", " "));
        }
        form.findViewById(R.id.bt_upload_music).performClick();
        // The failure toast carries the status code. The progress dialog is closed, the form stays
        // open and no song is added.
        idleUntil(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("上传失败，请重试"));
        assertTrue(ShadowToast.getTextOfLatestToast().contains("401"));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(form.isFinishing());
        assertEquals(44, api.songs.size());
    }

    @Test
    public void categoryChooserListsTheServersCategoriesAndReturnsTheTappedOne() {
        // No sign-in is needed to open the chooser. Its request code 1078 also comes back as the
        // result code.
        Up_LoadMusicActivity2 form = start(Up_LoadMusicActivity2.class, new Intent());
        form.findViewById(R.id.tv_music_type).performClick();
        IntentForResult request = shadowOf(form).getNextStartedActivityForResult();
        assertEquals(ChooseMusicTypeTagActivity.class.getName(), request.intent.getComponent().getClassName());
        assertEquals(1078, request.requestCode);
        Activity chooser = start(ChooseMusicTypeTagActivity.class, request.intent);
        ViewGroup rows = chooser.findViewById(R.id.activity_choose_music_type_tag);
        idleUntil(() -> rows.getChildCount() > 2);
        List<TextView> shown = new ArrayList<>();
        List<String> titles = new ArrayList<>();
        // Category rows start at child 2 and are read row by row in order.
        for (int i = 2; i < rows.getChildCount(); i++) {
            ViewGroup row = (ViewGroup) rows.getChildAt(i);
            for (int j = 0; j < row.getChildCount(); j++) {
                shown.add((TextView) row.getChildAt(j));
                titles.add(((TextView) row.getChildAt(j)).getText().toString());
            }
        }
        assertEquals(Arrays.asList("流行", "民谣", "摇滚", "电子"), titles);

        // A second tap moves the choice: the first category returns to 0xff333333, and only the
        // last one tapped shows white.
        shown.get(1).performClick();
        shown.get(3).performClick();
        assertEquals(0xff333333, shown.get(1).getCurrentTextColor());
        assertEquals(0xffffffff, shown.get(3).getCurrentTextColor());
        chooser.findViewById(R.id.sure).performClick();
        assertTrue(chooser.isFinishing());
        assertEquals(1078, shadowOf(chooser).getResultCode());
        Intent result = shadowOf(chooser).getResultIntent();
        // typeId 4 and the title belong to the tapped category; handed back to the form, they set
        // its category text.
        assertEquals(4, result.getIntExtra("typeId", 0));
        assertEquals("电子", result.getStringExtra("typeTitle"));
        shadowOf(form).receiveResult(request.intent, 1078, result);
        assertEquals("歌曲分类  电子", text(form, R.id.tv_music_type));
    }

    /** Opens the song picker from a signed-in user 1's new post; returns the post screen and the picker. */
    private static Activity[] openPicker() {
        // User 1's queue gets songs 3, 5 and 7 before sign-in, and the picker's first page lists
        // them in that order.
        synchronized (api) {
            api.queue(1).addAll(Arrays.asList(3, 5, 7));
        }
        TestSupport.signIn("13800000001", "123456");
        PublishActivity post = start(PublishActivity.class, new Intent());
        post.findViewById(R.id.add_music).performClick();
        IntentForResult request = shadowOf(post).getNextStartedActivityForResult();
        assertEquals(AddMusicActivity.class.getName(), request.intent.getComponent().getClassName());
        // The picker is started for a result with request code 222, and it answers with the same
        // code.
        assertEquals(222, request.requestCode);
        return new Activity[]{post, start(AddMusicActivity.class, request.intent)};
    }

    private static ListView page(Activity picker, int index) {
        // FragmentPagerAdapter tags its pages "android:switcher:<pager id>:<position>"; page 0 is
        // the queue and page 1 the collection.
        String tag = "android:switcher:" + R.id.viewpager_add_music + ":" + index;
        return ((AddMusicActivity) picker).getSupportFragmentManager().findFragmentByTag(tag).getView().findViewById(R.id.lv_playlist);
    }

    private static String row(ListView list, int position) {
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.tv_add_music_songname)).getText().toString();
    }

    @Test
    public void aTappedSongFromTheCollectionGoesBackToThePost() {
        Activity[] screens = openPicker();
        Activity post = screens[0];
        Activity picker = screens[1];
        ListView queue = page(picker, 0);
        idleUntil(() -> queue.getAdapter().getCount() == 3);
        assertEquals(api.songs.get(3).title, row(queue, 0));
        picker.findViewById(R.id.tv_shoucang).performClick();
        ListView liked = page(picker, 1);
        // The wait needs a laid-out child as well as an adapter row, since the tap uses that child
        // view.
        idleUntil(() -> liked.getAdapter().getCount() == 1 && liked.getChildCount() == 1);
        View tapped = liked.getChildAt(0);
        liked.performItemClick(tapped, 0, 0);
        // A tapped row turns 0xfff65f6c. The ok button then returns the song's id, title,
        // uploader's nickname and a cover URL ending in /media/ plus its imgpic.
        assertEquals(0xfff65f6c, ((TextView) tapped.findViewById(R.id.tv_add_music_songname)).getCurrentTextColor());
        picker.findViewById(R.id.tv_select_ok).performClick();
        assertTrue(picker.isFinishing());
        assertEquals(222, shadowOf(picker).getResultCode());
        Intent result = shadowOf(picker).getResultIntent();
        ApiServer.Song song = api.songs.get(2);
        assertEquals(2, result.getIntExtra("id", 0));
        assertEquals(song.title, result.getStringExtra("songName"));
        assertEquals(api.users.get(song.uid).nickname, result.getStringExtra("singer"));
        assertTrue(result.getStringExtra("imgUrl").endsWith("/media/" + song.imgpic));
        // Once a song is set, the post shows its title and singer and hides add_music.
        shadowOf(post).receiveResult(picker.getIntent(), 222, result);
        assertEquals(song.title, text(post, R.id.tv_selectmusic));
        assertEquals(api.users.get(song.uid).nickname, text(post, R.id.tv_selectsinger));
        assertEquals(View.GONE, post.findViewById(R.id.add_music).getVisibility());
    }

    @Test
    public void theCollectionComesThirtyThreeAPageAndBackDropsTheTappedSong() {
        synchronized (api) {
            // Collecting every seeded song gives user 1 a collection of 44.
            api.collected(1).addAll(api.songs.keySet());
        }
        Activity picker = openPicker()[1];
        picker.findViewById(R.id.tv_shoucang).performClick();
        ListView liked = page(picker, 1);
        // The first page holds 33 rows, and selecting row 32 scrolls to the bottom.
        idleUntil(() -> liked.getAdapter().getCount() == 33);
        liked.setSelection(32);
        idleUntil(() -> !liked.canScrollVertically(1));
        View layout = (View) liked.getParent();
        long t = SystemClock.uptimeMillis();
        float y = 400;
        // Ten upward moves of 40 px, from y 400 to y 0, on the list's parent pull in the next
        // page, whose 11 rows bring the count to 44.
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, y, 0));
        for (int i = 0; i < 10; i++) {
            y -= 40;
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, y, 0));
        idleUntil(() -> liked.getAdapter().getCount() == 44);

        // Row 40 comes from the second page. Backing out with fanhui after the tap gives
        // RESULT_CANCELED and no result intent, so the tapped song is not returned.
        liked.performItemClick(liked.getAdapter().getView(40, null, liked), 40, 0);
        picker.findViewById(R.id.fanhui).performClick();
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(picker).getResultCode());
        assertNull(shadowOf(picker).getResultIntent());
    }
}
