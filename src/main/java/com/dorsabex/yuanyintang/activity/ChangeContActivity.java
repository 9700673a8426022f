/*
 * Lets the user see and change the account's phone, email and WeChat, QQ and Weibo bindings. All
 * of these are read from and written back to the user object shared as
 * SelfZoneActivity.userInfoBean. initEvent fills each row from that object, and onClick sends a
 * tap either to a verification screen or into binding. Binding a platform first clears its stored
 * SDK authorization; umdeleAuthListener then requests the profile, and umAuthListener posts that
 * profile to the bind endpoint. Unbinding calls the unbind endpoint directly, and both paths
 * update the labels and the shared object so the next tap takes the opposite branch.
 */
package com.dorsabex.yuanyintang.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.lzy.okgo.model.HttpParams;
import com.dorsabex.yuanyintang.utils.HttpAdress;
import com.dorsabex.yuanyintang.BaseActivity;
import com.dorsabex.yuanyintang.R;
import com.dorsabex.yuanyintang.bean.UserInfoBean;
import com.dorsabex.yuanyintang.utils.ActivityCollector;
import com.dorsabex.yuanyintang.utils.HandleResponseUtils;
import com.dorsabex.yuanyintang.view.ReboundScrollView;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.Map;

import okhttp3.Headers;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangeContActivity extends BaseActivity implements View.OnClickListener {
    private TextView change_phone;
    private LinearLayout fanhui;
    private TextView tv_change_mail,tv_email;
    /**
     * Holds the same reference as SelfZoneActivity.userInfoBean, so binding changes made here are
     * seen through that field too.
     */
    private UserInfoBean userInfoBean;//用户信息
    private String userInfoJson;
    /**
     * Platform code of the last tapped bind button: 1 WeChat, 2 QQ, 3 Weibo, matching the type
     * values sent to both endpoints. It is -1 until a button is tapped, and any logbind success
     * updates the row it names.
     */
    private int bindType = -1;
    private TextView tv_bind_weibo,tv_bind_weixin,tv_bind_qq;
    private TextView weixin_nick, qq_nick, sina_nick;//微信昵称 qq昵称 微博昵称
    private TextView tv_phonenum;
    private UMShareAPI mShareAPI;
    ReboundScrollView activityChangeCont;
    /**
     * Receives the third-party profile after authorization and registers the binding with the
     * server; the base dialog stays up from onStart until a final callback.
     */
    private UMAuthListener umAuthListener = new UMAuthListener() {
        @Override
        public void onStart(SHARE_MEDIA shareMedia) {

            baseCusTomDialog.show();

        }

        @Override
        public void onComplete(final SHARE_MEDIA platform, int i, final Map<String, String> data) {
            baseCusTomDialog.dismiss();
            Log.e("TAG", "授权回来: " + data.get("name"));
            // The SDK profile keys uid, name, iconurl and sex are sent as openid, nickname, head
            // and sex; data.get gives null for a missing key.
            HttpParams params = new HttpParams();
            params.put("openid", data.get("uid"));
            params.put("nickname", data.get("name"));
            params.put("head", data.get("iconurl"));
            params.put("sex", data.get("sex"));
            // The type code follows the platform, e.g. QQ sends "2"; a platform outside these
            // three sends no type at all.
            if (platform.equals(SHARE_MEDIA.WEIXIN)) {
                params.put("type", "1");
            } else if (platform.equals(SHARE_MEDIA.SINA)) {
                params.put("type", "3");
            } else if (platform.equals(SHARE_MEDIA.QQ)) {
                params.put("type", "2");
            }

            HandleResponseUtils.handleResponse("post", getApplicationContext(), HttpAdress.BASE_URL + "/api/member/logbind", params, new HandleResponseUtils.DoNext() {
                @Override
                public void doNext(String resultJson, Headers headers) {
                    Log.e("TAG", "doNext: " + resultJson);

                    // The row is picked by bindType, set by the tap, not by platform; for a WeChat
                    // bind both mean 1. Storing the nickname in the shared bean makes the next tap
                    // on this button unbind instead.
                    if (bindType==1){
                        weixin_nick.setText(data.get("name"));
                        tv_bind_weixin.setText("解绑");
                        userInfoBean.getData().setWxbind(data.get("name"));
                    }else if (bindType==3){
                        sina_nick.setText(data.get("name"));
                        tv_bind_weibo.setText("解绑");
                        userInfoBean.getData().setXlbind(data.get("name"));
                    } else if (bindType ==2){
                        qq_nick.setText(data.get("name"));
                        userInfoBean.getData().setQqbind(data.get("name"));
                        tv_bind_qq.setText("解绑");
                    }
                }

                @Override
                public void doError() {
                    Log.e("TAG", "绑定失败？？: ");
                }
            });
        }


        @Override
        public void onError(SHARE_MEDIA share_media, int i, Throwable throwable) {
            // Failure and cancel only show a toast, so labels, the shared bean and bindType keep
            // their values.
            Toast.makeText(ChangeContActivity.this.getApplicationContext(), "授权失败", Toast.LENGTH_SHORT).show();
            baseCusTomDialog.dismiss();
        }

        @Override
        public void onCancel(SHARE_MEDIA share_media, int i) {
            Toast.makeText(ChangeContActivity.this.getApplicationContext(), "取消授权", Toast.LENGTH_SHORT).show();
            baseCusTomDialog.dismiss();

        }
    };

    @Override
    public int getLayoutId() {
        return R.layout.activity_change_cont;
    }

    @Override
    protected void initView() {
        weixin_nick = (TextView) findViewById(R.id.weixin_nick);
        qq_nick = (TextView) findViewById(R.id.qq_nick);
        sina_nick = (TextView) findViewById(R.id.sina_nick);
        // Kept for umdeleAuthListener, which asks this instance for the profile after the old
        // authorization is cleared.
        mShareAPI = UMShareAPI.get(ChangeContActivity.this);
        fanhui = (LinearLayout) findViewById(R.id.fanhui);
        fanhui.setOnClickListener(this);

        change_phone = (TextView) findViewById(R.id.tv_change_phone);
        tv_phonenum = (TextView) findViewById(R.id.tv_phonenum);
        change_phone.setOnClickListener(this);
        tv_change_mail = (TextView) findViewById(R.id.tv_change_mail);
        tv_email = (TextView) findViewById(R.id.tv_email);
        tv_bind_weibo = (TextView) findViewById(R.id.tv_bind_weibo);
        tv_bind_weixin = (TextView) findViewById(R.id.tv_bind_weixin);
        tv_bind_qq = (TextView) findViewById(R.id.tv_bind_qq);
        tv_change_mail.setOnClickListener(this);
        tv_bind_weixin.setOnClickListener(this);
        tv_bind_weibo.setOnClickListener(this);
        tv_bind_qq.setOnClickListener(this);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initEvent() {
        // When the shared user object is null every row keeps its layout text.
        userInfoBean = SelfZoneActivity.userInfoBean;
        if(SelfZoneActivity.userInfoBean!=null&&SelfZoneActivity.userInfoBean.getData().getMobile()!=null){
            tv_phonenum.setText(""+SelfZoneActivity.userInfoBean.getData().getMobile());
        }
        if (userInfoBean!=null) {

            if (userInfoBean.getData().getEmail().length()>3) {
                tv_change_mail.setText("修改");
                tv_email.setText(userInfoBean.getData().getEmail());
            } else {
                tv_change_mail.setText("+绑定");
            }
            // The phone uses the same three-character test but also accepts null, which shows the
            // bind label.
            if(userInfoBean.getData().getMobile()!=null&&userInfoBean.getData().getMobile().length()>3){
                change_phone.setText("修改");
            }else{
                change_phone.setText("+绑定");
            }

            // A platform counts as bound when its nickname is non-null and non-empty; the nickname
            // then replaces the platform name and the button offers unbinding. The WeChat and QQ
            // rows below follow the same rule.
            if (userInfoBean.getData().getXlbind() != null&&!(userInfoBean.getData().getXlbind().equals(""))) {
                sina_nick.setText(userInfoBean.getData().getXlbind());
                tv_bind_weibo.setText("解绑");
            }else{
                sina_nick.setText("微博");
                tv_bind_weibo.setText("+绑定");
            }

            if (userInfoBean.getData().getWxbind() != null&&!(userInfoBean.getData().getWxbind().equals(""))) {
                weixin_nick.setText(userInfoBean.getData().getWxbind());
                tv_bind_weixin.setText("解绑");
            } else {
                weixin_nick.setText("微信");
                tv_bind_weixin.setText("+绑定");
            }
            if (userInfoBean.getData().getQqbind() != null&&!(userInfoBean.getData().getQqbind().equals(""))) {
                qq_nick.setText(userInfoBean.getData().getQqbind());
                tv_bind_qq.setText("解绑");
            }else{
                qq_nick.setText("QQ");
                tv_bind_qq.setText("+绑定");
            }
        }



    }

    /**
     * Sends the platform code as a string to the unbind endpoint with GET, using the type argument
     * rather than bindType. On success it toasts the server's msg field, resets that row to its
     * placeholder and nulls the nickname in the shared bean, so the next tap binds again. A reply
     * that is not JSON is only printed, leaving the labels as they were.
     */
    public void unBind(final int type){
        HttpParams params = new HttpParams();
        params.put("type",""+type);
        HandleResponseUtils.handleResponse("get", getApplicationContext(), HttpAdress.BASE_URL + "/api/member/unbind", params, new HandleResponseUtils.DoNext() {
            @Override
            public void doNext(String resultJson, Headers headers) {
                try {
                    JSONObject jsonObject = new JSONObject(resultJson);
                    String msg = jsonObject.optString("msg");
                    Toast.makeText(ChangeContActivity.this.getApplicationContext(), msg, Toast.LENGTH_SHORT).show();

                    if (type == 1){
                        // Looks the view up again into a local of the same name; it is the same
                        // view the field holds.
                        TextView weixin_nick = (TextView) findViewById(R.id.weixin_nick);
                        weixin_nick.setText("微信");
                        tv_bind_weixin.setText("+绑定");
                        userInfoBean.getData().setWxbind(null);
                    }else if(type == 3){
                        TextView sina_nick = (TextView) findViewById(R.id.sina_nick);
                        sina_nick.setText("新浪");
                        tv_bind_weibo.setText("+绑定");
                        userInfoBean.getData().setXlbind(null);
                    }else if(type == 2){
                        TextView qq_nick = (TextView) findViewById(R.id.qq_nick);
                        qq_nick.setText("QQ");
                        tv_bind_qq.setText("+绑定");
                        userInfoBean.getData().setQqbind(null);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void doError() {

            }
        });    }

    /**
     * Runs after the stored authorization is cleared. Every outcome (not the start) goes on to
     * request the platform profile once, so a new authorization follows whether or not clearing
     * succeeded.
     */
    private UMAuthListener umdeleAuthListener = new UMAuthListener(){
        @Override
        public void onStart(SHARE_MEDIA platform) {

        }

        @Override
        public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
            mShareAPI.getPlatformInfo(ChangeContActivity.this,platform,umAuthListener);
        }

        @Override
        public void onError(SHARE_MEDIA platform, int action, Throwable throwable) {
            mShareAPI.getPlatformInfo(ChangeContActivity.this,platform,umAuthListener);
        }

        @Override
        public void onCancel(SHARE_MEDIA platform, int action) {
            mShareAPI.getPlatformInfo(ChangeContActivity.this,platform,umAuthListener);

        }
    };

    /**
     * Back finishes the screen. The phone button passes chgType 0 and the email button chgType 1,
     * while type is 0 for a phone code and 1 for an email code. Bind buttons set bindType before
     * branching, so a later logbind result updates the right row.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fanhui:
                finish();
                break;
            case R.id.tv_change_phone:
                // With a phone bound the current phone is verified; otherwise verification goes
                // through the email screen. userInfoBean and its data must be non-null here.
                if(userInfoBean.getData().getMobile()!=null&&userInfoBean.getData().getMobile().length()>3) {
                    Intent intent = new Intent(this, OldPhoneCodeActivity.class);
                    intent.putExtra("chgType", 0);
                    intent.putExtra("type", 0);
                    startActivity(intent);
                }else{
                    Intent intent = new Intent(this,OldEmailActivity.class);
                    intent.putExtra("chgType", 0);
                    intent.putExtra("type", 1);
                    startActivity(intent);

                }
                break;
            case R.id.tv_change_mail:
                // Mirrors the phone case: a bound email of more than three characters is verified
                // by email, otherwise by phone, with isNewEmail false either way.
                if(userInfoBean.getData().getEmail().length()>3) {
                    Intent intent = new Intent(ChangeContActivity.this, OldEmailActivity.class);
                    intent.putExtra("chgType", 1);
                    intent.putExtra("type", 1);
                    intent.putExtra("isNewEmail", false);
                    startActivity(intent);
                }else{
                    Intent intent = new Intent(this,OldPhoneCodeActivity.class);
                    intent.putExtra("chgType", 1);
                    intent.putExtra("type", 0);
                    intent.putExtra("isNewEmail", false);
                    startActivity(intent);
                }
                break;
            case R.id.tv_bind_qq:
                bindType = 2;
                // Nothing happens when the shared user or its data is null. A stored QQ nickname
                // means unbind; otherwise deleteOauth clears the saved authorization and
                // umdeleAuthListener asks for a fresh one.
                if (userInfoBean != null&&userInfoBean.getData()!=null) {
                    if (userInfoBean.getData().getQqbind() != null && !(userInfoBean.getData().getQqbind().equals(""))) {
                        unBind(2);
                    }else{
                        UMShareAPI.get(this).deleteOauth(this, SHARE_MEDIA.QQ, umdeleAuthListener);
                    }
                }
                break;
            case R.id.tv_bind_weixin:
                // Same flow for WeChat, code 1.
                bindType = 1;
                if (userInfoBean != null&&userInfoBean.getData()!=null) {
                    if (userInfoBean.getData().getWxbind() != null && !(userInfoBean.getData().getWxbind().equals(""))) {
                        unBind(1);
                    }else{
                        UMShareAPI.get(this).deleteOauth(this, SHARE_MEDIA.WEIXIN, umdeleAuthListener);
                    }
                }
                break;
            case R.id.tv_bind_weibo:
                // Same flow for Weibo (SINA), code 3.
                bindType = 3;
                if (userInfoBean != null&&userInfoBean.getData()!=null) {
                    if (userInfoBean.getData().getXlbind() != null && !(userInfoBean.getData().getXlbind().equals(""))) {
                        unBind(3);
                    }else{
                        UMShareAPI.get(this).deleteOauth(this, SHARE_MEDIA.SINA, umdeleAuthListener);
                    }
                }
                break;
            default:
                break;

        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered on each resume, so it is included when ChangeEmailActivity calls
        // ActivityCollector.finishAll after binding.
        ActivityCollector.addActivity(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityCollector.removeActivity(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ButterKnife.bind(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Hands activity results to the share SDK, which needs them to finish authorizations that
        // return from another app and to reach the listeners.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }
}
