/*
 * Hosts the home screen: a two-page ViewPager with the music and circle fragments, tab labels that
 * switch pages and follow the selection, and buttons for search and the user's own area. initData
 * starts RadioPlayService, replaces its shared play list with the current list and broadcasts
 * startplay for the first entry. Every onResume checks the launching intent for the openplayer
 * flag and reloads the user's profile. The profile load fills the static userInfoBean, caches the
 * raw JSON and the uid, and loads the avatar into the static user_icon. onDestroy cancels
 * notification 0.
 */
package com.dorsabex.yuanyintang.activity;

import android.app.NotificationManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.dorsabex.yuanyintang.utils.HttpAdress;
import com.dorsabex.yuanyintang.BaseActivity;
import com.dorsabex.yuanyintang.MainApplication;
import com.dorsabex.yuanyintang.R;
import com.dorsabex.yuanyintang.adapter.HomePagerAdapter;
import com.dorsabex.yuanyintang.bean.MusicListBean;
import com.dorsabex.yuanyintang.bean.UserInfoBean;
import com.dorsabex.yuanyintang.database.DBManager;
import com.dorsabex.yuanyintang.filedownloader.download.DownLoadManager;
import com.dorsabex.yuanyintang.fragment.FragmentCircle;
import com.dorsabex.yuanyintang.fragment.FragmentMusic;
import com.dorsabex.yuanyintang.service.RadioPlayService;
import com.dorsabex.yuanyintang.utils.CacheUtils;
import com.dorsabex.yuanyintang.utils.DoubleDefault0Adapter;
import com.dorsabex.yuanyintang.utils.IntegerDefault0Adapter;
import com.dorsabex.yuanyintang.utils.LongDefault0Adapter;
import com.dorsabex.yuanyintang.utils.NetConnectedUtils;
import com.dorsabex.yuanyintang.utils.VersionUtils;
import com.umeng.socialize.UMShareAPI;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class HomeActivity extends BaseActivity implements View.OnClickListener {
    public ViewPager viewpager_home;
    private RelativeLayout mine;
    private TextView tv_music, tv_quanzi;
    private ImageView img_music, img_quanzi;
    private LinearLayout img_search;
    private FragmentMusic musicFrag;
    private FragmentCircle quanziFrag;
    public HomePagerAdapter adapter;
    private ArrayList<Fragment> fragments = new ArrayList<>();
    /**
     * Static and reassigned on each initView; setIcon loads the avatar into whichever view it
     * holds when the response arrives.
     */
    public static CircleImageView user_icon;
    private long exitTime;
    Intent intent;
    public ArrayList<MusicListBean> songList = new ArrayList<>();//全局对象
    //音频文件下载管理器
    private DownLoadManager manager;
    //下载缓存数据库管理器
    private DBManager dbManager;
    //用户信息实体对象(每次获取最新的数据)
    public static UserInfoBean userInfoBean;

    @Override
    public int getLayoutId() {
        // Calls VersionUtils.update every time the layout id is requested, before returning the
        // id.
        VersionUtils.update(this);
        return R.layout.activity_home2;
    }

    @Override
    public void initView() {
        viewpager_home = (ViewPager) findViewById(R.id.viewpager_home);
        tv_music = (TextView) findViewById(R.id.tv_music);
        tv_music.setOnClickListener(this);
        tv_quanzi = (TextView) findViewById(R.id.tv_quanzi);
        tv_quanzi.setOnClickListener(this);
        img_music = (ImageView) findViewById(R.id.img_music);
        img_quanzi = (ImageView) findViewById(R.id.img_quanzi);

        mine = (RelativeLayout) findViewById(R.id.mine);
        mine.setOnClickListener(this);
        img_search = (LinearLayout) findViewById(R.id.img_search);
        img_search.setOnClickListener(this);
        user_icon = (CircleImageView) findViewById(R.id.user_icon);

    }

    @Override
    protected void initData() {

        //app打开服务并且获得文件列表
        startService(new Intent(getApplicationContext(), RadioPlayService.class));
        // The callback's list replaces the contents of RadioPlayService.list in place, so anything
        // holding that list sees the new contents. Playback is asked to start only when the list
        // is non-empty.
        RadioPlayService.getCurrList(new RadioPlayService.addAllToListCallback() {
            @Override
            public void addAllToList(ArrayList<MusicListBean.DataBean> listForAdd) {
                RadioPlayService.list.clear();
                RadioPlayService.list.addAll(listForAdd);

                if (RadioPlayService.list != null && RadioPlayService.list.size() > 0) {
                    Intent intent = new Intent();
                    // The startplay broadcast carries the first entry under bean and position 0
                    // under currentposition.
                    intent.setAction("startplay");
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("bean", RadioPlayService.list.get(0));
                    bundle.putInt("currentposition", 0);
                    intent.putExtras(bundle);
                    sendBroadcast(intent);
                }
            }
        });

    }

    @Override
    protected void initEvent() {
        musicFrag = new FragmentMusic();
        quanziFrag = new FragmentCircle();
        // Cleared first so that a repeated initEvent still leaves only the two pages.
        fragments.clear();
        fragments.add(musicFrag);
        fragments.add(quanziFrag);
        Log.e("SIZE", "size: ==" + fragments.size());
        // Page order follows the list, with index 0 for music and index 1 for circle, which
        // matches the tab handling below.
        adapter = new HomePagerAdapter(getSupportFragmentManager(), fragments, null);
        viewpager_home.setAdapter(adapter);

        viewpager_home.setOffscreenPageLimit(0);
        viewpager_home.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Page 0 turns the music label yellow and shows its indicator; any other page does
                // the same for the circle label instead.
                if (position == 0) {
                    tv_music.setTextColor(Color.parseColor("#ffd54f"));
                    tv_quanzi.setTextColor(Color.parseColor("#ffffff"));
                    img_music.setVisibility(View.VISIBLE);
                    img_quanzi.setVisibility(View.INVISIBLE);

                } else {
                    tv_quanzi.setTextColor(Color.parseColor("#ffd54f"));
                    tv_music.setTextColor(Color.parseColor("#ffffff"));
                    img_music.setVisibility(View.INVISIBLE);
                    img_quanzi.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_music:
                viewpager_home.setCurrentItem(0);
                break;
            case R.id.tv_quanzi:
                viewpager_home.setCurrentItem(1);
                break;
            case R.id.img_search:
                // Search and the user area open only with a network connection; taps while offline
                // do nothing.
                if (NetConnectedUtils.isNetConnected(getApplicationContext())) {
                    startActivity(new Intent(this, SearchMyRadioActivity.class));
                }
                break;
            case R.id.mine:
                if (NetConnectedUtils.isNetConnected(getApplicationContext())) {
                    // The isLogined preference, false when absent, chooses between the user's own
                    // area and sign-in.
                    if (MainApplication.sp_userInfo.getBoolean("isLogined", false)) {
                        startActivity(new Intent(this, SelfZoneActivity.class));
                    } else {
                        startActivity(new Intent(this, SignActivity.class));
                    }
                }
                break;
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        //判断是否由通知栏进入
        boolean openPlayer = getIntent().getBooleanExtra("openplayer", false);
        // openplayer is read from the intent that launched the activity, so every resume under
        // that intent again shows llFullPlayer, hides ll_activity_view and sets isFullPlayShowing.
        if (openPlayer) {
            llFullPlayer.setVisibility(View.VISIBLE);
            ll_activity_view.setVisibility(View.GONE);
            isFullPlayShowing = true;
        }
        // The profile and avatar are fetched again on every resume.
        setIcon();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes results on to UMShareAPI so that its share and login flows receive their
        // callbacks.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    public void setIcon() {
        // GET the musician info for the stored uid (0 when none is saved), with the stored token
        // as accesstoken.
        OkHttpUtils.get().url(HttpAdress.BASE_URL + "/api/musician/info").addHeader("accesstoken", MainApplication.sp_token.getString("token", " "))
                .addParams("uid", MainApplication.sp_userInfo.getInt("uid", 0) + "")
                .build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                Log.e("SELF", "onErr: " + e);
                // When the request fails, the default avatar is shown.
                Glide.with(getApplicationContext()).load(R.mipmap.morentouxiang3x).asBitmap().error(R.mipmap.morentouxiang3x).into(user_icon);

            }

            @Override
            public void onResponse(String response, int id) {
                Log.e("SELF", "onResponse: " + response);
                if (response != null) {
                    SharedPreferences.Editor edit = MainApplication.sp_userInfo.edit();
                    // The raw response is stored under userInfoJson before parsing, even if it
                    // later fails to parse; commit writes it synchronously.
                    edit.putString("userInfoJson", response);
                    edit.commit();
                    try {
                        // Without a "data" object (an empty string means there is no user) the
                        // icon is left unchanged.
                        if (new JSONObject(response).optJSONObject("data") != null) {
                            // Gson gets the project's adapters for Integer, Double and Long, each
                            // registered for both the boxed and the primitive type.
                            Gson gson = new GsonBuilder()
                                    .registerTypeAdapter(Integer.class, new IntegerDefault0Adapter())
                                    .registerTypeAdapter(int.class, new IntegerDefault0Adapter())
                                    .registerTypeAdapter(Double.class, new DoubleDefault0Adapter())
                                    .registerTypeAdapter(double.class, new DoubleDefault0Adapter())
                                    .registerTypeAdapter(Long.class, new LongDefault0Adapter())
                                    .registerTypeAdapter(long.class, new LongDefault0Adapter()).create();

                            // Replaces the static userInfoBean, which is shared with other
                            // classes.
                            userInfoBean = gson.fromJson(response, UserInfoBean.class);
                            if (userInfoBean != null) {

                                // Caches the user's id under Uid, a key separate from the uid
                                // preference used for the request.
                                CacheUtils.setInt(getApplication(),"Uid",userInfoBean.getData().getId());

                                // If the image fails to load, Glide falls back to the default
                                // avatar.
                                Glide.with(getApplicationContext()).load(userInfoBean.getData().getHead_link()).asBitmap().error(R.mipmap.morentouxiang3x).into(user_icon);

                            } else {
                                Glide.with(getApplicationContext()).load(R.mipmap.morentouxiang3x).asBitmap().error(R.mipmap.morentouxiang3x).into(user_icon);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Removes the notification posted with id 0 when the home screen is destroyed.
        manager.cancel(0);
    }
}
