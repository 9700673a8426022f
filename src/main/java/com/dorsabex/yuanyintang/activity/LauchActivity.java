/*
 * Shows a full-screen splash that fades in over two seconds and then moves on to either a guide
 * screen or the home screen. onCreate starts the audio service, binds the views and attaches the
 * fade. The end of the fade and the skip button both call seleteHome, which reads a cached flag to
 * pick the next activity and then finishes the splash.
 */
package com.dorsabex.yuanyintang.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.dorsabex.yuanyintang.R;
import com.dorsabex.yuanyintang.service.RadioPlayService;
import com.dorsabex.yuanyintang.utils.CacheUtils;

public class LauchActivity extends AppCompatActivity {
    public static final String KEY_IS_FIRST = "is_first";
    private static final long DURATION = 2000;//闪屏页持续时间

    @Bind(R.id.welcome_root)
    View rootView;// 根布局，用来设置动画
    @Bind(R.id.activity_welcome_ad_iv)
    ImageView mAdIv;// 广告
    @Bind(R.id.bt_jump)
    ImageView bt_jump;


    private boolean isOpen = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startService(new Intent(LauchActivity.this,RadioPlayService.class));//启动音频播放服务
        // 设置全屏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_lauch);
        // Fills rootView, mAdIv and bt_jump. It must come after setContentView and before rootView
        // and bt_jump are used below, or they would still be null.
        ButterKnife.bind(this);

        initData();  

        AlphaAnimation alpha = new AlphaAnimation(0, 1);//创建一个透明度从0至1的动画
        alpha.setDuration(DURATION);// 设置动画时间
        alpha.setFillAfter(true);// 保持动画结束后的状态
        // The animation is only attached here and runs on the UI thread after onCreate returns, so
        // the listener set on the next line is in place before it can end.
        rootView.setAnimation(alpha);// 让动画作用在根布局上
        alpha.setAnimationListener(new WelcomeAnimationListener());// 添加动画状态监听器
        bt_jump.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                seleteHome();
            }
        });

    }

    private void initData() {

    }

    class WelcomeAnimationListener implements Animation.AnimationListener { //动画监听器
        @Override
        public void onAnimationEnd(Animation animation) {//动画结束时
            //进入主页面

            // 首页界面
            seleteHome();
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
            // 动画重复时
        }

        @Override
        public void onAnimationStart(Animation animation) {
            // 动画开始时

        }

    }

    public void seleteHome() {//进入主页面
        // The skip button and the end of the fade both come here; only the first moves on.
        if (isOpen) return;
        isOpen = true;

        // The flag defaults to true, so the guide is shown when nothing is cached. Either branch
        // calls finish, which removes the splash so back does not return to it.
        if(CacheUtils.getBoolean(getApplicationContext(),"isFirst",true))
        {
            Intent intent_guide = new Intent(LauchActivity.this, GuideActivity.class);
            startActivity(intent_guide);
            finish();
        }else{
            Intent intent_home = new Intent(LauchActivity.this, HomeActivity.class);
            startActivity(intent_home);
            finish();
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();


    }

}
