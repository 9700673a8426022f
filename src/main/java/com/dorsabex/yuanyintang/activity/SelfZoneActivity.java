/*
 * Shows the signed-in user's own profile page and acts on taps in it. On each resume, if the prefs
 * say a user is logged in, initData asks the server for the profile and stores the raw reply in
 * the user prefs. It also keeps a parsed copy in a static field, and initEvent then fills the
 * header, counts and labels from that copy. Every row tap goes through one onClick switch, which
 * opens other screens, shows confirm dialogs, checks verification before upload, clears the cache
 * or logs out. initView must run before initData and initEvent, because both write into the views
 * it looks up.
 */
package com.dorsabex.yuanyintang.activity;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.dorsabex.yuanyintang.utils.HttpAdress;
import com.dorsabex.yuanyintang.BaseActivity;
import com.dorsabex.yuanyintang.MainApplication;
import com.dorsabex.yuanyintang.R;
import com.dorsabex.yuanyintang.bean.UserInfoBean;
import com.dorsabex.yuanyintang.database.DBManager;
import com.dorsabex.yuanyintang.service.RadioPlayService;
import com.dorsabex.yuanyintang.utils.ActivityCollector;
import com.dorsabex.yuanyintang.utils.DataCleanManager;
import com.dorsabex.yuanyintang.utils.DoubleDefault0Adapter;
import com.dorsabex.yuanyintang.utils.IntegerDefault0Adapter;
import com.dorsabex.yuanyintang.utils.LongDefault0Adapter;
import com.dorsabex.yuanyintang.utils.RequestErrorUtils;
import com.dorsabex.yuanyintang.utils.VersionUtils;
import com.dorsabex.yuanyintang.view.CommonDialog;
import com.umeng.analytics.MobclickAgent;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import de.hdodenhof.circleimageview.CircleImageView;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own click listener, so every tappable view set in initView ends up in the
 * single switch in onClick.
 */
public class SelfZoneActivity extends BaseActivity implements View.OnClickListener {

    private RelativeLayout rl_myzone;
    /**
     * Static, so a profile parsed here stays in place after this activity is destroyed, as long as
     * the process lives. It stays null until a reply with a non-empty "data" value has been
     * parsed.
     */
    public static UserInfoBean userInfoBean;
    private RelativeLayout rl_myguanzhu;
    private RelativeLayout rl_myfans;
    private TextView tv_myfans_num;
    private TextView tv_follow_me_num;
    private TextView my_like_num;
    private RelativeLayout re_myfabu;
    private RelativeLayout my_shoucang;
    private RelativeLayout rl_version;
    private RelativeLayout rl_clean;
    private RelativeLayout rl_other_seeting;
    private RelativeLayout rl_about;
    private CircleImageView img_icon;
    private ImageView headIcon;
    private TextView userName;
    private RelativeLayout rl_sczp;
    private RelativeLayout rl_singer_rz;
    private RelativeLayout rl_znx;
    private RelativeLayout rl_yjfk;
    private ImageView rl_change;
    private ImageView imageView;
    private TextView tv_cancle_sign;

    private PopupWindow popupWindow;

    private ImageView back;
    private boolean isToLogin = true;
    /**
     * Reused by the upload, musician, cache and logout dialogs. Each callback reads this field
     * when it runs, so it dismisses whichever dialog was assigned last.
     */
    private CommonDialog commonDialog;
    /**
     * Label for the cache size. initData sets it, and the clean-cache dialog resets it to "0MB".
     */
    private TextView bytes;
    /**
     * Second dialog, shown only from inside the upload-verification dialog, so both can be
     * referenced separately.
     */
    private CommonDialog commonDialog2;

    @Override
    public int getLayoutId() {

        // Layout whose ids are looked up in initView and, for several labels, again in initEvent.
        return R.layout.activity_mine;
    }
    @Override
    protected void initView() {
        // headIcon below looks up the same id, so img_icon and headIcon hold the same view: one
        // handles taps, the other receives the avatar image.
        img_icon = (CircleImageView) findViewById(R.id.img_icon);
        img_icon.setOnClickListener(this);

        re_myfabu = (RelativeLayout) findViewById(R.id.re_myfabu);
        rl_clean = (RelativeLayout) findViewById(R.id.rl_clean);
        re_myfabu.setOnClickListener(this);
        rl_myzone = (RelativeLayout) findViewById(R.id.rl_myzone);
        rl_myzone.setOnClickListener(this);
        rl_clean.setOnClickListener(this);
        rl_myguanzhu = (RelativeLayout) findViewById(R.id.rl_myguanzhu);
        rl_myguanzhu.setOnClickListener(this);
        rl_version = (RelativeLayout) findViewById(R.id.rl_version);
        rl_version.setOnClickListener(this);
        rl_myfans = (RelativeLayout) findViewById(R.id.rl_myfans);
        rl_myfans.setOnClickListener(this);
        my_shoucang = (RelativeLayout) findViewById(R.id.my_shoucang);
        my_shoucang.setOnClickListener(this);
        rl_other_seeting = (RelativeLayout) findViewById(R.id.rl_other_seeting);
        rl_other_seeting.setOnClickListener(this);

        rl_sczp = (RelativeLayout) findViewById(R.id.rl_sczp);
        rl_sczp.setOnClickListener(this);
        rl_singer_rz = (RelativeLayout) findViewById(R.id.rl_singer_rz);
        rl_singer_rz.setOnClickListener(this);
        rl_znx = (RelativeLayout) findViewById(R.id.rl_znx);
        rl_znx.setOnClickListener(this);
        rl_yjfk = (RelativeLayout) findViewById(R.id.rl_yjfk);
        rl_yjfk.setOnClickListener(this);
        rl_about = (RelativeLayout) findViewById(R.id.rl_about);
        rl_about.setOnClickListener(this);

        rl_change = (ImageView) findViewById(R.id.rl_change);
        rl_change.setOnClickListener(this);
        tv_cancle_sign = (TextView) findViewById(R.id.tv_cancle_sign);
        tv_cancle_sign.setOnClickListener(this);

        back = (ImageView) findViewById(R.id.back);
        back.setOnClickListener(this);

        imageView = (ImageView) findViewById(R.id.imageView);
        headIcon = (ImageView) findViewById(R.id.img_icon);
        userName =(TextView) findViewById(R.id.tv_username);
        tv_myfans_num = (TextView) findViewById(R.id.tv_myfans_num);
        tv_follow_me_num = (TextView) findViewById(R.id.tv_follow_me_num);
        my_like_num = (TextView) findViewById(R.id.my_like_num);

        // Every field used by initData, initEvent and onClick is assigned by this point, so none
        // of them can be null when those methods run afterwards.
        bytes = (TextView) findViewById(R.id.bytes);
    }

    @Override
    protected void initData() {
        try {
            // Reading the cache size can throw. In that case the label keeps whatever text it had
            // and the profile request still goes out.
            bytes.setText(DataCleanManager.getTotalCacheSize(this));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // When the prefs hold no token, the header is sent as a single space. When they hold no
        // uid, "0" is sent.
        OkHttpUtils
                .get()
                .url(HttpAdress.BASE_URL + HttpAdress.GET_USER_INFO)
                .addHeader("accesstoken", MainApplication.sp_token.getString("token", " "))
                .addParams("uid", "" + MainApplication.sp_userInfo.getInt("uid", 0))
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {

                        // A failed request only logs, so the views and the static bean keep their
                        // previous contents.
                        Log.e("TAG", "onErr: " + e);
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        Log.e("TAG", "onResponse: " + response);
                        // The raw reply is saved before any check, so even a reply with an empty
                        // "data" value replaces the stored JSON that the upload check in onClick
                        // later reads.
                        SharedPreferences.Editor edit = MainApplication.sp_userInfo.edit();
                        edit.putString("userInfoJson", response);
                        edit.commit();
                        if (response != null) {
                            try {
                                JSONObject dataObj = new JSONObject(response);
                                String data = dataObj.optString("data");
                                // A "data" value that is the empty string, or none at all, counts
                                // as no user; nothing is parsed and the views keep their previous
                                // values. So does a profile Gson cannot read into the bean.
                                if (!data.equals("")) {
                                    // These adapters come from the project's utils package; going
                                    // by their names, they turn unreadable Integer, Double and
                                    // Long values into 0 rather than letting parsing fail. The
                                    // same builder is repeated in onClick, so both parses treat
                                    // numbers the same way.
                                    Gson gson = new GsonBuilder()
                                            .registerTypeAdapter(Integer.class, new IntegerDefault0Adapter())
                                            .registerTypeAdapter(int.class, new IntegerDefault0Adapter())
                                            .registerTypeAdapter(Double.class, new DoubleDefault0Adapter())
                                            .registerTypeAdapter(double.class, new DoubleDefault0Adapter())
                                            .registerTypeAdapter(Long.class, new LongDefault0Adapter())
                                            .registerTypeAdapter(long.class, new LongDefault0Adapter())
                                            .create();
                                    // The whole reply, not just the "data" string, is parsed,
                                    // because the bean wraps the profile behind getData().
                                    userInfoBean = gson.fromJson(response, UserInfoBean.class);
                                    Log.e("TAG", "+++++++" + userInfoBean.getData().getWxbind());
                                    Log.e("TAG", "" + MainApplication.sp_userInfo.getString("userInfoJson", null));
                                    // Filling the views here, inside the callback, lets the page
                                    // change as soon as the reply arrives, without waiting for the
                                    // next resume.
                                    initEvent();
                                }
                            } catch (JSONException | JsonSyntaxException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                });
    }

    @Override
    protected void initEvent() {
        // Does nothing while no profile has been parsed. The bean is static, so a profile parsed
        // by an earlier instance of this screen is drawn here as well.
        if (userInfoBean != null){
            // The background is also loaded only when there is a head link, so a profile without
            // an avatar leaves both images unchanged. If either load fails, Glide shows the
            // matching mipmap instead.
            if (userInfoBean.getData().getHead_link()!=null){
                Glide.with(getApplicationContext())
                        .load(userInfoBean.getData().getBack_link())
                        .asBitmap()
                        .centerCrop()
                        .error(R.mipmap.circlebanner)
                        .into(imageView);
                Glide.with(getApplicationContext())
                        .load(userInfoBean.getData().getHead_link())
                        .asBitmap()
                        .centerCrop()
                        .error(R.mipmap.circlethree)
                        .into(headIcon);
            }
            // String concatenation turns a null nickname into the text "null" rather than
            // throwing. The same applies to province, city and signature below.
            userName.setText("" + userInfoBean.getData().getNickname());
            // Sex 0 shows the girl icon and 1 the boy icon. Any other value leaves the icon as it
            // was.
            if (userInfoBean.getData().getSex() == 0) {
                ((ImageView) findViewById(R.id.img_sex)).setImageResource(R.mipmap.girl);
            } else if (userInfoBean.getData().getSex() == 1) {
                ((ImageView) findViewById(R.id.img_sex)).setImageResource(R.mipmap.boy);
            }

            ((TextView) findViewById(R.id.textView3)).setText("" + userInfoBean.getData().getProvince_text());
            ((TextView) findViewById(R.id.textViewcity)).setText("" + userInfoBean.getData().getCity_text());
            ((TextView) findViewById(R.id.textView4)).setText("" + userInfoBean.getData().getSignature());

            ((TextView) findViewById(R.id.tv_username)).setText("" + userInfoBean.getData().getNickname());
            // tv_myfans_num shows the attention count and tv_follow_me_num the fans count, each
            // wrapped in brackets. For example, 12 becomes "(12)".
            tv_myfans_num.setText("(" + userInfoBean.getData().getAttention_num() + ")");
            tv_follow_me_num.setText("(" + userInfoBean.getData().getFans_num() + ")");
            ((TextView) findViewById(R.id.textView5)).setText(userInfoBean.getData().getFans_num() + "粉丝");
            my_like_num.setText("(" + userInfoBean.getData().getCollection() + ")");
            ((TextView) findViewById(R.id.tv_version)).setText("V" + VersionUtils.getVersion(getApplicationContext()));
        }
    }

    @Override
    public void onClick(View v) {
        // Both intents are built on every tap, but each is started only by the cases that need it.
        // The "type" extra tells the target screen which list to show.
        Intent intentMyFans = new Intent(this, MyFansActivity.class);
        Intent intentMyPublish = new Intent(this, MyPublishActivity.class);

        switch (v.getId()) {
            case R.id.rl_myzone:
                // Needs the static userInfoBean to be set by a parsed response from initData;
                // until then the tap does nothing.
                if (userInfoBean == null) {
                    break;
                }
                Intent intentSelf=new Intent(this, SelfDetialActivity.class);
                intentSelf.putExtra("uid", userInfoBean.getData().getId());
                startActivity(intentSelf);
                break;
            case R.id.rl_myguanzhu:
                intentMyFans.putExtra("type", "我的关注");
                startActivity(intentMyFans);
                break;
            case R.id.rl_myfans:
                intentMyFans.putExtra("type", "我的粉丝");
                startActivity(intentMyFans);
                break;
            case R.id.my_shoucang:
                intentMyPublish.putExtra("type", "collection");
                // The uid comes from prefs, not the parsed bean, so this works even before the
                // profile request returns. A missing uid is sent as 0.
                intentMyPublish.putExtra("uid", MainApplication.sp_userInfo.getInt("uid", 0));
                intentMyPublish.putExtra("title", "我的收藏");
                startActivity(intentMyPublish);
                break;
            case R.id.rl_sczp:
                // The upload check reads the last reply stored by initData, not the static field.
                String userInfoJson = MainApplication.sp_userInfo.getString("userInfoJson", null);
                if (userInfoJson != null) {
                    Gson gson = new GsonBuilder()
                            .registerTypeAdapter(Integer.class, new IntegerDefault0Adapter())
                            .registerTypeAdapter(int.class, new IntegerDefault0Adapter())
                            .registerTypeAdapter(Double.class, new DoubleDefault0Adapter())
                            .registerTypeAdapter(double.class, new DoubleDefault0Adapter())
                            .registerTypeAdapter(Long.class, new LongDefault0Adapter())
                            .registerTypeAdapter(long.class, new LongDefault0Adapter())
                            .create();
                    // This local shadows the static userInfoBean and is rebuilt from prefs on each
                    // click, so the upload check follows the last stored response even if the
                    // static field holds something else.
                    // A stored reply that holds no readable profile counts as not verified.
                    UserInfoBean userInfoBean = null;
                    try {
                        userInfoBean=gson.fromJson(userInfoJson, UserInfoBean.class);
                    } catch (JsonSyntaxException e) {
                        e.printStackTrace();
                    }
                    // Uploading requires a verified account (is_auth == 3)
                    if (userInfoBean != null&&userInfoBean.getData() != null&&userInfoBean.getData().getIs_auth()==3) {
                        startActivity(new Intent(this, Up_LoadMusicActivity2.class));
                    }else {
                        commonDialog = new CommonDialog(this, "上传作品", "上传作品需要先实名认证呐", "下次认吧", "现在就认", new CommonDialog.CommonDialogCallback() {
                            @Override
                            public void btnokClick(View v) {
                                commonDialog.dismiss();
                                commonDialog2 = new CommonDialog(SelfZoneActivity.this, "O__O ", "不好意思，目前客户端还不能认证呃，请移步网页", "玩我啊你", "好，听你的", new CommonDialog.CommonDialogCallback() {
                                    @Override
                                    public void btnokClick(View v) {
                                        commonDialog2.dismiss();
                                    }
                                });
                                commonDialog2.show();
                            }
                        });
                        commonDialog.show();
                    }

                } else if (!MainApplication.sp_userInfo.getBoolean("isLogined", false)) {
                    startActivity(new Intent(this, SignActivity.class));
                }

                break;
            case R.id.re_myfabu:
                intentMyPublish.putExtra("type", "publish");
                intentMyPublish.putExtra("title", "我的发布");
                intentMyPublish.putExtra("uid", MainApplication.sp_userInfo.getInt("uid", 0));
                startActivity(intentMyPublish);
                break;
            case R.id.rl_singer_rz:

                // The empty confirm text plus the hidden ok button below turn this into a
                // one-button notice.
                commonDialog=new CommonDialog(this, "音乐人认证", "目前客户端还不能进行音乐人认证，认证请移步网页。", "知道了", "", new CommonDialog.CommonDialogCallback() {
                    @Override
                    public void btnokClick(View v) {
                        commonDialog.dismiss();
                    }
                });
                commonDialog.btn_ok.setVisibility(View.GONE);
                commonDialog.show();
                break;
            case R.id.rl_znx:
                startActivity(new Intent(this,MessageActivity.class));
                break;
            case R.id.rl_yjfk:
                startActivity(new Intent(this,SuggestionActivity.class));
                break;
            case R.id.rl_version:
                Log.e("TAG", "onClick: "+VersionUtils.getVersion(this));
                // The version lookup is only logged. Any update check and prompt is left to
                // VersionUtils.update.
                VersionUtils.update(this);
                break;
            case R.id.rl_clean:
                commonDialog = new CommonDialog(this, "清理缓存", "清除缓存数据(包含试听音乐缓存，不包含已下载歌曲)", "再等等", "是的呢", new CommonDialog.CommonDialogCallback() {
                    @Override
                    public void btnokClick(View v) {
                        DataCleanManager.clearAllCache(SelfZoneActivity.this);
                        // The label is set to "0MB" directly rather than measured again after
                        // clearing.
                        bytes.setText("0MB");
                        commonDialog.dismiss();
                    }
                });
                commonDialog.show();

                break;
            case R.id.rl_other_seeting:
                startActivity(new Intent(this,OtherSeetingActivity.class));
                break;
            case R.id.rl_about:
                Intent intentAbout = new Intent(getApplicationContext(), UserNoticeActivity.class);
                intentAbout.putExtra("stringType","about");
                startActivity(intentAbout);
                break;
            case R.id.tv_cancle_sign:
                commonDialog = new CommonDialog(this, "退出登录", "你确定要退出吗", "手滑了", "是的呢", new CommonDialog.CommonDialogCallback() {
                    @Override
                    public void btnokClick(View v) {
                        // Logout first cancels notification id 0, then deletes DB records for
                        // types 0, 1 and 2.
                        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                        notificationManager.cancel(0);
                        DBManager db=new DBManager(getApplicationContext());
                        db.deleteAllInfo(0);
                        db.deleteAllInfo(1);
                        db.deleteAllInfo(2);

                        SharedPreferences.Editor edit = MainApplication.sp_userInfo.edit();
                        edit.putBoolean("isLogined", false);
                        // SharedPreferences.Editor performs clear() before the other edits on
                        // commit, whatever the call order. So "isLogined" is still saved as false
                        // after everything else is wiped.
                        edit.clear();
                        edit.commit();
                        MainApplication.sp_token.edit().clear().commit();
                        MainApplication.bean=null;
                        // Clearing the shared play list and broadcasting "stopPlay" stop playback
                        // that belonged to the logged-out user.
                        RadioPlayService.list.clear();
                        sendBroadcast(new Intent("stopPlay"));
                        // A fresh token is requested after the old one is cleared. Only once it
                        // arrives are other screens told to refresh and this one finished. The
                        // dialog is dismissed at once, without waiting for that.
                        RequestErrorUtils.getToken(new RequestErrorUtils.doNextCallBack() {
                            @Override
                            public void doNext() {
                                sendBroadcast(new Intent("autorefresh"));
                                finish();
                            }
                        });
                        commonDialog.dismiss();

                    }
                });
                // The cancel button of the logout dialog gets its own background, which sets it
                // apart from the other dialogs built in this switch.
                commonDialog.btn_cancle.setBackgroundResource(R.drawable.button_canclesign_cancle);
                // White text, to match the cancel button background set above.
                commonDialog.btn_cancle.setTextColor(Color.WHITE);
                commonDialog.show();
                break;

            case R.id.img_icon:
                // Avatar and change icon both open the same edit screen. The profile is fetched
                // again on resume after the user comes back.
                startActivity(new Intent(this, ChangeBaseInfo.class));
                break;
            case R.id.rl_change:
                startActivity(new Intent(this, ChangeBaseInfo.class));
                break;
            case R.id.back:
                finish();
                break;
            default:break;
        }


    }

    @Override
    public void onResume() {
        // onResume runs every time the screen comes back, so edits made on other screens show up
        // without restarting the activity.
        super.onResume();

        // A logged-out user triggers no request, so the views keep what was last drawn.
        if (MainApplication.sp_userInfo.getBoolean("isLogined", false)){
            initData();
        }

        // The screen is registered with ActivityCollector on every resume and removed in
        // onDestroy.
        ActivityCollector.addActivity(this);
        // MobclickAgent analytics calls, paired here and in onPause, so each visit to the screen
        // is counted between resume and pause.
        MobclickAgent.onResume(this);
        isToLogin = false;
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Takes the screen out of ActivityCollector once it is destroyed, so the collector no
        // longer holds it.
        ActivityCollector.removeActivity(this);
    }
}
