/*
 * Password sign-in screen: the user enters a phone number and password, and bt_sign posts them to
 * the login endpoint through HandleResponseUtils. A login response that parses stores the raw
 * response under "userInfoJson" with "isLogined" in MainApplication.sp_userInfo, sends an
 * "autorefresh" broadcast, loads the avatar into HomeActivity.user_icon and finishes the collected
 * activities. The register button opens RegistActivity with request code 0, and onActivityResult
 * copies the returned phone and password into the fields. A SoftKeyboardStateHelper records the
 * keyboard height so the password field can lift the form above it, and the layout is reset when
 * the keyboard closes.
 */
package com.dorsabex.yuanyintang.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.lzy.okgo.model.HttpParams;
import com.dorsabex.yuanyintang.utils.HttpAdress;
import com.dorsabex.yuanyintang.BaseActivity;
import com.dorsabex.yuanyintang.MainApplication;
import com.dorsabex.yuanyintang.R;
import com.dorsabex.yuanyintang.bean.UserInfoBean;
import com.dorsabex.yuanyintang.utils.ActivityCollector;
import com.dorsabex.yuanyintang.utils.DoubleDefault0Adapter;
import com.dorsabex.yuanyintang.utils.HandleResponseUtils;
import com.dorsabex.yuanyintang.utils.IntegerDefault0Adapter;
import com.dorsabex.yuanyintang.utils.LongDefault0Adapter;
import com.dorsabex.yuanyintang.utils.RequestErrorUtils;
import com.dorsabex.yuanyintang.utils.SoftKeyboardStateHelper;
import com.dorsabex.yuanyintang.view.CommonDialog;
import com.dorsabex.yuanyintang.view.ReboundScrollView;

import okhttp3.Headers;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 密码登录界面
 */

public class PwdSignActivity extends BaseActivity implements View.OnClickListener {


    private Button bt_registe;
    private Button bt_sign;
    private TextView tv_forget_pwd;
    /**
     * Last keyboard height in pixels from the keyboard listener; it stays 0 until the keyboard has
     * opened once, so the first tap on the password field adds no padding.
     */
    private int keyboardHeight;
    private String userName;
    private String userPwd;
    private TextView cancle_sign_botom;
    private EditText et_phone;
    private EditText et_pwd;
    private ImageView cancle_sign;
    private RequestErrorUtils.DoNextBean doNextBean;
    private ReboundScrollView scroll;
    /**
     * Editor on the shared user-info preferences, created in initView; the login callbacks write
     * through it, so initView must have run first.
     */
    private SharedPreferences.Editor editor;

    @Override
    public int getLayoutId() {
        return R.layout.activity_pwd_sign;
    }

    @Override
    protected void initView() {
        scroll = findViewById(R.id.scroll);
        editor = MainApplication.sp_userInfo.edit();
        bt_registe = findViewById(R.id.bt_registe);
        bt_sign = findViewById(R.id.bt_sign);
        bt_registe.setOnClickListener(this);
        bt_sign.setOnClickListener(this);
        tv_forget_pwd = findViewById(R.id.tv_forget_pwd);
        cancle_sign_botom = findViewById(R.id.cancle_sign_botom);
        tv_forget_pwd.setOnClickListener(this);
        cancle_sign_botom.setOnClickListener(this);
        et_phone = findViewById(R.id.et_phone);
        et_pwd = findViewById(R.id.et_pwd);
        cancle_sign = findViewById(R.id.cancle_sign);
        cancle_sign.setOnClickListener(this);

    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initEvent() {
        et_pwd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                show_keyboard_from(getApplicationContext(),et_pwd);
                // Bottom padding is a third of the keyboard height, e.g. a 900 px keyboard gives
                // 300 px; scrolling to the view's full height then brings the lower part of the
                // form above the keyboard.
                scroll.setPadding(0, 0, 0, keyboardHeight/3);
                scroll.scrollTo(0, scroll.getHeight());
            }
        });

        // ll_activity_view and softKeyboardStateHelper are inherited from BaseActivity; the
        // listener below only records the height on open and undoes the layout changes on close.
        softKeyboardStateHelper = new SoftKeyboardStateHelper(ll_activity_view);
        //注册监听
        softKeyboardStateHelper.addSoftKeyboardStateListener(new SoftKeyboardStateHelper.SoftKeyboardStateListener() {
            @Override
            public void onSoftKeyboardOpened(int keyboardHeightInPx) {
                keyboardHeight = keyboardHeightInPx;
            }

            @Override
            public void onSoftKeyboardClosed() {
                Log.e("TAG", "onLayoutChange: 监听到软键盘收起");
                // Reverts the padding and scroll set in the password click handler, then gives the
                // password field focus again.
                scroll.setPadding(0, 0, 0, 0);
                scroll.scrollTo(0, 0);
                et_pwd.setFocusable(true);
                et_pwd.setFocusableInTouchMode(true);
                et_pwd.requestFocus();
            }
        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancle_sign:
                finish();
                break;
            case R.id.cancle_sign_botom:
                // Home is started before finishAll, so a new screen is already launching when the
                // collected activities, this one included since onResume adds it, are closed.
                startActivity(new Intent(this, HomeActivity.class));
                ActivityCollector.finishAll();
                break;
            case R.id.tv_forget_pwd:
                // The dialog is kept in the inherited commonDialog field so its callback can
                // dismiss it; the positive button also finishes this screen, returning to
                // whichever screen opened it.
                commonDialog = new CommonDialog(this, "提示", "忘记密码了？先用手机号快捷登录吧~登录去改新的~", "也没其他办法", "好", new CommonDialog.CommonDialogCallback() {
                    @Override
                    public void btnokClick(View v) {
                        commonDialog.dismiss();
                        finish();
                    }
                });
                commonDialog.show();
                break;
            case R.id.bt_registe:
                // Request code 0 is what onActivityResult matches to prefill the credentials sent
                // back by RegistActivity.
                startActivityForResult(new Intent(this, RegistActivity.class), 0);
                break;
            case R.id.bt_sign:
                Log.e("TAG", "onClick: 登录按钮");
                if (TextUtils.isEmpty(et_phone.getText().toString())) {
                    Toast.makeText(getApplicationContext(), "请输入正确的手机号", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (TextUtils.isEmpty(et_pwd.getText().toString())) {
                    Toast.makeText(getApplicationContext(), "请输入密码", Toast.LENGTH_SHORT).show();
                    return;
                }

                // Phone and password are trimmed before sending, so surrounding spaces never reach
                // the server; "type" and "log_at" are fixed values sent with every password login.
                HttpParams params = new HttpParams();
                params.put("mobile",et_phone.getText().toString().trim());
                params.put("password",et_pwd.getText().toString().trim());
                params.put("type","pwd");
                params.put("log_at","3");

             HandleResponseUtils.handleResponse("post", getApplicationContext(), HttpAdress.BASE_URL + "/api/user/login", params, new HandleResponseUtils.DoNext() {
                 @Override
                 public void doNext(String responseString, Headers headers) {
                     Log.e("TAG", "onClick: "+responseString);
                     try {
                         // A JSONException here skips everything below, so no broadcast, no saved
                         // login state and no finishing happen for a malformed response.
                         JSONObject obj = new JSONObject(responseString);
                         obj.optInt("code");
                         sendBroadcast(new Intent("autorefresh"));
                         finish();
                         // commit writes synchronously, so the "userInfoJson" read just below
                         // already sees this response.
                         editor.putString("userInfoJson", responseString);
                         editor.putBoolean("isLogined", true);
                         editor.commit();

                    final   String userInfoJson = MainApplication.sp_userInfo.getString("userInfoJson", null);
                        if (userInfoJson != null) {
                            // Adapters are registered for both boxed and primitive int, double and
                            // long, so numeric fields get the same handling whether UserInfoBean
                            // declares them as objects or primitives.
                            Gson gson = new GsonBuilder()
                                    .registerTypeAdapter(Integer.class, new IntegerDefault0Adapter())
                                    .registerTypeAdapter(int.class, new IntegerDefault0Adapter())
                                    .registerTypeAdapter(Double.class, new DoubleDefault0Adapter())
                                    .registerTypeAdapter(double.class, new DoubleDefault0Adapter())
                                    .registerTypeAdapter(Long.class, new LongDefault0Adapter())
                                    .registerTypeAdapter(long.class, new LongDefault0Adapter())
                                    .create();
                            UserInfoBean userInfoBean = gson.fromJson(responseString, UserInfoBean.class);

                            if (userInfoBean != null) {

                                if(userInfoBean.getData().getHead_link()!=null)
                                {
                                    // Loads into HomeActivity's static user_icon view with the
                                    // default-avatar drawable as placeholder; asBitmap with
                                    // dontAnimate draws the still image without a fade.
                                    Glide.with(getApplicationContext()).load(userInfoBean.getData().getHead_link()).asBitmap().placeholder(R.drawable.morentouxiang).dontAnimate().into(HomeActivity.user_icon);

                                }

                            }
                        }
                        ActivityCollector.finishAll();
                     } catch (JSONException e) {
                         e.printStackTrace();
                     }
                 }

                 @Override
                 public void doError() {
                     Log.e("TAG", "onClick: 登失败");

                     // A failed request only sets "isLogined" to false; any "userInfoJson" stored
                     // by an earlier login stays in place.
                     editor.putBoolean("isLogined", false);
                     editor.commit();
                 }
             });

                break;
            default:
                break;
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with addActivity in onResume so finishAll no longer reaches this instance; the
        // keyboard is hidden for both fields so it does not stay up once the screen is gone.
        ActivityCollector.removeActivity(this);
        hide_keyboard_from(this, et_pwd);
        hide_keyboard_from(this, et_phone);

    }

    @Override
    protected void onResume() {
        super.onResume();
        ActivityCollector.addActivity(this);
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // resultCode 0 equals RESULT_CANCELED, which a plain back press also yields, so the
        // non-null data is what separates real returned credentials from abandoning registration.
        if (requestCode == 0 && resultCode == 0 && data != null) {
            et_phone.setText(data.getStringExtra("userName"));
            et_pwd.setText(data.getStringExtra("userPwd"));
        }
    }
}
