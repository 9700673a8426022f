/*
 * Plays songs from a static queue using one static MediaPlayer, and reports state to the rest of
 * the app through broadcasts. The queue fields list, currentposition and shuffleOrder are public
 * static, and getCurrList fills a new playlist plus a shuffled index order for it. A start intent
 * with action "play" calls play(). play() picks the current song, uses a cached file or the remote
 * link, and restarts a one-second timer that broadcasts progress or pause state. The inner
 * receiver turns control actions into a new currentposition followed by play(). On completion
 * plyNext advances according to MainApplication.playModel, and a custom notification sends the
 * same control actions back.
 */
package com.dorsabex.yuanyintang.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.Log;
import android.widget.RemoteViews;

import com.dorsabex.yuanyintang.utils.HttpAdress;
import com.dorsabex.yuanyintang.MainApplication;
import com.dorsabex.yuanyintang.R;
import com.dorsabex.yuanyintang.activity.HomeActivity;
import com.dorsabex.yuanyintang.activity.LockScreenActivity;
import com.dorsabex.yuanyintang.bean.MusicListBean;
import com.dorsabex.yuanyintang.utils.CacheUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.BitmapCallback;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 播放服务，内部广播动作
 */

public class RadioPlayService extends Service {

    /**
     * Index into list of the song being played. It is public static, so other classes and the
     * next/pre logic here read and move the same value.
     */
    public static int currentposition = 0;                             //当前播放的位置
    public static List<MusicListBean.DataBean> list = new ArrayList<>();           //播放列表
    /**
     * play() builds the notification only while this artwork bitmap is set.
     */
    public  static Bitmap bitmap_art;

    /**
     * Slot in shuffleOrder that held currentposition at the last shuffle step. It is found again
     * by scanning shuffleOrder before each step.
     */
    private static int currRadomPosition ;
    /**
     * A permutation of the indices 0..n-1 of the last fetched playlist, built in getCurrList. Its
     * entries are positions in list, not song ids.
     */
    public static ArrayList<Integer> shuffleOrder = new ArrayList<>();
    /**
     * Sent as the p query parameter together with row=100. Nothing in this class changes it from
     * 1.
     */
    private static int pageCurr = 1;
    private static ArrayList<MusicListBean.DataBean> dataBeanArrayList;

    private MainApplication application;
    /**
     * Set from the start intent's extras in onStartCommand, and replaced in play() whenever
     * currentposition falls inside list.
     */
    private MusicListBean.DataBean bean;                                      //播放列表当前的bean和当前播放bean
    private Notification notification;
    private RemoteViews contentView;
    private NotificationManager notifyManager;
    private Timer mTimer;                                       //timer
    private TimerTask mTimerTask;                               //timetask
    public playerCtlrecevier receiver;                          //本地内部广播
    public IntentFilter filter;
    private int duration;
    /**
     * Set true when audio starts and false on pause, error, seek or a track change.
     */
    private boolean isUpdateUi = false;
   /**
    * Static, so all instances of the service share one player. It is created lazily in
    * onStartCommand or play().
    */
   static MediaPlayer mediaPlayer;                            //播放
    /**
     * True when a skip came from a next/pre action rather than a track ending. In mode 1, plyNext
     * advances only when it is set.
     */
    public boolean uesrNext = false;
    private List<MusicListBean.DataBean> query;

    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Requests the current bean's artwork with the same /500/500 suffix the notification
            // uses. Both callbacks leave the result unused.
            OkHttpUtils.get().url(bean.getImgpic_link() + "/500/500").build().execute(new BitmapCallback() {
                @Override
                public void onError(Call call, Exception e, int id) {
                }

                @Override
                public void onResponse(Bitmap response, int id) {
                }
            });
        }
    };


    @Override
    public void onCreate() {
        super.onCreate();
        // Registers for the control actions that the notification buttons broadcast, plus
        // screen-off for the lock screen. onDestroy must unregister this same receiver.
        receiver = new playerCtlrecevier();
        filter = new IntentFilter();
        filter.addAction("pause");
        filter.addAction("stopPlay");
        filter.addAction("seek");
        filter.addAction("next");
        filter.addAction("pre");
        filter.addAction("myposition");
        filter.addAction("changePlayModel");
        filter.addAction("cancle");
        filter.addAction("openMain");
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        registerReceiver(receiver, filter);
        application = (MainApplication) getApplication();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters the receiver, stops the progress timer and removes notification id 0, which
        // is the id initNotificationBar posts.
        unregisterReceiver(receiver);
        if (mTimer != null) {
            mTimer.cancel();
        }
        if (notifyManager != null) {
            notifyManager.cancel(0);
        }
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Returning null makes the service unbindable, so it is driven only through start intents
        // and broadcasts.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The action defaults to empty, so a missing bundle or key leaves the service running
        // without playing anything.
        String action = "";
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
        }
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                action = bundle.getString("action");
                // This bean is the fallback song when list does not cover currentposition.
                bean = (MusicListBean.DataBean) bundle.getSerializable("musicListBean");
            }
        }
        // getString returns null for an absent key, and switching on a null String would throw a
        // NullPointerException.
        if (action == null) {
            action = "";
        }
        switch (action) {
            case "play":
                play();
                break;
        }
        // Returns the base Service's default restart mode.
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * 设置计时器，并把播放器的毫秒数回传
     */
    private void setTimer() {
        // Each play starts a new timer, so the one of the previous song is stopped first.
        if (mTimer != null) {
            mTimer.cancel();
        }
        mTimer = new Timer();
        // run() executes on the Timer's own thread and checks the shared player each tick.
        mTimerTask = new TimerTask() {
            @Override
            public void run() {
                if (mediaPlayer != null) {
                    if (mediaPlayer.isPlaying()) {

                        Intent playIntent = new Intent();
                        playIntent.setAction("setplay");
                        sendBroadcast(playIntent);

                        //播放动作执行，设置秒数
                        Intent durIntent = new Intent();
                        durIntent.setAction("dur");
                        Bundle durExtras = new Bundle();
                        if (list != null && list.size() > 0) {
                            // The bean is attached only when currentposition is above 0 and inside
                            // list. At index 0 receivers get the index and durations but no bean.
                            if (list.size() > currentposition && currentposition > 0) {
                                durExtras.putSerializable("bean", list.get(currentposition));
                            }
                        }

                        durExtras.putInt("currentposition", currentposition);
                        // Both values are milliseconds. For example, dur 215000 with currdur 60000
                        // means one minute into a 3:35 track.
                        durExtras.putInt("dur", mediaPlayer.getDuration());
                        durExtras.putInt("currdur", mediaPlayer.getCurrentPosition());
                        durIntent.putExtras(durExtras);
                        sendBroadcast(durIntent);
                    } else {

                        Intent pauseIntent = new Intent();
                        pauseIntent.setAction("setpause");
                        sendBroadcast(pauseIntent);

                    }
                    if (mediaPlayer == null) {
                        mTimer.cancel();
                    }
                }
            }
        };
        // The first run comes after 1000 ms and then repeats every 1000 ms until the next setTimer
        // call or onDestroy cancels the timer.
        mTimer.schedule(mTimerTask, 1000, 1000);
    }


    /**
     * 播放
     */
    public void play() {
        // Stopping and then resetting returns the shared player to the idle state, which
        // setDataSource requires before it can be called again.
        try {
            if (mediaPlayer != null) {
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.stop();
                }
            } else {
                mediaPlayer = new MediaPlayer();
            }
            mediaPlayer.reset();

            // Marks only the entry at currentposition as playing and makes it the current bean.
            // For example, index 2 in a list of 4 gives false, false, true, false. An empty or
            // too-short list keeps the bean from the start intent.
            if (list.size() > 0) {
                if (list.size() > currentposition) {
                    for (int i = 0; i < list.size(); i++) {
                        if (i == currentposition) {
                            list.get(i).isCurrentPlaying = true;
                        } else {
                            list.get(i).isCurrentPlaying = false;
                        }
                    }
                    bean = list.get(currentposition);
                    if (bitmap_art != null ) {
                        // The notification also depends on the openNotify preference, which counts
                        // as true when it has never been stored.
                        if (CacheUtils.getBoolean(getApplicationContext(), "openNotify", true)) {
                            initNotificationBar(true);
                        }
                    }
                }
            }
            if (bean != null) {
                // currentPlaying carries only the song id, while startplay carries the whole bean
                // and its index. Both are sent before any audio is prepared.
                Intent intent = new Intent();
                intent.setAction("currentPlaying");
                intent.putExtra("playid", bean.getId());
                sendBroadcast(intent);

                Intent startIntent = new Intent();
                startIntent.setAction("startplay");
                Bundle startExtras = new Bundle();
                startExtras.putSerializable("bean", bean);
                startExtras.putInt("currentposition", currentposition);
                startIntent.putExtras(startExtras);
                sendBroadcast(startIntent);

            }

            if (bean != null && bean.getVideo_link() != null) {
                File cacheDir = getCacheDir();
                // The cached copy is looked for as <cacheDir>/<title>.mp3. isInsideDir rejects
                // titles that resolve outside the cache directory, such as one containing "../".
                File file = new File(cacheDir.getAbsolutePath() + "/" + bean.getTitle() + ".mp3");
                if (isInsideDir(cacheDir, file) && file.exists()) {
                    Log.e("TAG", "play: 文件存在");
                    // A local file is prepared synchronously and starts at once. A remote link
                    // uses prepareAsync and starts in onPrepared.
                    mediaPlayer.setDataSource(file.getPath());
                    mediaPlayer.prepare();
                    assert mediaPlayer != null;
                    mediaPlayer.start();
                    isUpdateUi = true;
                } else {
                    mediaPlayer.setDataSource(bean.getVideo_link());
                    mediaPlayer.prepareAsync();
                    mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                        @Override
                        public void onPrepared(MediaPlayer mediaPlayer) {
                            if (mediaPlayer != null) {
                                duration = mediaPlayer.getDuration();
                            }
                            assert mediaPlayer != null;
                            mediaPlayer.start();
                            isUpdateUi = true;
                        }
                    });
                }
            }
            // Restarts the once-a-second progress broadcasts for the new track.
            setTimer();
            mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    // On error, listeners get a dur broadcast with no durations and then setpause.
                    // Returning true marks the error as handled, so MediaPlayer does not go on to
                    // call the completion listener.
                    isUpdateUi = false;
                    Intent durIntent = new Intent();
                    durIntent.setAction("dur");
                    Bundle durExtras = new Bundle();
                    durExtras.putSerializable("bean", RadioPlayService.this.bean);
                    durExtras.putInt("currentposition", currentposition);
                    durIntent.putExtras(durExtras);
                    sendBroadcast(durIntent);
                    Intent pauseIntent = new Intent();
                   pauseIntent.setAction("setpause");
                    sendBroadcast(pauseIntent);
                    return true;
                }
            });
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    // A track that ends on its own is not a user skip, so in mode 1 plyNext
                    // replays the same index.
                    uesrNext = false;
                    plyNext();
                }
            });

            //监听音频流播放的进度
            mediaPlayer.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
                @Override
                public void onBufferingUpdate(MediaPlayer mediaPlayer, int percent) {
                    // Sends the buffered percentage (0-100) together with the total duration in
                    // milliseconds.
                    Intent in = new Intent("secondDur");
                    in.putExtra("secondDur", percent);
                    in.putExtra("maxDur", mediaPlayer.getDuration());
                    sendBroadcast(in);
                }
            });
        } catch (IOException e) {
            // IOException from setDataSource or prepare is only printed, and no broadcast reports
            // the failure.
            e.printStackTrace();
        }
    }

    /**
     * Compares canonical paths, so "." and ".." segments and symlinks are resolved before the
     * prefix check. Appending the separator stops a sibling such as "cache2" from matching
     * "cache". Any IOException counts as outside.
     */
    private static boolean isInsideDir(File dir, File file) {
        try {
            String base = dir.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * 播放下一首
     */
    private void plyNext() {
        // The playModel values are 0 for shuffle, 1 for repeat-one unless the user skipped, and
        // any other value for list loop.
        isUpdateUi = false;
        //如果为随机播放
        if (MainApplication.playModel == 0 && shuffleOrder != null && shuffleOrder.size() > 0) {
            // Finds the slot holding currentposition, then moves to the next slot and wraps to 0.
            // For example, shuffleOrder [2,0,1] with currentposition 0 gives slot 1, then slot 2,
            // so index 1 plays. If no slot matches, the previous currRadomPosition is used.
            for (int i = 0; i < shuffleOrder.size(); i++) {
                if (shuffleOrder.get(i) == currentposition) {
                    currRadomPosition = i;
                }
            }
            currRadomPosition++;
            if (currRadomPosition == shuffleOrder.size()) {
                currRadomPosition = 0;
            }
            if (currRadomPosition < shuffleOrder.size()) {
                currentposition = shuffleOrder.get(currRadomPosition);
            } else {
                currentposition = 0;
            }
            // play() is called only when the chosen index exists in list. Otherwise nothing new
            // starts.
            if (list.size() > currentposition) {
                MainApplication.bean=list.get(currentposition);                //随机播放完更换bean
                play();
            }
        } else {
            //模式1：只有用户切歌时才移动位置
            if (MainApplication.playModel == 1) {
                // Advances only on a user skip and wraps from the last index to 0. After a natural
                // completion the same index plays again.
                if (uesrNext) {
                    if (currentposition == list.size() - 1) {
                        currentposition = 0;
                    } else {
                        if (list.size() == 1) {
                            currentposition = 0;
                        } else {
                            currentposition++;
                        }
                    }
                }
                play();
                // Cleared so the next natural completion repeats the track instead of advancing.
                uesrNext = false;
            } else {
                //列表循环
                if (currentposition == list.size() - 1) {
                    currentposition = 0;
                } else {
                    if (list.size() == 1) {
                        currentposition = 0;
                    } else {
                        currentposition++;
                    }
                }
                play();
            }
        }

    }

    /**
     * 播放状态切换
     */
    public class playerCtlrecevier extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            switch (action) {
                case "pause":
                    // Toggles between states: it pauses if audio is playing and otherwise resumes,
                    // announcing setpause or setplay. With no current bean it starts play()
                    // instead. The notification is then rebuilt so its button matches the new
                    // state.
                    if (RadioPlayService.this.bean != null) {
                        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                            mediaPlayer.pause();
                            isUpdateUi = false;
                            Intent pauseIntent = new Intent();
                            pauseIntent.setAction("setpause");
                            sendBroadcast(pauseIntent);
                        } else if (mediaPlayer != null) {
                            mediaPlayer.start();
                            isUpdateUi = true;
                            Intent playIntent = new Intent();
                            playIntent.setAction("setplay");
                            sendBroadcast(playIntent);
                        }
                        if (CacheUtils.getBoolean(getApplicationContext(), "openNotify", true)) {
                            initNotificationBar(mediaPlayer.isPlaying());
                        }
                    } else {
                        play();
                    }
                    break;
                // Plays whatever index another component has already stored in currentposition.
                case "myposition":
                    play();
                    break;
                case "stopPlay":
                    mediaPlayer.stop();
                    break;
                case "seek":
                    isUpdateUi = false;
                    // The target is read as a long extra in milliseconds and narrowed to int for
                    // seekTo.
                    mediaPlayer.seekTo((int) intent.getLongExtra("seek", 0));
                    Log.e("TAG", "onReceive: " + intent.getIntExtra("seek", 0));
                    isUpdateUi = true;
                    break;
                case "pre":
                    uesrNext = true;
                    // In shuffle mode "pre" steps back one slot in shuffleOrder. A result
                    // outside the list falls back to position 0.
                    if (MainApplication.playModel == 0) {
                        for (int i = 0; i < shuffleOrder.size(); i++) {
                            if (shuffleOrder.get(i) == currentposition) {
                                currRadomPosition = i;
                            }
                        }
                        currRadomPosition--;
                        if (currRadomPosition < list.size() && currRadomPosition < shuffleOrder.size() && currRadomPosition > -1) {
                            if (currRadomPosition == -1) {
                                currentposition = 0;
                            }
                            currentposition = shuffleOrder.get(currRadomPosition);
                        } else {
                            currentposition = 0;
                        }
                        play();
                    } else if (MainApplication.playModel == 1) {
                        // uesrNext was set just above, so this branch always runs. It plays
                        // shuffleOrder at the stored slot currRadomPosition without moving that
                        // slot, and falls back to index 0 when the slot is out of range.
                        if (uesrNext) {
                            if (currRadomPosition < list.size() && currRadomPosition < shuffleOrder.size() && currRadomPosition > -1) {
                                if (currRadomPosition == -1) {
                                    currentposition = 0;
                                }
                                currentposition = shuffleOrder.get(currRadomPosition);
                            } else {
                                currentposition = 0;
                            }
                        }
                        play();
                        uesrNext = false;
                    } else {
                        // Steps back one and wraps from 0 to the last index, so in a list of 4,
                        // index 0 goes to 3. Nothing happens when currentposition is already
                        // outside list.
                        if (list.size() > 0 && list.size() > currentposition) {
                            isUpdateUi = false;
                            if (currentposition == 0) {
                                if (list.size() > 0) {
                                    currentposition = list.size() - 1;
                                }
                            } else {
                                currentposition--;
                            }
                            play();
                        }
                    }
                    break;
                case "next":
                    // Marks the skip as user-initiated so that mode 1 advances. plyNext runs only
                    // when list covers currentposition.
                    uesrNext = true;
                    Log.e("RNM", "onReceive: " + list.size());
                    if (list.size() > 0 && list.size() > currentposition) {
                        plyNext();
                    }
                    break;
                case Intent.ACTION_SCREEN_OFF:
                    // The lock screen opens only while audio is playing and the openLock
                    // preference is on (true when unset). FLAG_ACTIVITY_NEW_TASK is required to
                    // start an activity from a service context.
                    if (CacheUtils.getBoolean(getApplicationContext(), "openLock", true)) {
                        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                            Intent lockscreen = new Intent(getApplicationContext(), LockScreenActivity.class);
                            lockscreen.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(lockscreen);
                        }
                    }
                    break;
                case "cancle":
                    // A manager exists only after initNotificationBar has run, so before that this
                    // action neither removes a notification nor pauses playback.
                    if (notifyManager != null) {
                        Log.e("TAG", "onReceive: cancle");
                        notifyManager.cancel(0);
                        mediaPlayer.pause();
                    }
                    break;
            }
        }
    }


    /**
     * Notification
     *
     * @param isPlay 播放还是暂停
     */
    public void initNotificationBar(final boolean isPlay) {
        notifyManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Nothing is posted until the artwork download succeeds. An empty link or a failed
        // download leaves any earlier notification unchanged.
        if (bean != null && bean.getImgpic_link() != null && !bean.getImgpic_link().equals("")) {
            OkHttpUtils.get().url(bean.getImgpic_link()+ "/500/500").build().execute(new BitmapCallback() {
                @Override
                public void onError(Call call, Exception e, int id) {
                }

                @Override
                public void onResponse(Bitmap response, int id) {
                    // One fresh RemoteViews serves as both the normal and the expanded layout.
                    contentView = new RemoteViews(getPackageName(), R.layout.notification_layout);
                    Notification.Builder mNotifyBuilder = new Notification.Builder(getApplicationContext());
                    notification = mNotifyBuilder.setSmallIcon(R.drawable.smallicon)
                            .setLargeIcon(response)
                            .build();
                    notification.bigContentView = contentView;
                    notification.contentView = contentView;
                    contentView.setTextViewText(R.id.notification_music_title, bean.getTitle());
                    contentView.setTextViewText(R.id.notification_music_Artist, bean.getNickname());
                    contentView.setImageViewBitmap(R.id.notification_artist_image, response);
                    // A paused state shows the play icon and a playing state shows the pause icon.
                    // drawBg4Bitmap puts each icon on a white background.
                    if (!isPlay) {
                        contentView.setImageViewBitmap(R.id.notification_play_button,
                                drawBg4Bitmap(Color.WHITE, BitmapFactory.decodeResource(getResources(), R.mipmap.play_notify_normal)));

                    } else {
                        contentView.setImageViewBitmap(R.id.notification_play_button,
                                drawBg4Bitmap(Color.WHITE, BitmapFactory.decodeResource(getResources(), R.mipmap.pause_normal)));
                    }
                    //打开activity
                    Intent intent = new Intent(getApplicationContext(), HomeActivity.class);
                    intent.putExtra("openplayer", true);
                    // Tapping the body opens HomeActivity with openplayer=true.
                    // FLAG_UPDATE_CURRENT replaces the extras of a matching existing
                    // PendingIntent.
                    PendingIntent intent_go = PendingIntent.getActivity(getApplicationContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                    contentView.setOnClickPendingIntent(R.id.notification_layout, intent_go);
                    //播放暂停
                    Intent intentPlay = new Intent("pause");
                    // The buttons broadcast actions that the inner receiver registered for, so
                    // they act like in-app controls. Their different actions keep the three
                    // request-code-0 PendingIntents distinct.
                    PendingIntent pIntentPlay = PendingIntent.getBroadcast(getApplicationContext(), 0, intentPlay, 0);
                    contentView.setOnClickPendingIntent(R.id.notification_play_button, pIntentPlay);
                    //下一曲
                    Intent intentNext = new Intent("next");
                    PendingIntent pIntentNext = PendingIntent.getBroadcast(getApplicationContext(), 0, intentNext, 0);
                    contentView.setOnClickPendingIntent(R.id.notification_next_song_button, pIntentNext);
                    //退出
                    Intent intentCancel = new Intent("cancle");
                    PendingIntent pIntentCancel = PendingIntent.getBroadcast(getApplicationContext(), 0, intentCancel, 0);
                    contentView.setOnClickPendingIntent(R.id.notification_exit_button, pIntentCancel);
                    // Notification id 0 with FLAG_NO_CLEAR stays until onDestroy or the cancle
                    // action removes id 0.
                    notification.flags = Notification.FLAG_NO_CLEAR;//设置为不可清除
                    notifyManager.notify(0, notification);
                }
            });
        }
    }

    /**
     * 获取当前播放列表
     */
    public static void getCurrList(final addAllToListCallback addAllToListCallback) {
        // Fetches page pageCurr of the user's playlist, 100 rows at a time. The stored token goes
        // in the accesstoken header, or a single space if none is stored, with a 3-second connect
        // timeout.
        String url = HttpAdress.BASE_URL + HttpAdress.MY_PLAYLIST;
        OkHttpUtils
                .get()
                .url(url)
                .addHeader("accesstoken", MainApplication.sp_token.getString("token", " "))
                .addParams("p", pageCurr + "")
                .addParams("row", "100")
                .build()
                .connTimeOut(3000)

                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        Log.e("TAG", ":service 获取当前列表失败" + e);
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        Log.e("TAG", ":service 获取当前列表成功" + response);
                        try {
                            JSONObject json = new JSONObject(response);
                            // A data value equal to an empty string means there is no playlist.
                            // Otherwise each entry's music_id becomes the bean's id.
                            if (!json.opt("data").equals("")) {
                                JSONArray jsonArray = json.optJSONArray("data");
                                dataBeanArrayList = new ArrayList<>();
                                if (jsonArray != null) {
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        MusicListBean.DataBean bean = new MusicListBean.DataBean();
                                        JSONObject object = (JSONObject) jsonArray.get(i);
                                        bean.setId(object.optInt("music_id"));
                                        bean.setCounts(object.optInt("counts"));
                                        bean.setTitle(object.optString("title"));
                                        bean.setNickname(object.optString("nickname"));
                                        bean.setImgpic_link(object.optString("imgpic_link"));
                                        bean.setVideo_link(object.optString("video_link"));
                                        bean.setCollection(object.optInt("collection"));
                                        bean.setUid(object.optInt("uid"));
                                        bean.setLyrics(object.optString("lyrics"));
                                        bean.setIsdown(object.optInt("isdown"));
                                        dataBeanArrayList.add(bean);
                                    }
                                    // Rebuilt as 0..n-1 and then shuffled, so 3 songs might give
                                    // [2,0,1]. It indexes the fetched beans, so it lines up with
                                    // list only if list holds them in the same order.
                                    shuffleOrder.clear();
                                    for (int i = 0; i < dataBeanArrayList.size(); i++) {
                                        shuffleOrder.add(i);
                                    }
                                    //随机vlaues
                                    Collections.shuffle(shuffleOrder);
                                    // The callback receives the beans only when data parsed as an
                                    // array. Network or JSON errors are just logged.
                                    addAllToListCallback.addAllToList(dataBeanArrayList);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    public interface addAllToListCallback {
        /**
         * Receives the beans parsed from the playlist response, in server order.
         */
        void addAllToList(ArrayList<MusicListBean.DataBean> dataBeans);
    }

    /**
     * 绘制Bitmap背景，最终bitmpa不含透明
     *
     * @param color        color
     * @param orginBitmap  orginBitmap
     * @return Bitmap
     */
    public static Bitmap drawBg4Bitmap(int color, Bitmap orginBitmap) {
        // Makes a bitmap of the same size and config, fills it with the color, and draws the
        // source on top, so transparent pixels show the color. The paint's color does not tint the
        // drawn image.
        Paint paint = new Paint();
        paint.setColor(color);

        Bitmap bitmap = Bitmap.createBitmap(orginBitmap.getWidth(), orginBitmap.getHeight(),
                orginBitmap.getConfig());
        Canvas canvas = new Canvas(bitmap);
        canvas.drawRect(0, 0, orginBitmap.getWidth(), orginBitmap.getHeight(), paint);
        canvas.drawBitmap(orginBitmap, 0, 0, paint);
        return bitmap;
    }

}
