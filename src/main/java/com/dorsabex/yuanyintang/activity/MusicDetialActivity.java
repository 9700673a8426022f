/*
 * Shows one music item: background image, title, singer, play count, and a two-page pager holding
 * an intro fragment and a comment fragment that both receive the item id. The id and a background
 * image URL come from the starting Intent, while the full item only arrives through the public
 * setMusicDetial; until then play and favourite taps do nothing. A favourite tap from a logged-in
 * user calls the collect endpoint, flips the local collection flag and copies it into matching
 * entries of RadioPlayService.list and into MainApplication.bean, sending broadcasts. The back key
 * and finishThis close every activity held by ActivityCollector, which this screen joins on resume
 * and leaves on destroy.
 */
package com.dorsabex.yuanyintang.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.dorsabex.yuanyintang.utils.HttpAdress;
import com.dorsabex.yuanyintang.BaseActivity;
import com.dorsabex.yuanyintang.MainApplication;
import com.dorsabex.yuanyintang.R;
import com.dorsabex.yuanyintang.adapter.HomePagerAdapter;
import com.dorsabex.yuanyintang.bean.MusicListBean;
import com.dorsabex.yuanyintang.fragment.FragmentMusicComment;
import com.dorsabex.yuanyintang.fragment.FragmentMusicIntro;
import com.dorsabex.yuanyintang.service.RadioPlayService;
import com.dorsabex.yuanyintang.utils.ActivityCollector;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class MusicDetialActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Parallel to listTitle: page i of the pager shows fragments[i] under listTitle[i].
     */
    private List<Fragment> fragments = new ArrayList<>();
    private List<String> listTitle = new ArrayList<>();
    private FragmentMusicIntro fragmentMusicIntro;
    private FragmentMusicComment fragmentMusicComment;
    private HomePagerAdapter adapter;
    private ViewPager pager_music_detial;
    private TabLayout tab_music_detial;
    private ImageView img_bck;
    private int musicId;
    private TextView tv_song_name;
    private TextView num_listen;
    private TextView tv_singer;
    private TextView comment_num;
    private ImageView shoucang;
    private ImageView play;
    /**
     * Stays null until setMusicDetial supplies a non-null bean; onClick checks it before acting.
     */
    private MusicListBean.DataBean musicBean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Read before super.onCreate so the id is already set before any base-class setup runs; 0
        // when the extra is absent.
        musicId = getIntent().getIntExtra("id", 0);
        super.onCreate(savedInstanceState);
        initData();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_music_detial;
    }

    @Override
    protected void initView() {
        tv_song_name = (TextView) findViewById(R.id.tv_song_name);
        num_listen = (TextView) findViewById(R.id.num_listen);
        tv_singer = (TextView) findViewById(R.id.tv_singer);
        tab_music_detial = (TabLayout) findViewById(R.id.tab_music_detial);
        pager_music_detial = (ViewPager) findViewById(R.id.viewpager_music_detial);
        img_bck = (ImageView) findViewById(R.id.img_bck);
        play = (ImageView) findViewById(R.id.play);
        play.setOnClickListener(this);
        shoucang = (ImageView) findViewById(R.id.shoucang);
        shoucang.setOnClickListener(this);
        comment_num = (TextView) findViewById(R.id.comment_num);
    }

    @Override
    protected void initData() {
        Log.e("ID", "getID: " + musicId);

        // Shows the Intent's "bck" image at once; setMusicDetial later loads the item's own image
        // into the same view.
        Glide.with(getApplicationContext())
                .load(getIntent().getStringExtra("bck"))
                .asBitmap()
                .centerCrop()
                .into(img_bck);
    }


    @Override
    protected void initEvent() {
        fragments.clear();
        listTitle.add("简介");
        listTitle.add("评论");
        fragmentMusicIntro = new FragmentMusicIntro();
        fragmentMusicComment = new FragmentMusicComment();
        // One Bundle carrying the item id is shared by both fragments.
        Bundle arguments = new Bundle();
        arguments.putInt("id", musicId);
        fragmentMusicIntro.setArguments(arguments);
        fragmentMusicComment.setArguments(arguments);
        fragments.add(fragmentMusicIntro);//添加fragment
        fragments.add(fragmentMusicComment);
        adapter = new HomePagerAdapter(getSupportFragmentManager(), fragments, listTitle);
        pager_music_detial.setAdapter(adapter);
        // Any non-null "toComment" extra opens the last page, which is the comment fragment at
        // index 1.
        if (getIntent().getStringExtra("toComment") != null) {
            pager_music_detial.setCurrentItem(fragments.size() - 1);
            Log.e("TAG", "跳到评论页面: ");
        }
        // Tabs are linked after the pager has its adapter, so they take their titles from
        // listTitle.
        tab_music_detial.setupWithViewPager(pager_music_detial);
        tab_music_detial.setTabsFromPagerAdapter(adapter);//给Tabs装配适配器
    }


    //设置评论数量
    public void setCommentNum(String num) {
        comment_num.setText("" + num);
    }


    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered on every resume and removed in onDestroy, so finishAll can close this screen.
        ActivityCollector.addActivity(this);
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A back key press closes all collected activities rather than just this one; returning
        // true keeps the default back handling from running.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            ActivityCollector.finishAll();//直接退出整个app
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityCollector.removeActivity(this);
    }

    /**
     * Does the same as the back key, closing all collected activities.
     */
    public void finishThis(View view) {
        ActivityCollector.finishAll();//直接退出整个app
    }

    //接收数据
    public void setMusicDetial(MusicListBean.DataBean bean) {
        if (bean != null) {
            this.musicBean = bean;
            tv_singer.setText(bean.getNickname());
            tv_song_name.setText(bean.getTitle());
            num_listen.setText(bean.getCounts() + "");

            Log.e("GU", "+++++++++++++++++++ " + bean.getCollection());
            // A collection value of 1 gives the favourited icon; any other value gives the plain
            // icon.
            if (bean.getCollection() == 1) {
                //设置收藏中图标
                shoucang.setImageResource(R.mipmap.yishoucang_dj);
            } else {
                shoucang.setImageResource(R.mipmap.shoucang_play);
            }
            // The item's image link gets "/1000/400" appended, with R.mipmap.nothing shown when
            // loading fails.
            Glide.with(getApplicationContext()).load(bean.getImgpic_link() + "/1000/400").asBitmap().centerCrop().error(R.mipmap.nothing).into(img_bck);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.play:
                if (musicBean != null) addToPlayListAndPlay(musicBean);//添加到播放队列并播放
                break;
            case R.id.shoucang:
                Log.e("TAG", "onClick:点击收藏 ");
                // Like play, nothing is sent until setMusicDetial has supplied a bean.
                if (musicBean == null) break;
                // Logged-out users are sent to SignActivity instead of making the request.
                if (MainApplication.sp_userInfo.getBoolean("isLogined", false)) {
                    // item_id is the musicId from the Intent, not musicBean's own id.
                    OkHttpUtils.get()
                            .url(HttpAdress.BASE_URL + "/api/member/collect")
                            .addHeader("accesstoken", MainApplication.sp_token.getString("token", " "))
                            .addParams("type", "1")
                            .addParams("item_id", "" + musicId)
                            .build()
                            .connTimeOut(3000)
                            .execute(new StringCallback() {
                                @Override
                                public void onError(Call call, Exception e, int id) {

                                }

                                @Override
                                public void onResponse(String response, int id) {
                                    // Sent for every response before the body is parsed, even one
                                    // that is not JSON.
                                    sendBroadcast(new Intent("updateData"));

                                    JSONObject jsonObject = null;
                                    try {
                                        jsonObject = new JSONObject(response);
                                        jsonObject.optInt("code");
                                        // The icon and flag flip on any parseable response, from 0
                                        // to 1 or from any other value to 0; the response code
                                        // takes no part.
                                        if (musicBean.getCollection() == 0) {

                                            //修改为正在收藏显示图标
                                            shoucang.setImageResource(R.mipmap.yishoucang_dj);
                                            musicBean.setCollection(1);
                                            // When MainApplication.playList is 1, a newly
                                            // favourited item is appended to RadioPlayService.list
                                            // unless the list already contains it.
                                            if (MainApplication.playList == 1 && musicBean != null) {
                                                if (!RadioPlayService.list.contains(musicBean)) {
                                                    RadioPlayService.list.add(musicBean);
                                                }
                                            }
                                        } else {
                                            //修改为未取消收藏图标
                                            shoucang.setImageResource(R.mipmap.shoucang_play);
                                            musicBean.setCollection(0);
                                        }
                                        //list对应无论是否正在播放都更改
                                        for (int i = 0; i < RadioPlayService.list.size(); i++) {
                                            if (musicBean.getId() == RadioPlayService.list.get(i).getId()) {
                                                RadioPlayService.list.get(i).setCollection(musicBean.getCollection());
                                            }
                                        }
                                        //如果播放的是该歌曲同步数据
                                        if (MainApplication.bean != null && MainApplication.bean.getId() == musicBean.getId()) {
                                            MainApplication.bean.setCollection(musicBean.getCollection());
                                            if (MainApplication.bean.getCollection() == 1) {
                                                //设置收藏中图标
                                                shoucang.setImageResource(R.mipmap.yishoucang_dj);
                                            } else {
                                                shoucang.setImageResource(R.mipmap.shoucang_play);
                                            }
                                            sendBroadcast(new Intent("cgCollect"));
                                        }

                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }

                                }
                            });
                } else {
                    //未登陆界面跳转到登陆界面
                    startActivity(new Intent(getApplicationContext(), SignActivity.class));
                }
                break;
        }
    }
}
