package com.dorsabex.yuanyintang;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.dorsabex.yuanyintang.activity.ChooseMusicTagActivity;
import com.dorsabex.yuanyintang.bean.MusicListBean;
import com.lzy.okgo.OkGo;
import com.zhy.http.okhttp.OkHttpUtils;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

/**
 * Holds the login and token preferences and the player state shared by every screen, and sets up
 * the one HTTP client used by both request libraries.
 */
public class MainApplication extends Application {

    //用户信息：isLogined、userInfoJson、uid、userName、nickName
    public static SharedPreferences sp_userInfo;
    //token、expire
    public static SharedPreferences sp_token;

    //当前播放的歌曲，未选歌时为null
    public static MusicListBean.DataBean bean;
    //0:服务器播放列表 1:我喜欢的列表
    public static int playList = 0;
    //0:随机播放 1:单曲循环 2:列表循环（与底部栏初始图标一致）
    public static int playModel = 2;
    //为false时首页歌曲不响应点击，收到startplay广播后恢复
    public static boolean isClickable = true;
    public static int dataListSize;
    //上传音乐时选中的标签
    public static ArrayList<ChooseMusicTagActivity.typeBean> selectedMusicTag = new ArrayList<>();
    public static ArrayList<ChooseMusicTagActivity.typeBean> selectedTag = new ArrayList<>();

    //true时显示播放图标
    public boolean isPause = true;
    //最近一次的总时长和播放进度（毫秒）
    public int seekMax;
    public int seekNum;
    //发布动态时已选图片的数量
    private int selectedPicNum;

    @Override
    public void onCreate() {
        super.onCreate();
        sp_userInfo = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        sp_token = getSharedPreferences("token", Context.MODE_PRIVATE);

        // Uploads of songs and pictures can take long, hence the long read and write timeouts.
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS)
                .writeTimeout(60, TimeUnit.SECONDS)
                .build();
        OkHttpUtils.initClient(client);
        OkGo.init(client);
    }

    public void setSelectedPicNum(int selectedPicNum) {
        this.selectedPicNum = selectedPicNum;
    }
}
