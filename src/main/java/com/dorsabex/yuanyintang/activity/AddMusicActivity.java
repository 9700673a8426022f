/*
 * Lets the user pick a song from one of two lists and hand it back to the calling screen. A
 * ViewPager holds two AddmusicFragment pages, which differ only in the listType argument, 0 or 1.
 * Two header tabs jump to those pages, and the page-change listener restyles the tabs so that a
 * swipe and a tap give the same look. The confirm button returns resultBean through setResult
 * under the ADDMUSIC result code, while the back row finishes without setting any result.
 */
package com.dorsabex.yuanyintang.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorsabex.yuanyintang.BaseActivity;
import com.dorsabex.yuanyintang.R;
import com.dorsabex.yuanyintang.adapter.HomePagerAdapter;
import com.dorsabex.yuanyintang.bean.MusicListBean;
import com.dorsabex.yuanyintang.fragment.AddmusicFragment;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * description:添加音乐
 */

public class AddMusicActivity extends BaseActivity {
    /**
     * Result code the caller receives when a song was chosen; it is only set when setResult gets a
     * non-null bean.
     */
    public static final int ADDMUSIC = 222;
    private TextView tv_shoucang;
    private TextView tv_dangqian;
    private ViewPager viewpager_addmusic;
    private HomePagerAdapter adapter;
    List<Fragment> fragments;
    private LinearLayout ll_back;
    /**
     * Song handed back on confirm. Nothing in this class assigns it, so unless other code sets it
     * first, confirming returns no result.
     */
    public MusicListBean.DataBean resultBean;//需要被返回的音乐信息
    private TextView tv_select_ok;

    @Override
    public int getLayoutId() {
        return R.layout.activity_add_music;
    }

    @Override
    protected void initView() {
        ll_back = (LinearLayout) findViewById(R.id.fanhui);
        ll_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passing null makes setResult put nothing, so the caller gets the activity's
                // default result (RESULT_CANCELED unless one was set earlier).
                setResult(null);
                finish();
            }
        });
        viewpager_addmusic = (ViewPager) findViewById(R.id.viewpager_add_music);
        fragments = new ArrayList<>();
        // Both pages use the same fragment class; the listType argument (0 for page 0, 1 for page
        // 1) is the only thing that tells them apart.
        AddmusicFragment currentPlayList = new AddmusicFragment();
        Bundle currentArgs = new Bundle();
        currentArgs.putInt("listType", 0);
        currentPlayList.setArguments(currentArgs);
        AddmusicFragment likePlayList = new AddmusicFragment();
        Bundle likeArgs = new Bundle();
        likeArgs.putInt("listType", 1);
        likePlayList.setArguments(likeArgs);
        fragments.add(currentPlayList);
        fragments.add(likePlayList);
        adapter = new HomePagerAdapter(getSupportFragmentManager(), fragments, null);
        viewpager_addmusic.setAdapter(adapter);
        tv_select_ok = (TextView) findViewById(R.id.tv_select_ok);

        tv_dangqian = (TextView) findViewById(R.id.tv_dangqian);
        // This listener reads tv_shoucang, which is assigned a few lines below; that works because
        // a click can only run after initView has finished.
        tv_dangqian.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewpager_addmusic.setCurrentItem(0);
                // The selected tab gets white text and a filled background, and the other tab gets
                // dark text; onPageSelected repeats the same four calls.
                tv_dangqian.setTextColor(Color.parseColor("#ffffff"));
                tv_shoucang.setTextColor(Color.parseColor("#333333"));
                tv_dangqian.setBackgroundResource(R.drawable.shape_dangqian);
                tv_shoucang.setBackgroundResource(R.drawable.shape_shoucang_unselected);

            }
        });

        tv_shoucang = (TextView) findViewById(R.id.tv_shoucang);
        tv_shoucang.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewpager_addmusic.setCurrentItem(1);
                tv_dangqian.setTextColor(Color.parseColor("#333333"));
                tv_shoucang.setTextColor(Color.parseColor("#ffffff"));
                tv_dangqian.setBackgroundResource(R.drawable.shape_dangqian_un);
                tv_shoucang.setBackgroundResource(R.drawable.shape_shoucang);
            }
        });
        tv_select_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Returns whatever resultBean holds at the moment of the tap; when it is null no
                // result is set.
                setResult(resultBean);
                finish();
            }
        });
    }


    @Override
    protected void initData() {

    }

    @Override
    protected void initEvent() {
        // Keeps the tab styling in step with swipes, which the tab click handlers alone would
        // miss; positions other than 0 and 1 change nothing.
        viewpager_addmusic.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                if (position == 0) {
                    tv_dangqian.setTextColor(Color.parseColor("#ffffff"));
                    tv_shoucang.setTextColor(Color.parseColor("#333333"));
                    tv_dangqian.setBackgroundResource(R.drawable.shape_dangqian);
                    tv_shoucang.setBackgroundResource(R.drawable.shape_shoucang_unselected);
                } else if (position == 1) {
                    tv_dangqian.setTextColor(Color.parseColor("#333333"));
                    tv_shoucang.setTextColor(Color.parseColor("#ffffff"));
                    tv_dangqian.setBackgroundResource(R.drawable.shape_dangqian_un);
                    tv_shoucang.setBackgroundResource(R.drawable.shape_shoucang);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Builds the reply Intent with the keys songName, singer, imgUrl and id taken from the bean.
     * On null nothing is set, so any earlier result stays in place.
     */
    public void setResult(MusicListBean.DataBean listBean) {
        Intent intent = new Intent();//先创建intent对象
        if (listBean!=null){
            intent.putExtra("songName", listBean.getTitle());
            intent.putExtra("singer", listBean.getNickname());
            intent.putExtra("imgUrl", listBean.getImgpic_link());
            intent.putExtra("id", listBean.getId());
            Log.e("PUBL", "添加音乐 音乐id" + listBean.getId());
            setResult(ADDMUSIC, intent);
        }
    }
    /**
     * 手机统计页面操作
     */
    @Override
    public void onResume() {
        super.onResume();
        // Paired with MobclickAgent.onPause below so umeng can track the time spent on this page.
        MobclickAgent.onResume(this);
    }
    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
