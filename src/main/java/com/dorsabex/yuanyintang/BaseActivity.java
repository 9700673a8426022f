/*
 * Wraps each subclass layout in a shared shell that holds a bottom mini-player bar and a
 * full-screen player, which slides in over the content, and keeps both in step with playback.
 * Buttons do not play anything directly: they send broadcasts ("pause", "next", "pre", "seek",
 * "changePlayModel"), and the inner DurationReceiver updates the views from the broadcasts that
 * come back. The current track, play mode and playlist live in static fields of MainApplication
 * and RadioPlayService, so every activity built on this class reads and writes the same playback
 * state. onCreate sets up the shell (views, listeners, handler, background blur), then calls the
 * subclass hooks initView, initEvent and initData, then registers the receiver and styles the
 * status bar.
 */
package com.dorsabex.yuanyintang;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.lzy.okgo.model.HttpParams;
import com.dorsabex.yuanyintang.utils.HttpAdress;
import com.dorsabex.yuanyintang.activity.HomeActivity;
import com.dorsabex.yuanyintang.activity.MusicDetialActivity;
import com.dorsabex.yuanyintang.activity.SignActivity;
import com.dorsabex.yuanyintang.adapter.HomePagerAdapter;
import com.dorsabex.yuanyintang.bean.MusicListBean;
import com.dorsabex.yuanyintang.database.DBManager;
import com.dorsabex.yuanyintang.filedownloader.download.DownLoadManager;
import com.dorsabex.yuanyintang.fragment.LyricFragment;
import com.dorsabex.yuanyintang.fragment.NoLyricFragment;
import com.dorsabex.yuanyintang.service.RadioPlayService;
import com.dorsabex.yuanyintang.utils.ActivityCollector;
import com.dorsabex.yuanyintang.utils.BlurImageview;
import com.dorsabex.yuanyintang.utils.HandleResponseUtils;
import com.dorsabex.yuanyintang.utils.NetConnectedUtils;
import com.dorsabex.yuanyintang.utils.SoftKeyboardStateHelper;
import com.dorsabex.yuanyintang.utils.TimeUtils;
import com.dorsabex.yuanyintang.view.CommonDialog;
import com.dorsabex.yuanyintang.view.CustomDialog;
import com.dorsabex.yuanyintang.view.DisTouchViewpager;
import com.dorsabex.yuanyintang.view.PopWindowForPlayList;
import com.dorsabex.yuanyintang.view.PopupWindowShare;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.UMShareAPI;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.BitmapCallback;
import com.zhy.http.okhttp.callback.FileCallBack;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import okhttp3.Call;
import okhttp3.Headers;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 基类 封装了全屏播放器控件，播放控制功能 状态栏的显示 歌名歌手名的更新显示 封装了播放总时间，当前播放时间的显示
 */
public abstract class BaseActivity extends AppCompatActivity implements View.OnLayoutChangeListener {
    /**
     * Created on demand by the login-required prompts of the download and share buttons; kept in a
     * field so the dialog callback can dismiss it.
     */
    public CommonDialog commonDialog;
    /**
     * Created by the download button when the current track does not allow downloading.
     */
    public CommonDialog commonDialog2;
    public CustomDialog baseCusTomDialog;
    public LinearLayout llFullPlayer;
    public LinearLayout ll_botom;
    public LinearLayout ll_activity_view;
    /**
     * Not read or written anywhere in this class.
     */
    public int playlistType;
    public ImageView share_music;
    public ImageView download;
    public RelativeLayout layout;
    public RelativeLayout view_blur;
    public ImageView bck_fullplayer;
    public ImageView commentImg;
    public ImageView zanting_zhishi;
    public ImageView img_pause_botom;
    public ImageView img_pause_full;
    public ImageView img_pre;
    public ImageView img_zhuanji_full;
    public ImageView img_shoucang;
    public ImageView img_lyric;
    public ImageView img_playmodel;
    public ImageView img_list;
    public ProgressBar progressBar;
    public SeekBar seekbar;
    /**
     * Last seek bar position seen by the seek bar listener; onStopTrackingTouch sends it in the
     * "seek" broadcast.
     */
    public int seekbarMum;
    /**
     * Buffered position derived from the "secondDur" percentage and lyricProgress, e.g. 50 percent
     * of 200000 gives 100000.
     */
    public int bufferProgress;
    /**
     * Holds the total duration from the most recent "dur" broadcast; the "secondDur" case uses it
     * to turn a buffer percentage into a position.
     */
    public int lyricProgress;
    public ImageView botom_playmodel;
    public ImageButton img_next;
    public PopWindowForPlayList popwindow;
    public TextView tv_current_time;
    public TextView tv_total_time;
    public TextView tv_full_songName;
    public TextView tv_full_singer;
    public TextView tv_botSinger;
    public TextView tv_botSongName;
    /**
     * Created in setContentView on the main thread, so its messages run on the UI thread; the blur
     * worker threads use it to hand results back.
     */
    public Handler handler;
    public Bundle bundle;
    public DownLoadManager manager;
    /**
     * Registered in onCreate through registReceiver and unregistered in onDestroy, so it lives as
     * long as the activity does.
     */
    public DurationReceiver receiver_dur;
    public IntentFilter filter_duration;
    public LinearLayout ll_bottom_pl;
    public RelativeLayout bfms_botom;
    public RelativeLayout rl_start_fullplayer;
    public RelativeLayout img_next_botom;
    public RelativeLayout fullPlayerEntry;
    public DisTouchViewpager viewpager;
    public LyricFragment lyricFragment;
    public NoLyricFragment noLyricFragment;
    public SoftKeyboardStateHelper softKeyboardStateHelper;
    public Animation animation1;
    public Animation animation;
    /**
     * Playlist index taken from the last "startplay" broadcast; the favourite button uses it to
     * update the matching entry in RadioPlayService.list.
     */
    public int currentPosition;
    /**
     * Page shown by the lyric pager, written by onPageSelected and read by the lyric button to
     * choose which page to switch to.
     */
    public int currentPage;
    public DBManager dbManager;
    private View activityRootView;
    /**
     * Cleared by every seek bar progress change and set again only when a drag ends.
     */
    public boolean isUpdateProUi = true;
    /**
     * Cleared in CustomfindViewById; no code in this class sets it back to true.
     */
    public boolean isUpdateUi = true;

    /**
     * Static, so every activity of this type shares the same blurred background; a worker thread
     * writes it and the handler reads it on the main thread.
     */
    public static Bitmap drawable;
    private int screenHeight = 0;
    /**
     * One third of the screen height, set in onCreate.
     */
    public int keyHeight = 0;
    public Intent intent;
    /**
     * Static and shared across activities; set to true only when the slide-in animation ends and
     * to false when the slide-out ends, so onKeyDown sees false while the player is still
     * animating in.
     */
    public static boolean isFullPlayShowing = false;
    /**
     * Makes the 8080 message start only one cache download per track; the "startplay" broadcast
     * resets it for the next track.
     */
    public boolean isDownloading = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Goes through the int overload below, which installs the shell and binds the shared views
        // before any subclass hook runs.
        setContentView(getLayoutId());
        baseCusTomDialog = new CustomDialog(this, R.style.CustomDialog);
        activityRootView = findViewById(R.id.ll_main_view);
        //获取屏幕的高度
        screenHeight = getWindowManager().getDefaultDisplay().getHeight();
        keyHeight = screenHeight / 3;
        intent = new Intent(this, RadioPlayService.class);
        bundle = new Bundle();
        // The subclass hooks run after the shell is built, so they can use the base views; the
        // receiver is registered only after they have run.
        initView();
        initEvent();
        initData();
        registReceiver();
        // Runs last because it uses ll_activity_view, which setContentView binds.
        setStatusBar();
    }

    /**
     * 根据当前版本去设置状态栏透明
     */
    public void setStatusBar() {
        // From Lollipop on, the layout flags let content draw under the status bar and the bar is
        // made transparent; on KitKat only the translucent-status flag can be set.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            View decorView = getWindow().getDecorView();
            //两个 flag 要结合使用，表示让应用的主体内容占用系统状态栏的空间
            int option = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
            decorView.setSystemUiVisibility(option);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            WindowManager.LayoutParams localLayoutParams = getWindow().getAttributes();
            localLayoutParams.flags = (WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | localLayoutParams.flags);
        }
        // Applied on every version: with fitsSystemWindows false the activity area gets no inset
        // padding for the status bar, so content starts at the top of the screen.
        ll_activity_view.setClipToPadding(true);
        ll_activity_view.setFitsSystemWindows(false);
    }


    /**
     * Passing 0 and 0 turns off the window transition for every activity started through this
     * override, including the detail and sign-in screens opened below.
     */
    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
        overridePendingTransition(0, 0);
    }

    /**
     * Also drops the closing transition, so leaving an activity looks the same as entering one.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, 0);
    }

    /**
     * 将自定义视图放到基类封装的视图中去
     */
    @Override
    public void setContentView(int layoutResID) {
        // The shell layout is installed through the delegate rather than through this method,
        // because calling setContentView(int) here would call this override again without end.
        getDelegate().setContentView(R.layout.base_avtivity_layout);
        llFullPlayer = (LinearLayout) findViewById(R.id.ll_full_player);
        ll_bottom_pl = (LinearLayout) findViewById(R.id.ll_bottom_pl);
        ll_botom = (LinearLayout) findViewById(R.id.ll_botom);
        LinearLayout main_view = (LinearLayout) findViewById(R.id.ll_main_view);
        // Inflated with no parent, so layout_* attributes on the subclass layout's root are not
        // applied; addView then places it inside ll_main_view.
        View view = LayoutInflater.from(this).inflate(layoutResID, null);
        main_view.addView(view);
        ll_activity_view = (LinearLayout) findViewById(R.id.ll_activity_view);
        ll_activity_view.addOnLayoutChangeListener(this);
        // Must run before the track text is set below, because the tv_* fields are assigned in
        // CustomfindViewById.
        CustomfindViewById();
        fullPlayerEntry = (RelativeLayout) findViewById(R.id.rl_start_fullplayer);
        // Without a current track the full-player entry cannot be clicked, so the player cannot
        // open empty; the "startplay" broadcast and onResume fill the text in later.
        if (MainApplication.bean != null) {
            fullPlayerEntry.setClickable(true);
            tv_full_singer.setText(MainApplication.bean.getNickname());
            tv_full_songName.setText(MainApplication.bean.getTitle());
            tv_botSinger.setText(MainApplication.bean.getNickname());
            tv_botSongName.setText(MainApplication.bean.getTitle());
            lyricUpdate();
            Log.e("TTT", "setContentView: " + MainApplication.bean.getNickname() + "====" + MainApplication.bean.getTitle());
        } else {
            fullPlayerEntry.setClickable(false);
        }
        // The pause indicator is restored from the application-wide isPause flag, which the
        // "setpause" and "setplay" broadcasts keep up to date.
        if (((MainApplication) getApplication()).isPause) {
            zanting_zhishi.setImageResource(R.mipmap.bofanganniu);
        } else {
            zanting_zhishi.setImageResource(R.mipmap.zantinganniu);
        }
        // Restores the last position that DurationReceiver cached in MainApplication, so a newly
        // opened activity shows progress before the next "dur" broadcast arrives.
        progressBar.setMax(((MainApplication) getApplication()).seekMax);
        progressBar.setProgress(((MainApplication) getApplication()).seekNum);
        //调用播放相关方法
        playMethod();
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Sent by setBck's blur thread once the blurred background is ready. Besides
                // setting the background, it makes next and previous clickable again after
                // playNext and the previous-button click disabled them.
                if (msg.what == 0x123) {
                    if (drawable != null) {
                        bck_fullplayer.setImageDrawable(new BitmapDrawable(drawable));
                    }
                    img_next.setClickable(true);
                    img_next_botom.setClickable(true);
                    img_pre.setClickable(true);
                    // If there is no track or no cover link, both cover views get the bundled
                    // placeholder image.
                    if ((MainApplication.bean == null || MainApplication.bean.getImgpic_link() == null) || img_zhuanji_full == null || img_pause_botom == null) {
                        Glide.with(getApplicationContext()).load(R.mipmap.nothing).into(img_zhuanji_full);
                        Glide.with(getApplicationContext()).load(R.mipmap.nothing).into(img_pause_botom);
                    } else {
                        // Asks for the cover by appending "/400/400" to the image link; setBck
                        // uses the same path form with "/72/128" for the blur source.
                        Glide.with(getApplicationContext()).load(MainApplication.bean.getImgpic_link() + "/400/400").asBitmap().dontAnimate().into(img_zhuanji_full);
                        Glide.with(getApplicationContext()).load(MainApplication.bean.getImgpic_link() + "/400/400").asBitmap().dontAnimate().into(img_pause_botom);
                    }

                } else if (msg.what == 8080) {
                    //缓冲进度较高时把当前歌曲缓存到本地
                    if (!isDownloading) {
                        // The flag is set before the null check, so a track without a link is not
                        // tried again until the next "startplay" resets the flag.
                        isDownloading = true;
                        if (MainApplication.bean == null || MainApplication.bean.getVideo_link() == null) {
                            return;
                        }
                        // Saves the stream into the app cache directory under the file name from
                        // musicFileName; both callbacks ignore the outcome.
                        OkHttpUtils.get().url(MainApplication.bean.getVideo_link()).build().execute(new FileCallBack(getCacheDir().getAbsolutePath(), musicFileName(MainApplication.bean.getTitle())) {
                            @Override
                            public void onError(Call call, Exception e, int id) {

                            }

                            @Override
                            public void onResponse(File response, int id) {
                            }
                        });
                    }

                }
            }
        };
        // The blur thread reports through handler, so it starts once handler exists.
        setBck();
    }

    /**
     * 查找控件
     */
    public void CustomfindViewById() {
        // Binds the shared player views from the shell layout.
        isUpdateUi = false;
        img_next_botom = (RelativeLayout) findViewById(R.id.playnext_bottom);
        rl_start_fullplayer = (RelativeLayout) findViewById(R.id.rl_start_fullplayer);
        download = (ImageView) findViewById(R.id.download);
        bck_fullplayer = (ImageView) findViewById(R.id.bck_fullplayer);
        img_zhuanji_full = (ImageView) findViewById(R.id.img_zhuanji_full);
        tv_full_songName = (TextView) findViewById(R.id.tv_full_songname);
        tv_full_singer = (TextView) findViewById(R.id.tv_full_singer);
        img_list = (ImageView) findViewById(R.id.img_list);
        img_next = (ImageButton) findViewById(R.id.img_next);
        img_playmodel = (ImageView) findViewById(R.id.playmodel);
        // Searched only inside ll_bottom_pl, so setContentView must bind ll_bottom_pl before
        // calling this method.
        botom_playmodel = (ImageView) ll_bottom_pl.findViewById(R.id.botom_playmodel);
        img_shoucang = (ImageView) findViewById(R.id.img_shoucang);
        img_lyric = (ImageView) findViewById(R.id.img_lyric);
        share_music = (ImageView) findViewById(R.id.share_music);
        commentImg = (ImageView) findViewById(R.id.comment_full);
        img_pre = (ImageView) findViewById(R.id.img_pre);
        view_blur = (RelativeLayout) findViewById(R.id.view_blur);
        img_pause_botom = (ImageView) findViewById(R.id.img_pause_botom);
        zanting_zhishi = (ImageView) findViewById(R.id.zanting_zhishi);
        img_pause_full = (ImageView) findViewById(R.id.img_pause_full);
        bfms_botom = (RelativeLayout) findViewById(R.id.bfms_botom);
        progressBar = (ProgressBar) findViewById(R.id.progressbar);
        seekbar = (SeekBar) findViewById(R.id.seekbar);
        tv_botSinger = (TextView) findViewById(R.id.tv_singer_botom);
        tv_botSongName = (TextView) findViewById(R.id.tv_botom_songname);
        viewpager = (DisTouchViewpager) findViewById(R.id.viewpager);
    }

    /**
     * 播放相关的方法
     */
    public void playMethod() {
        // A downward swipe on the full player closes it; see setGestureListener.
        setGestureListener(llFullPlayer);
        dbManager = new DBManager(getApplicationContext());
        //底部暂停监听
        img_pause_botom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent pauseIntent = new Intent();
                pauseIntent.setAction("pause");
                sendBroadcast(pauseIntent);
            }
        });
        //下一曲监听
        img_next_botom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playNext();
            }
        });
        //进入完整播放器
        fullPlayerEntry.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("WrongConstant")
            @Override
            public void onClick(View v) {
                openFullPlayer();
                findViewById(R.id.ll_gone_full).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        closeFullPlayer();

                    }
                });

            }
        });
        /*-----------------------------完整播放器暂停按钮的监听-------------------------------*/
        img_pause_full.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent pauseIntent = new Intent();
                pauseIntent.setAction("pause");
                sendBroadcast(pauseIntent);
            }
        });
        download.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Downloading is allowed only when all three checks pass: the user is logged in,
                // there is a current track with a non-zero id, and the track's isdown value is 1.
                if (MainApplication.sp_userInfo.getBoolean("isLogined", false)) {
                    if (MainApplication.bean != null && MainApplication.bean.getId() != 0) {
                        if (MainApplication.bean.getIsdown() == 1) {
                            Toast.makeText(getApplicationContext(), "已加入下载列表，歌曲将下载至文件夹/yytMusic/", Toast.LENGTH_LONG).show();
                            // The first request sends the stored token in the accesstoken header,
                            // or a single space when no token is stored; its reply only decides
                            // whether the second request runs.
                            OkHttpUtils.get().addHeader("accesstoken", MainApplication.sp_token.getString("token", " "))
                                    .url(HttpAdress.BASE_URL + "/api/music/down")
                                    .addParams("id", MainApplication.bean.getId() + "")
                                    .build().execute(new StringCallback() {
                                @Override
                                public void onError(Call call, Exception e, int id) {
                                    Log.e("TAG", "下载链接失败: " + e);
                                }

                                @Override
                                public void onResponse(String response, int id) {
                                    Log.e("TAG", "下载地址: " + response);
                                    try {
                                        JSONObject jsonObject = new JSONObject(response);
                                        String data = jsonObject.optString("data");
                                        if (data != null) {
                                            // The second request downloads the track's video link
                                            // into the yyt_music folder in external storage, using
                                            // the file name from musicFileName.
                                            OkHttpUtils.get().url(MainApplication.bean.getVideo_link()).build().execute(new FileCallBack(Environment.getExternalStorageDirectory().getAbsolutePath() + "/yyt_music", musicFileName(MainApplication.bean.getTitle())) {
                                                @Override
                                                public void onError(Call call, Exception e, int id) {
                                                    Log.e("TAG", "下载失败: ");
                                                    Toast.makeText(BaseActivity.this, "下载失败 ", Toast.LENGTH_LONG).show();
                                                }

                                                @Override
                                                public void onResponse(File response, int id) {
                                                    Log.e("TAG", "下载成功: ");
                                                    Toast.makeText(BaseActivity.this, MainApplication.bean.getTitle() + "  下载成功  " + ",歌曲已下载至文件夹/yytMusic/, ", Toast.LENGTH_LONG).show();
                                                }
                                            });
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        } else {
                            // Shown when the track does not allow downloading; the OK button is
                            // hidden, so only the other button is visible.
                            commonDialog2 = new CommonDialog(BaseActivity.this, "提示", "原作者不让下载这首歌啊", "好的", "好的", new CommonDialog.CommonDialogCallback() {
                                @Override
                                public void btnokClick(View view) {
                                    commonDialog2.dismiss();
                                }
                            });
                            commonDialog2.btn_ok.setVisibility(View.GONE);
                            commonDialog2.show();
                        }
                    }
                } else {
                    // Shown when the user is not logged in; its callback dismisses the dialog and
                    // then calls ActivityCollector.finishAll().
                    commonDialog = new CommonDialog(BaseActivity.this, "提示", "登录后才可以下载~", "知道了", "", new CommonDialog.CommonDialogCallback() {
                        @Override
                        public void btnokClick(View view) {
                            commonDialog.dismiss();
                            ActivityCollector.finishAll();
                        }
                    });
                    commonDialog.btn_ok.setVisibility(View.GONE);
                    commonDialog.show();
                }
            }
        });

        share_music.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no network connection the tap does nothing and shows no message.
                if (NetConnectedUtils.isNetConnected(getApplicationContext())) {
                    if (MainApplication.sp_userInfo.getBoolean("isLogined", false)) {
                        PopupWindowShare popupWindow = new PopupWindowShare(BaseActivity.this, MainApplication.bean);
                        popupWindow.setMusicBean(MainApplication.bean);
                        // The share popup is anchored at the bottom centre of the blurredview
                        // view.
                        popupWindow.showAtLocation((View) findViewById(R.id.blurredview), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                        Log.e("TAG", "onClick: ++++++弹出分享面板");
                    } else {
                        commonDialog = new CommonDialog(BaseActivity.this, "提示", "登录后才可以分享~", "知道了", "", new CommonDialog.CommonDialogCallback() {
                            @Override
                            public void btnokClick(View view) {
                                commonDialog.dismiss();
                                ActivityCollector.finishAll();
                            }
                        });
                        commonDialog.btn_ok.setVisibility(View.GONE);
                        commonDialog.show();
                    }
                }
            }
        });

        commentImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (MainApplication.bean != null) {
                    // Opens the track's detail screen with the "toComment" extra; it goes through
                    // the overridden startActivity, so there is no transition.
                    Intent intent = new Intent(getApplicationContext(), MusicDetialActivity.class);
                    intent.putExtra("id", MainApplication.bean.getId());
                    intent.putExtra("toComment", "yyt");
                    startActivity(intent);
                }
            }
        });
        img_pre.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Previous and both next buttons stay disabled until the handler gets 0x123 after
                // the next background blur, so repeated taps cannot send a burst of "pre"
                // broadcasts.
                img_pre.setClickable(false);
                img_next_botom.setClickable(false);
                img_next.setClickable(false);
                progressBar.setProgress(0);
                seekbar.setProgress(0);
                // Shows the favourite icon of the entry just before currentposition, and only when
                // that index is valid. For example, currentposition 3 in a list of 5 reads entry
                // 2, while currentposition 0 leaves the icon as it is. The "startplay" broadcast
                // later sets the icon from the track that actually plays.
                if (RadioPlayService.list.size() > RadioPlayService.currentposition - 1 && RadioPlayService.currentposition > 0) {
                    if (RadioPlayService.list.get(RadioPlayService.currentposition - 1).getCollection() == 1) {
                        img_shoucang.setImageResource(R.mipmap.yishoucang_dj);
                    } else {
                        img_shoucang.setImageResource(R.mipmap.shoucang_play);
                    }
                }
                Intent preIntent = new Intent();
                preIntent.setAction("pre");
                sendBroadcast(preIntent);
            }
        });
        img_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playNext();
            }
        });
        /*-------------------------播放页歌词与歌词关闭按钮的点击监听-------------------------------*/

        img_lyric.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Switches between page 0 (no lyrics) and page 1 (lyrics) that lyricUpdate
                // installs.
                if (currentPage == 0) {
                    viewpager.setCurrentItem(1);
                } else {
                    viewpager.setCurrentItem(0);
                }

            }
        });
        /*-------------------------收藏的点击监听-------------------------------*/
        img_shoucang.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean isLogined = MainApplication.sp_userInfo.getBoolean("isLogined", false);
                // A user who is not logged in is sent to the sign-in screen and no request is
                // made.
                if (!isLogined) {
                    startActivity(new Intent(getApplicationContext(), SignActivity.class));
                } else {
                    if (MainApplication.bean != null) {
                        HttpParams params = new HttpParams();
                        params.put("type", "1");
                        params.put("item_id", MainApplication.bean.getId() + "");
                        // Sends the favourite request with type 1 and the track id; the code value
                        // in the reply is parsed and logged but does not affect what follows.
                        HandleResponseUtils.handleResponse("get", getApplicationContext(), HttpAdress.BASE_URL + "/api/member/collect", params, new HandleResponseUtils.DoNext() {
                            @Override
                            public void doNext(String response, Headers headers) {

                                try {
                                    JSONObject jsonObject = new JSONObject(response);
                                    int code = jsonObject.optInt("code");
                                    Log.e("TAG", "1====: " + response);
                                    Log.e("TAG", "2====: " + MainApplication.bean.getCollection());
                                    // Flips the local state from the current value: 0 becomes 1
                                    // with the favourited icon, and 1 becomes 0 with the plain
                                    // icon. The same change is made to the list entry at
                                    // currentPosition.
                                    if (MainApplication.bean.getCollection() == 0) {
                                        img_shoucang.setImageResource(R.mipmap.yishoucang_dj);
                                        MainApplication.bean.setCollection(1);
                                        RadioPlayService.list.get(currentPosition).setCollection(1);
                                        Log.e("TAG", "3====: " + MainApplication.bean.getCollection());
                                        // When playList is 1, the newly favourited track is also
                                        // appended to the playlist if it is not already there.
                                        if (MainApplication.playList == 1) {
                                            if (!RadioPlayService.list.contains(MainApplication.bean)) {
                                                RadioPlayService.list.add(MainApplication.bean);
                                            }
                                        }
                                    } else if (MainApplication.bean.getCollection() == 1) {
                                        MainApplication.bean.setCollection(0);
                                        img_shoucang.setImageResource(R.mipmap.shoucang_play);
                                        RadioPlayService.list.get(currentPosition).setCollection(0);
                                    }

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void doError() {

                            }
                        });
                    }

                }

            }
        });

        /*-------------------------播放列表的点击监听-------------------------------*/

        img_list.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Each tap creates a new playlist popup and shows it through the fragment manager
                // with an empty tag.
                popwindow = null;
                popwindow = new PopWindowForPlayList();
                popwindow.show(getSupportFragmentManager(), "");
            }
        });

        /*-------------------------播放模式的点击监听-------------------------------*/

        img_playmodel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap moves through the modes 0 to 2 to 1 and back to 0, updating both mode
                // buttons. For example, 0 becomes 2, then 1, then 0. Any other value is left
                // unchanged, but the "changePlayModel" broadcast is still sent.
                if (MainApplication.playModel == 1) {
                    MainApplication.playModel = 0;
                    img_playmodel.setImageResource(R.mipmap.suijibofang_mr);
                    botom_playmodel.setImageResource(R.mipmap.suijibofang_mr);

                } else if (MainApplication.playModel == 2) {
                    MainApplication.playModel = 1;
                    img_playmodel.setImageResource(R.mipmap.danquxunhua_mr);
                    botom_playmodel.setImageResource(R.mipmap.danquxunhua_mr);
                } else if (MainApplication.playModel == 0) {
                    MainApplication.playModel = 2;
                    img_playmodel.setImageResource(R.mipmap.liebiaoxunhuan_mr);
                    botom_playmodel.setImageResource(R.mipmap.liebiaoxunhuan_mr);
                }
                Intent intent = new Intent();
                intent.setAction("changePlayModel");
                sendBroadcast(intent);
            }
        });

        // Moves through the same modes as the full-player button, but sends no "changePlayModel"
        // broadcast.
        if (botom_playmodel != null) {
            botom_playmodel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (MainApplication.playModel == 1) {
                        MainApplication.playModel = 0;
                        img_playmodel.setImageResource(R.mipmap.suijibofang_mr);
                        botom_playmodel.setImageResource(R.mipmap.suijibofang_mr);
                    } else if (MainApplication.playModel == 2) {
                        MainApplication.playModel = 1;
                        img_playmodel.setImageResource(R.mipmap.danquxunhua_mr);
                        botom_playmodel.setImageResource(R.mipmap.danquxunhua_mr);
                    } else if (MainApplication.playModel == 0) {
                        MainApplication.playModel = 2;
                        img_playmodel.setImageResource(R.mipmap.liebiaoxunhuan_mr);
                        botom_playmodel.setImageResource(R.mipmap.liebiaoxunhuan_mr);
                    }

                }
            });
        }

        /*-------------------------拖动条的滚动事件监听-------------------------------*/

        seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean b) {
                isUpdateProUi = false;
                seekbarMum = progress;
                tv_current_time.setText(TimeUtils.timeUtil(seekbarMum));
                seekBar.setProgress(seekbarMum);
                progressBar.setProgress(seekbarMum);


            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Only the final position of a drag is sent: intermediate changes just update the
                // labels and the bars, and this method sends one "seek" broadcast, in the same
                // units as the "currdur" value, passed as a long.
                seekbar.setProgress(seekbarMum);
                tv_current_time.setText(TimeUtils.timeUtil(seekbarMum));
                seekbar.setProgress(seekbarMum);
                progressBar.setProgress(seekbarMum);
                Intent seekIntent = new Intent();
                seekIntent.setAction("seek");
                seekIntent.putExtra("seek", (long) seekbarMum);
                sendBroadcast(seekIntent);
                isUpdateProUi = true;
            }
        });
        tv_total_time = (TextView) findViewById(R.id.tv_total_time);
        tv_current_time = (TextView) findViewById(R.id.tv_current_time);
    }

    public void closeFullPlayer() {
        // The content is shown again at once, so it is visible under the player as it slides out;
        // ll_gone_full is disabled until the animation ends, so repeated taps cannot restart it.
        ll_activity_view.setVisibility(View.VISIBLE);
        findViewById(R.id.ll_gone_full).setClickable(false);
        animation1 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_out_bottom);
        llFullPlayer.setAnimation(animation1);
        animation1.start();
        // The listener is attached after start() but still receives onAnimationEnd, because the
        // animation only begins running when the view is next drawn.
        animation1.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                llFullPlayer.setVisibility(View.GONE);
                fullPlayerEntry.setClickable(true);
                findViewById(R.id.ll_gone_full).setClickable(true);
                isFullPlayShowing = false;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    public void openFullPlayer() {
        // The entry is disabled at once so a second tap cannot start another open; closeFullPlayer
        // enables it again.
        fullPlayerEntry.setClickable(false);
        llFullPlayer.setVisibility(View.VISIBLE);
        animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_in_bottom);
        llFullPlayer.setAnimation(animation);
        animation.start();
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The activity content is hidden only after the player fully covers it, so the
                // screen never shows empty while the player slides in.
                ll_activity_view.setVisibility(View.GONE);
                isFullPlayShowing = true;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    public void playNext() {
        // Only the next buttons are disabled here; the handler's 0x123 case enables them again
        // once the new track's background has been blurred.
        img_next.setClickable(false);
        img_next_botom.setClickable(false);
        progressBar.setProgress(0);
        seekbar.setProgress(0);
        Intent nextIntent = new Intent();
        nextIntent.setAction("next");
        sendBroadcast(nextIntent);
        // Shows the favourite icon of the entry after currentposition when there is one. For
        // example, with a list of 5 and currentposition 4 there is no entry 5, so the icon is left
        // as it is.
        if (RadioPlayService.list.size() > RadioPlayService.currentposition + 1) {
            if (RadioPlayService.list.get(RadioPlayService.currentposition + 1).getCollection() == 1) {
                img_shoucang.setImageResource(R.mipmap.yishoucang_dj);
            } else {
                img_shoucang.setImageResource(R.mipmap.shoucang_play);
            }
        }
    }

    /**
     * 更新歌词
     */
    public void lyricUpdate() {
        // A new adapter and new fragments are made on every call; these locals hide the fields of
        // the same names, which stay unassigned here. It is called from setContentView, onResume
        // and the "startplay" broadcast, and always starts at page 0.
        LyricFragment lyricFragment = new LyricFragment();
        NoLyricFragment noLyricFragment = new NoLyricFragment();
        List<Fragment> fragments = new ArrayList<>();
        fragments.add(noLyricFragment);
        fragments.add(lyricFragment);
        HomePagerAdapter adapter = new HomePagerAdapter(getSupportFragmentManager(), fragments, null);
        viewpager.setAdapter(adapter);
        viewpager.setCurrentItem(0);
        viewpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                currentPage = position;
                Log.e("TAG", "onPageSelected: " + position);
                // Swaps the two page indicator images so the highlighted one matches the page
                // shown.
                if (position == 1) {
                    ((ImageView) findViewById(R.id.zhishiqi1)).setImageResource(R.mipmap.zhishiqi_2);
                    ((ImageView) findViewById(R.id.zhishiqi2)).setImageResource(R.mipmap.zhishiqi_1);
                } else {
                    ((ImageView) findViewById(R.id.zhishiqi1)).setImageResource(R.mipmap.zhishiqi_1);
                    ((ImageView) findViewById(R.id.zhishiqi2)).setImageResource(R.mipmap.zhishiqi_2);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    public void setBck() {
        // With a current track, the small "/72/128" cover is fetched with a 3 second connect
        // timeout and blurred. Without one, the bundled placeholder is blurred instead. Both paths
        // post 0x123 when the result is ready.
        if (MainApplication.bean != null) {
            try {
                Glide.with(getApplicationContext()).load(MainApplication.bean.getImgpic_link() + "/400/400").asBitmap().centerCrop().into(img_pause_botom);
                OkHttpUtils.get().url(MainApplication.bean.getImgpic_link() + "/72/128").build().connTimeOut(3000).execute(new BitmapCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                    }

                    @Override
                    public void onResponse(Bitmap response, int id) {
                        // The unblurred cover is stored in RadioPlayService.bitmap_art before it
                        // is blurred.
                        RadioPlayService.bitmap_art = response;
                        //耗时操作放在子线程
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // Only drops the reference to the previous blurred bitmap so
                                    // it can be collected; it is not recycled here.
                                    if (drawable != null && !drawable.isRecycled()) {
                                        //置为null
                                        drawable = null;
                                        System.gc();
                                    }
                                    // The blur runs off the main thread; the result is shown only
                                    // through the handler message.
                                    drawable = BlurImageview.BlurImages(getApplicationContext(), response, 2);
                                    handler.sendEmptyMessage(0x123);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }).start();
                    }
                });
            } catch (IllegalArgumentException e) {

            }
        } else {
            //耗时操作放在子线程
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (drawable != null && !drawable.isRecycled()) {
                            //置为null
                            drawable = null;
                            System.gc();
                        }
                        // Decodes the bundled placeholder and blurs it the same way as a
                        // downloaded cover.
                        drawable = BlurImageview.BlurImages(getApplicationContext(), BitmapFactory.decodeResource(getResources(), R.mipmap.nothing), 2);
                        handler.sendEmptyMessage(0x123);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        }
    }

    private static String musicFileName(String title) {
        // Replaces both slash types so a title cannot create subfolders, and String.valueOf turns
        // a null title into "null". For example, "A/B\C" becomes "A_B_C.mp3".
        return String.valueOf(title).replace('/', '_').replace('\\', '_') + ".mp3";
    }

    /**
     * The layout the subclass supplies; setContentView(int) inflates it into ll_main_view inside
     * the shell.
     */
    public abstract int getLayoutId();

    /**
     * onCreate calls the hooks in the order initView, initEvent, initData, after the shell and the
     * shared views are bound.
     */
    protected abstract void initData();

    protected abstract void initEvent();

    protected abstract void initView();

    @Override
    public void setContentView(View customContentView) {
        // Unlike the int overload, this puts the given view in place of everything, without the
        // player shell and without binding any of the base views.
        getDelegate().setContentView(customContentView);
    }

    public void registReceiver() {
        // Actions with no case in DurationReceiver, such as "show" and "finishPlay", reach the
        // default branch and are ignored.
        filter_duration = new IntentFilter();
        filter_duration.addAction("dur");
        filter_duration.addAction("secondDur");
        filter_duration.addAction("show");
        filter_duration.addAction("startplay");
        filter_duration.addAction("setpause");
        filter_duration.addAction("setplay");
        filter_duration.addAction("finishPlay");
        filter_duration.addAction("cgCollect");
        receiver_dur = new DurationReceiver();
        registerReceiver(receiver_dur, filter_duration);
    }

    /**
     * Registered without a handler, so onReceive runs on the main thread and can change views
     * directly.
     */
    public class DurationReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            switch (action) {
                case "dur":
                    Bundle bundle = intent.getExtras();
                    // Caches the position and duration in MainApplication so a later
                    // setContentView can restore them. It then updates the bars and the total
                    // time, and passes currdur on as a "lyricPosition" broadcast.
                    if (bundle != null) {
                        ((MainApplication) getApplication()).seekNum = bundle.getInt("currdur", 0);
                        ((MainApplication) getApplication()).seekMax = bundle.getInt("dur", 0);
                        lyricProgress = bundle.getInt("dur", 0);
                        progressBar.setMax(bundle.getInt("dur", 0));
                        progressBar.setProgress(bundle.getInt("currdur", 0));
                        seekbar.setMax(bundle.getInt("dur", 0));
                        seekbar.setProgress(bundle.getInt("currdur", 0));
                        tv_total_time.setText(TimeUtils.timeUtil(bundle.getInt("dur", 0)));
                        Intent lyricIntent = new Intent("lyricPosition");
                        lyricIntent.putExtra("lyricPosition", bundle.getInt("currdur", 0));
                        sendBroadcast(lyricIntent);
                    }
                    break;
                case "secondDur":
                    // secondDur is treated as a percentage of lyricProgress. For example, 85 with
                    // lyricProgress 200000 gives 170000 and, being above 80, also triggers the
                    // cache download; the isDownloading flag means later values above 80 start
                    // nothing new.
                    int secondDur = intent.getIntExtra("secondDur", 0);
                    bufferProgress = (int) (secondDur * 0.01 * lyricProgress);
                    if (secondDur > 80) {
                        handler.sendEmptyMessage(8080);
                    }
                    break;
                case "startplay":
                    // Reset first so the new track can be cached once its buffer passes 80
                    // percent.
                    isDownloading = false;
                    Bundle bundle2 = intent.getExtras();
                    // The broadcast is expected to carry extras with "currentposition" and a
                    // serializable "bean".
                    currentPosition = bundle2.getInt("currentposition");
                    MainApplication.bean = (MusicListBean.DataBean) bundle2.getSerializable("bean");
                    if (MainApplication.bean != null && MainApplication.bean.getCollection() == 1) {
                        img_shoucang.setImageResource(R.mipmap.yishoucang_dj);
                    } else {
                        img_shoucang.setImageResource(R.mipmap.shoucang_play);
                    }
                    // Rebuilds the lyric pager and starts a new background blur for the new track;
                    // the blur result re-enables the next and previous buttons.
                    lyricUpdate();
                    setBck();
                    MainApplication.isClickable = true;
                    if (MainApplication.bean != null) {
                        tv_full_singer.setText(MainApplication.bean.getNickname());
                        tv_full_songName.setText(MainApplication.bean.getTitle());
                        tv_botSinger.setText(MainApplication.bean.getNickname());
                        tv_botSongName.setText(MainApplication.bean.getTitle());
                    }
                    break;
                case "setpause":
                    ((MainApplication) getApplication()).isPause = true;
                    img_pause_full.setImageResource(R.mipmap.bofanganniu);
                    zanting_zhishi.setImageResource(R.mipmap.bofanganniu);
                    break;
                case "setplay":
                    ((MainApplication) getApplication()).isPause = false;
                    img_pause_full.setImageResource(R.mipmap.zantinganniu);
                    zanting_zhishi.setImageResource(R.mipmap.zantinganniu);
                    break;
                case "cgCollect":
                    // Reads MainApplication.bean directly, so a current track must be set before
                    // this action is sent.
                    img_shoucang.setImageResource(MainApplication.bean.getCollection() == 1 ? R.mipmap.yishoucang_dj : R.mipmap.shoucang_play);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 把歌曲加入播放列表（已存在的先移除再添加到最后一位），并定位到该歌曲
     */
    public void addToPlayListAndPlay(final MusicListBean.DataBean bean) {
        // With no network, only a toast is shown and the list is left unchanged, but the position
        // search at the end still runs.
        progressBar.setProgress(0);
        seekbar.setProgress(0);
        boolean netConnected = NetConnectedUtils.isNetConnected(this);
        if (netConnected) {
            MainApplication.bean = bean;
            // When playList is 1, it is switched to 0. After the server replies, the whole
            // playlist is replaced from RadioPlayService.getCurrList, and shuffleOrder is rebuilt
            // as the indices 0 to n-1 in random order.
            if (MainApplication.playList == 1) {
                MainApplication.playList = 0;
                OkHttpUtils.get().url(HttpAdress.BASE_URL + "/api/music/play").addHeader("accesstoken", MainApplication.sp_token.getString("token", " ")).addParams("music_id", bean.getId() + "").build().connTimeOut(3000).execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        Log.e("TAG", "success: 添加到播放列表失败" + e);
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        Log.e("TAG", "success: 添加到播放列表成功" + response);
                        Log.e("WWW", "?????: " + bean.getId());
                        RadioPlayService.getCurrList(new RadioPlayService.addAllToListCallback() {
                            @Override
                            public void addAllToList(ArrayList<MusicListBean.DataBean> listForAdd) {
                                RadioPlayService.list.clear();
                                RadioPlayService.list.addAll(listForAdd);
                                RadioPlayService.shuffleOrder.clear();
                                for (int i = 0; i < listForAdd.size(); i++) {
                                    RadioPlayService.shuffleOrder.add(i);
                                }
                                Collections.shuffle(RadioPlayService.shuffleOrder);
                            }
                        });

                    }
                });
            } else {
                //如果已经存在了
                for (int i = 0; i < RadioPlayService.list.size(); i++) {
                    if (RadioPlayService.list.get(i).getId() == bean.getId()) {
                        RadioPlayService.list.remove(i);
                    }
                }
                RadioPlayService.list.add(bean);
                // Unlike the request above, which uses "music_id", this one sends the id as "id";
                // the reply is only logged.
                OkHttpUtils.get().url(HttpAdress.BASE_URL + "/api/music/play").addHeader("accesstoken", MainApplication.sp_token.getString("token", " ")).addParams("id", bean.getId() + "").build().connTimeOut(3000).execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        Log.e("TAG", "success: 添加到播放列表失败" + e);
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        Log.e("TAG", "success: 添加到播放列表成功" + response);
                        Log.e("WWW", "?????: " + bean.getId());
                    }
                });
            }
        } else {
            Toast.makeText(getApplicationContext(), "没有网络连接", Toast.LENGTH_SHORT).show();
        }
        // Runs right away, without waiting for either request. For the example above it sets
        // currentposition to 2 and sends "myposition" once for each entry with a matching id.
        for (int i = 0; i < RadioPlayService.list.size(); i++) {
            if (RadioPlayService.list.get(i).getId() == bean.getId()) {
                RadioPlayService.currentposition = i;
                Intent intent = new Intent();
                intent.setAction("myposition");
                sendBroadcast(intent);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Paired with the registration in onCreate.
        unregisterReceiver(receiver_dur);
        UMShareAPI.get(BaseActivity.this).release();
        System.gc();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // activityRootView is ll_main_view, bound in onCreate.
        activityRootView.addOnLayoutChangeListener(this);
        // Paired with MobclickAgent.onPause in onPause.
        MobclickAgent.onResume(this);
        // Brings the shared views in line with MainApplication.bean, which another activity may
        // have changed while this one was in the background.
        if (MainApplication.bean != null) {
            tv_full_singer.setText(MainApplication.bean.getNickname());
            tv_full_songName.setText(MainApplication.bean.getTitle());
            tv_botSinger.setText(MainApplication.bean.getNickname());
            tv_botSongName.setText(MainApplication.bean.getTitle());
            if (MainApplication.bean.getCollection() == 1) {
                img_shoucang.setImageResource(R.mipmap.yishoucang_dj);
            } else {
                img_shoucang.setImageResource(R.mipmap.shoucang_play);
            }
            lyricUpdate();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    public void hide_keyboard_from(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    public void show_keyboard_from(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only the initial touch is checked; the event is always passed on normally, so hiding the
        // keyboard does not use up the tap.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isShouldHideInput(v, ev)) {
                hideSoftInput(v.getWindowToken());
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {

    }

    /**
     * 焦点在输入框上且点击位置在输入框之外时返回true
     */
    private boolean isShouldHideInput(View v, MotionEvent event) {
        // Compares the touch with the field's bounds in window coordinates; the bounds are
        // exclusive, so a touch on an edge counts as outside. For example, a field at (0, 100)
        // that is 300 by 50 gives true for a touch at y = 160. It returns false when the focused
        // view is not an EditText.
        if (v != null && (v instanceof EditText)) {
            int[] leftTop = {0, 0};
            v.getLocationInWindow(leftTop);
            int left = leftTop[0];
            int top = leftTop[1];
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();
            return !(event.getX() > left && event.getX() < right && event.getY() > top && event.getY() < bottom);
        }
        return false;
    }

    public void hideSoftInput(IBinder token) {
        // A null token does nothing; otherwise the keyboard is hidden and ll_botom is shown again
        // 500 ms later.
        if (token != null) {
            InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            im.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
            ll_botom.postDelayed(new Runnable() {
                @Override
                public void run() {
                    ll_botom.setVisibility(View.VISIBLE);
                }
            }, 500);
        }
    }

    public void changeScrollView(final ScrollView mScrollView) {
        // Posted 100 ms later rather than run at once, giving pending layout time to finish before
        // it scrolls to the bottom.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mScrollView.fullScroll(ScrollView.FOCUS_DOWN);
            }
        }, 100);
    }

    /*-------------------------滑动关闭滑动播放页面，相关方法-------------------------------*/
    public float mPosX, mPosY, mCurPosX, mCurPosY;

    private void setGestureListener(final View view) {
        view.setOnTouchListener(new View.OnTouchListener() {


            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        mPosX = event.getX();
                        mPosY = event.getY();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        mCurPosX = event.getX();
                        mCurPosY = event.getY();
                        break;
                    case MotionEvent.ACTION_UP:
                        // On release, compares the last move position with the press position. A
                        // drop of more than 25 px closes the player; for example, a press at y =
                        // 300 and a last move at y = 340 give 40 and close it. An upward swipe
                        // does nothing.
                        if (mCurPosY - mPosY > 0
                                && (Math.abs(mCurPosY - mPosY) > 25)) {

                            closeFullPlayer();

                        } else if (mCurPosY - mPosY < 0
                                && (Math.abs(mCurPosY - mPosY) > 25)) {
                            //向上滑动
                        }
                        break;
                }
                // Returning true makes the full player use up every touch that its children do not
                // handle, so nothing behind it receives them.
                return true;
            }
        });
    }

    /**
     * 重写返回键：全屏播放器显示时关闭播放器；当前类是HomeActivity时返回到桌面，否则直接finish
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = true;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back closes the full player when it is showing. Otherwise the home activity sends
            // the user to the launcher, leaving its task in the background, and any other activity
            // finishes.
            if (isFullPlayShowing) {
                closeFullPlayer();
            } else {
                if (this instanceof HomeActivity) {
                    Intent intent = new Intent(Intent.ACTION_MAIN);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.addCategory(Intent.CATEGORY_HOME);
                    this.startActivity(intent);
                } else {
                    finish();
                }
            }
        } else {
            // Keys other than back get the default handling.
            handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }
}
