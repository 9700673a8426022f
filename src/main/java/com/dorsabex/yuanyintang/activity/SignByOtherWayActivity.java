/*
 * Collects a phone number and SMS code for a third-party account. The code button asks
 * RegSignUtils for an SMS code and starts a 60-second countdown on itself, but only for an
 * 11-character number. bind checks that both fields are filled, posts them with the account
 * extras, and on success stores the reply as the user info, marks the user logged in, loads the
 * avatar into the home screen and closes the pages held by ActivityCollector.
 */
package com.dorsabex.yuanyintang.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.dorsabex.yuanyintang.BaseActivity;
import com.dorsabex.yuanyintang.MainApplication;
import com.dorsabex.yuanyintang.R;
import com.dorsabex.yuanyintang.bean.UserInfoBean;
import com.dorsabex.yuanyintang.utils.ActivityCollector;
import com.dorsabex.yuanyintang.utils.CountDownTimerUtils;
import com.dorsabex.yuanyintang.utils.DoubleDefault0Adapter;
import com.dorsabex.yuanyintang.utils.HandleResponseUtils;
import com.dorsabex.yuanyintang.utils.HttpAdress;
import com.dorsabex.yuanyintang.utils.IntegerDefault0Adapter;
import com.dorsabex.yuanyintang.utils.LongDefault0Adapter;
import com.dorsabex.yuanyintang.utils.RegSignUtils;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.lzy.okgo.model.HttpParams;

import okhttp3.Headers;

/**
 * 第三方账号绑定手机号: binds the platform account from the extras (uid, nickname, iconurl, sex,
 * type) to a phone number checked by SMS code, then signs in like SignActivity's SMS login.
 */
public class SignByOtherWayActivity extends BaseActivity {
    private EditText et_phone;
    private EditText et_code;
    private TextView tv_get_code;

    @Override
    public int getLayoutId() {
        return R.layout.activity_sign_by_other_way;
    }

    @Override
    protected void initView() {
        et_phone = (EditText) findViewById(R.id.et_phone);
        et_code = (EditText) findViewById(R.id.et_code);
        tv_get_code = (TextView) findViewById(R.id.tv_get_code);
    }

    @Override
    protected void initEvent() {
        findViewById(R.id.fanhui).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tv_get_code.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String phone = et_phone.getText().toString().trim();
                // Any other length does nothing, so no code is requested and the countdown does
                // not start.
                if (phone.length() == 11) {
                    // The countdown runs 60000 ms in 1000 ms ticks on tv_get_code.
                    new RegSignUtils().getCode("sms", phone, SignByOtherWayActivity.this, new CountDownTimerUtils(tv_get_code, 60000, 1000));
                }
            }
        });
        findViewById(R.id.bt_sure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bind();
            }
        });
    }

    @Override
    protected void initData() {
    }

    private void bind() {
        String phone = et_phone.getText().toString().trim();
        String code = et_code.getText().toString().trim();
        // Only emptiness is checked here; whether the number and code match is left to the server.
        if (TextUtils.isEmpty(phone)) {
            Toast.makeText(getApplicationContext(), "请输入正确的手机号", Toast.LENGTH_SHORT).show();
            return;
        }
        if (TextUtils.isEmpty(code)) {
            Toast.makeText(getApplicationContext(), "请输入验证码", Toast.LENGTH_SHORT).show();
            return;
        }
        // getStringExtra yields null for any account extra the starting page did not put in.
        Intent data = getIntent();
        HttpParams params = new HttpParams();
        params.put("mobile", phone);
        params.put("code", code);
        params.put("openid", data.getStringExtra("uid"));
        params.put("nickname", data.getStringExtra("nickname"));
        params.put("head", data.getStringExtra("iconurl"));
        params.put("sex", data.getStringExtra("sex"));
        params.put("type", data.getStringExtra("type"));
        params.put("log_at", "3");
        // doNext receives the reply body and headers; doError is empty, so after a failure the
        // page stays open with the entered values.
        HandleResponseUtils.handleResponse("post", getApplicationContext(),
                HttpAdress.BASE_URL + HttpAdress.BIND_SIGN, params, new HandleResponseUtils.DoNext() {
                    @Override
                    public void doNext(String response, Headers headers) {
                        //重新获取数据
                        sendBroadcast(new Intent("autorefresh"));
                        Toast.makeText(getApplicationContext(), "登录成功~~", Toast.LENGTH_SHORT).show();
                        // The raw reply is saved as userInfoJson together with isLogined = true;
                        // commit writes them synchronously before the avatar is loaded.
                        SharedPreferences.Editor editor = MainApplication.sp_userInfo.edit();
                        editor.putString("userInfoJson", response);
                        editor.putBoolean("isLogined", true);
                        editor.commit();
                        // The same adapter is registered for both the boxed and primitive forms of
                        // int, double and long, so fields of either form in UserInfoBean are read
                        // through it.
                        Gson gson = new GsonBuilder()
                                .registerTypeAdapter(Integer.class, new IntegerDefault0Adapter())
                                .registerTypeAdapter(int.class, new IntegerDefault0Adapter())
                                .registerTypeAdapter(Double.class, new DoubleDefault0Adapter())
                                .registerTypeAdapter(double.class, new DoubleDefault0Adapter())
                                .registerTypeAdapter(Long.class, new LongDefault0Adapter())
                                .registerTypeAdapter(long.class, new LongDefault0Adapter())
                                .create();
                        UserInfoBean userInfoBean = gson.fromJson(response, UserInfoBean.class);
                        // Each step of the chain is checked, so a reply without data or without a
                        // head link skips the avatar instead of throwing.
                        if (userInfoBean != null && userInfoBean.getData() != null && userInfoBean.getData().getHead_link() != null) {
                            // Loads into the static user_icon view of HomeActivity, showing the
                            // default avatar while the image loads.
                            Glide.with(getApplicationContext()).load(userInfoBean.getData().getHead_link())
                                    .asBitmap().placeholder(R.drawable.morentouxiang)
                                    .dontAnimate().into(HomeActivity.user_icon);
                        }
                        //登录成功后
                        ActivityCollector.finishAll();
                        finish();
                    }

                    @Override
                    public void doError() {
                    }
                });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Added on every resume and removed on destroy, so once shown this page stays in
        // ActivityCollector until it is destroyed.
        ActivityCollector.addActivity(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityCollector.removeActivity(this);
    }
}
