/*
 * Runs a full-screen player page that appears over the lock screen. It shows the clock, date,
 * weekday and the current track held in the shared MainApplication.bean. Its buttons send plain
 * broadcasts named pre, pause and next, and DurationReceiver updates the buttons and track view
 * when startplay, setpause or setplay arrive. setBck downloads the cover art, blurs it on a worker
 * thread into HomeActivity.drawable, and posts to handler so the background is painted on the UI
 * thread. A minute loop refreshes the clock, and the receiver registered in onCreate is
 * unregistered in onDestroy.
 */
package com.dorsabex.yuanyintang.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lzy.okgo.model.HttpParams;
import com.dorsabex.yuanyintang.utils.HttpAdress;
import com.dorsabex.yuanyintang.MainApplication;
import com.dorsabex.yuanyintang.R;
import com.dorsabex.yuanyintang.bean.MusicListBean;
import com.dorsabex.yuanyintang.service.RadioPlayService;
import com.dorsabex.yuanyintang.utils.BlurImageview;
import com.dorsabex.yuanyintang.utils.HandleResponseUtils;
import com.dorsabex.yuanyintang.view.SildingFinishLayout2;
import com.dorsabex.yuanyintang.view.XCRoundRectImageView;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.BitmapCallback;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import okhttp3.Call;
import okhttp3.Headers;

import org.json.JSONException;
import org.json.JSONObject;

import static com.dorsabex.yuanyintang.MainApplication.bean;
import static com.dorsabex.yuanyintang.MainApplication.sp_userInfo;
import static com.dorsabex.yuanyintang.service.RadioPlayService.list;

public class LockScreenActivity extends AppCompatActivity implements View.OnClickListener {

    private ImageView next;
    private ImageView pre;
    private ImageView pause;
    /**
     * Kept as fields so onDestroy can unregister the same receiver instance that registReceiver
     * registered.
     */
    private IntentFilter filter_duration;
    private DurationReceiver receiver_dur;
    private TextView singer;

    private TextView songName;

    private XCRoundRectImageView img_song;


    /**
     * Created on the main thread with no looper argument, so handleMessage runs on the UI thread.
     * The blur thread in setBck uses it to hand the finished bitmap over to the views.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // setBck's blur thread sends this value once HomeActivity.drawable holds the new
                // blurred bitmap.
                case 291:
                    if (HomeActivity.drawable != null) {
                        findViewById(R.id.rl).setBackground(new BitmapDrawable(HomeActivity.drawable));
                    }
                    break;
            }

        }
    };

    private ImageView collect;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_lock_screen);
        // Broadcasts to this receiver are delivered on the main thread, so none can reach
        // onReceive before onCreate returns and the view lookups below are done.
        registReceiver();
        img_song = (XCRoundRectImageView) findViewById(R.id.img_song);
        next = (ImageView) findViewById(R.id.next);
        collect = (ImageView) findViewById(R.id.collect);
        pre = (ImageView) findViewById(R.id.pre);
        pause = (ImageView) findViewById(R.id.pause);
        songName = (TextView) findViewById(R.id.songname);
        singer = (TextView) findViewById(R.id.singer);
        tv_time = (TextView) findViewById(R.id.time);
        tv_date = (TextView) findViewById(R.id.date);
        week = (TextView) findViewById(R.id.week);
        next.setOnClickListener(this);
        pre.setOnClickListener(this);
        pause.setOnClickListener(this);
        collect.setOnClickListener(this);
        // Needs tv_time, tv_date, week and the track views found above, so it must stay after the
        // lookups.
        setBaseInfo();
        // Moves img_ani 5 pixels up and back, 500 ms each way. 100000 repeats at 500 ms last about
        // 13.9 hours.
        TranslateAnimation animation = new TranslateAnimation(0, 0, 0, -5);
        animation.setDuration(500);//设置动画持续时间
        animation.setRepeatCount(100000);//设置重复次数
        animation.setRepeatMode(Animation.REVERSE);
        findViewById(R.id.img_ani).setAnimation(animation);
        animation.startNow();


        // Refreshes the clock once a minute. The isDestroyed checks keep setBaseInfo from touching
        // views after the screen is gone and end the thread then.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The sleep comes first, so the thread's first refresh lands 60 seconds after
                // onCreate. The immediate fill is the setBaseInfo call made earlier.
                do {
                    try {
                        Thread.sleep(60000);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (!isDestroyed()) {
                                    setBaseInfo();
                                }
                            }
                        });

                    } catch (InterruptedException e) {
                        // An interrupt only cuts one sleep short; the loop carries on until the
                        // activity is destroyed.
                        e.printStackTrace();
                    }

                } while (!isDestroyed());
            }
        }).start();

        setBck();

        // Lets this window show on top of the keyguard and dismiss a keyguard that is not secure.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        SildingFinishLayout2 mSildingFinishLayout = (SildingFinishLayout2) this.findViewById(R.id.sildingFinishLayout);
        mSildingFinishLayout.setOnSildingFinishListener(new SildingFinishLayout2.OnSildingFinishListener() {
            @Override
            public void onSildingFinish() {
                finish();
            }
        });
        // Swipes are read from the rl layout, the same view that receives the blurred background.
        // A completed slide finishes the activity.
        mSildingFinishLayout.setTouchView(findViewById(R.id.rl));
    }

    /**
     * Left empty so the back key does nothing. The slide gesture set up in onCreate is the exit
     * this class provides.
     */
    @Override
    public void onBackPressed() {

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.pre:
                // pre stays unclickable until a startplay broadcast re-enables both pre and next.
                // The pause button is switched to bofang_lock, the same icon that setpause sets.
                pre.setClickable(false);
                Intent preIntent = new Intent();
                preIntent.setAction("pre");
                sendBroadcast(preIntent);
                pause.setImageResource(R.mipmap.bofang_lock);
                break;
            case R.id.pause:
                // Only the request is sent here. The pause icon changes when a setpause or setplay
                // broadcast reaches DurationReceiver.
                Intent pauseIntent = new Intent();
                pauseIntent.setAction("pause");
                sendBroadcast(pauseIntent);
                break;
            case R.id.next:

                playNext();


                break;
            case R.id.collect:
                // Logged-out users get a toast and no request is sent. A missing isLogined key
                // counts as logged out.
                if (sp_userInfo.getBoolean("isLogined",false)==false){
                    Toast.makeText(getApplicationContext(),"你还没有登录",Toast.LENGTH_SHORT).show();
                    return;
                }


                if (bean != null) {
                    HttpParams httpParams = new HttpParams();
                    httpParams.put("type", "1");
                    httpParams.put("item_id", bean.getId() + "");
                    // The reply handler flips the state from bean's current collection value, not
                    // from the reply's content. If the reply is not valid JSON, the constructor
                    // throws and nothing changes. For example, a bean with collection 0 becomes 1
                    // and gets the filled icon; when MainApplication.playList is 1, it is also
                    // added to list unless already present. A second tap turns it back to 0.
                    HandleResponseUtils.handleResponse("get", getApplicationContext(), HttpAdress.BASE_URL + "/api/member/collect", httpParams, new HandleResponseUtils.DoNext() {
                        @Override
                        public void doNext(String response, Headers headers) {
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                int code = jsonObject.optInt("code");
                                Log.e("TAG", "1====: " + response);
                                Log.e("TAG", "2====: " + bean.getCollection());
                                if (bean.getCollection() == 0) {
                                    collect.setImageResource(R.mipmap.shoucangshixin_lock);
                                    bean.setCollection(1);
                                    Log.e("TAG", "3====: " + bean.getCollection());
                                    if (MainApplication.playList == 1) {
                                        if (!list.contains(bean)) {
                                            list.add(bean);
                                        }
                                    }


                                } else if (bean.getCollection() == 1) {
                                    bean.setCollection(0);
                                    collect.setImageResource(R.mipmap.shoucangkong_lock);
                                }
                                // Copies the new value onto every list entry with the same id, so
                                // a separate object for the same track in list, say id 7, shows
                                // the same state.
                                for (int i = 0; i < list.size(); i++) {
                                    if (bean.getId() == list.get(i).getId()) {
                                        list.get(i).setCollection(bean.getCollection());
                                    }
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
                break;
            default:
                break;

        }
    }

    public void registReceiver() {
        // Six actions are registered, but onReceive acts on startplay, setpause and setplay only.
        filter_duration = new IntentFilter();
        filter_duration.addAction("dur");
        filter_duration.addAction("show");
        filter_duration.addAction("startplay");
        filter_duration.addAction("setpause");
        filter_duration.addAction("setplay");
        filter_duration.addAction("finishPlay");
        receiver_dur = new DurationReceiver();
        registerReceiver(receiver_dur, filter_duration);
    }

    public void playNext() {
        // Follows the same rule as pre: next stays unclickable until startplay arrives.
        next.setClickable(false);
        Intent nextIntent = new Intent();
        nextIntent.setAction("next");
        sendBroadcast(nextIntent);
        pause.setImageResource(R.mipmap.bofang_lock);
    }

    public class DurationReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            switch (action) {
                case "startplay":
                    // Writes the static field that the statically imported bean refers to, so
                    // setBaseInfo and setBck below read the new track.
                    MainApplication.bean = (MusicListBean.DataBean) intent.getExtras().getSerializable("bean");
                    MainApplication.isClickable = true;
                    pre.setClickable(true);
                    next.setClickable(true);
                    setBaseInfo();
                    setBck();
                    break;

                case "setpause":
                    ((MainApplication) getApplication()).isPause = true;
                    pause.setImageResource(R.mipmap.bofang_lock);
                    break;
                case "setplay":
                    ((MainApplication) getApplication()).isPause = false;
                    pause.setImageResource(R.mipmap.zanting_lock);
                    break;

            }
        }
    }

    private TextView week, tv_date, tv_time;

    public void setBaseInfo() {
        SimpleDateFormat date = new SimpleDateFormat("MM月dd日");
        SimpleDateFormat time = new SimpleDateFormat("HH:mm");
        Date curDate = new Date(System.currentTimeMillis());
        String datestr = date.format(curDate);
        String timestr = time.format(curDate);
        Calendar c = Calendar.getInstance();
        c.setTimeZone(TimeZone.getTimeZone("GMT+8:00"));

        // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday. 1 maps to 天 and 2 to 一, so a
        // Monday shows 星期一.
        String mWay = String.valueOf(c.get(Calendar.DAY_OF_WEEK));
        if ("1".equals(mWay)) {
            mWay = "天";
        } else if ("2".equals(mWay)) {
            mWay = "一";
        } else if ("3".equals(mWay)) {
            mWay = "二";
        } else if ("4".equals(mWay)) {
            mWay = "三";
        } else if ("5".equals(mWay)) {
            mWay = "四";
        } else if ("6".equals(mWay)) {
            mWay = "五";
        } else if ("7".equals(mWay)) {
            mWay = "六";
        }
        week.setText("星期" + mWay);
        tv_date.setText(datestr);
        tv_time.setText(timestr);
        // Track text and the collect icon change only when bean and its image link are set;
        // otherwise the previous values stay. Any collection value other than 0 gives the filled
        // icon.
        if (bean != null && bean.getImgpic_link() != null) {
            singer.setText(bean.getNickname());
            songName.setText(bean.getTitle());
            if(bean.getCollection()==0) {
                collect.setImageResource(R.mipmap.shoucangkong_lock);
            }else{
                collect.setImageResource(R.mipmap.shoucangshixin_lock);
            }
        }

    }

    public void setBck() {
        if (bean != null) {

            // A fixed suffix is appended to the track's image link. The connection attempt gives
            // up after 3000 ms, and a failure leaves the art and background as they were.
            String url = bean.getImgpic_link() + "/700/700";
            try {
                OkHttpUtils.get().url(url).build().connTimeOut(3000).execute(new BitmapCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {

                    }

                    @Override
                    public void onResponse(final Bitmap response, int id) {
                        // The downloaded art is also stored in RadioPlayService.bitmap_art before
                        // the view is given it.
                        RadioPlayService.bitmap_art = response;
                        img_song.setImageBitmap(response);
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // Drops the reference to the previous blurred bitmap before
                                    // building the new one off the UI thread. handler then sets
                                    // the result as the background on the UI thread.
                                    if (HomeActivity.drawable != null) {
                                        if (!HomeActivity.drawable.isRecycled()) {
                                            HomeActivity.drawable = null;
                                            System.gc();
                                        }
                                    }
                                    HomeActivity.drawable = BlurImageview.BlurImages(getApplicationContext(), response, 2f);
                                    handler.sendEmptyMessage(291);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }).start();
                    }
                });
            } catch (IllegalArgumentException e) {

            }

        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the single registration made in onCreate, so the receiver stops getting
        // broadcasts once the screen is gone.
        unregisterReceiver(receiver_dur);
        System.gc();
    }
}
