/*
 * Registration screen: the user enters a phone number, requests an SMS code through RegSignUtils,
 * then submits phone, code and password to the register endpoint. When that response parses, the
 * phone is remembered in MainApplication.sp_userInfo, the credentials are set as the result read
 * by PwdSignActivity, and a password login is sent straight away; its success stores uid, nickname
 * and "isLogined" and finishes the collected activities. The submit button is clickable only while
 * the agreement checkbox is checked, an inline warning flags an 11-digit number that IsPhoneNum
 * rejects, and keyboard handling follows the sign-in screen but pads by half the keyboard height.
 */
package com.dorsabex.yuanyintang.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lzy.okgo.model.HttpParams;
import com.dorsabex.yuanyintang.utils.HttpAdress;
import com.dorsabex.yuanyintang.BaseActivity;
import com.dorsabex.yuanyintang.MainApplication;
import com.dorsabex.yuanyintang.R;
import com.dorsabex.yuanyintang.utils.ActivityCollector;
import com.dorsabex.yuanyintang.utils.CountDownTimerUtils;
import com.dorsabex.yuanyintang.utils.HandleResponseUtils;
import com.dorsabex.yuanyintang.utils.IsPhoneNum;
import com.dorsabex.yuanyintang.utils.RegSignUtils;
import com.dorsabex.yuanyintang.utils.SoftKeyboardStateHelper;
import com.dorsabex.yuanyintang.utils.VerifyTimeCount;
import com.dorsabex.yuanyintang.view.ReboundScrollView;

import okhttp3.Headers;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册界面
 */
public class RegistActivity extends BaseActivity implements View.OnClickListener {


    private TextView tv_get_code;
    private EditText et_phone_num;
    private EditText et_code;
    private EditText et_pwd;
    private VerifyTimeCount verifyTimeCount;
    /**
     * Receives the value RegSignUtils.getCode returns when a code is requested; submission sends
     * whatever the user typed in et_code.
     */
    int code;
    private int keyboardHeight;
    private Button bt_yanzheng;
    private TextView cancle_sign_botom;
    private CheckBox ckx;
    private ReboundScrollView scroll;
    private ImageView cancle_sign;
    /**
     * Set from the "msg" field of the register response.
     */
    private String msg;
    private SharedPreferences.Editor editor;

    @Override
    public int getLayoutId() {
        return R.layout.activity_regist;
    }

    @Override
    protected void initView() {
        editor = MainApplication.sp_userInfo.edit();
        scroll = findViewById(R.id.scroll);
        tv_get_code = findViewById(R.id.tv_get_code);
        cancle_sign_botom = findViewById(R.id.cancle_sign_botom);
        cancle_sign_botom.setOnClickListener(this);
        tv_get_code.setOnClickListener(this);
        et_phone_num = findViewById(R.id.et_phone_num);
        et_code = findViewById(R.id.et_code);
        et_pwd = findViewById(R.id.et_pwd);
        bt_yanzheng = findViewById(R.id.sign_by_code);
        bt_yanzheng.setOnClickListener(this);
        cancle_sign = findViewById(R.id.cancle_sign);
        cancle_sign.setOnClickListener(this);
        ckx = findViewById(R.id.ckx);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initEvent() {

        et_pwd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                show_keyboard_from(getApplicationContext(), et_pwd);
                // Padding is half the keyboard height, e.g. 900 px gives 450 px, then the scroll
                // moves to the bottom of the form; keyboardHeight is 0 until the keyboard has
                // opened once.
                scroll.setPadding(0, 0, 0, keyboardHeight / 2);
                scroll.scrollTo(0, scroll.getHeight());
            }
        });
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
                scroll.setPadding(0, 0, 0, 0);
                scroll.scrollTo(0, 0);
                et_pwd.setFocusable(true);
                et_pwd.setFocusableInTouchMode(true);
                et_pwd.requestFocus();
            }
        });
        et_phone_num.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // onTextChanged runs before afterTextChanged on each edit, so the warning is
                // hidden first and shown again only if the check below fails.
                findViewById(R.id.tv_phone_wrong).setVisibility(View.INVISIBLE);
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The format check runs only at exactly 11 characters, so shorter or longer input
                // never shows the warning; the pattern itself is decided by IsPhoneNum.isMobile.
                if (et_phone_num.getText().length() == 11) {
                    if (!IsPhoneNum.isMobile(et_phone_num.getText().toString().trim())) {
                        findViewById(R.id.tv_phone_wrong).setVisibility(View.VISIBLE);
                    } else {
                        findViewById(R.id.tv_phone_wrong).setVisibility(View.INVISIBLE);
                    }
                }

            }
        });
        ckx.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Besides clickability, the look tracks the box: red background with white text
                // when checked, the plain shape with grey text when not; until the box first
                // changes, the button keeps whatever state the layout gives it.
                if (isChecked) {
                    bt_yanzheng.setClickable(true);
                    bt_yanzheng.setBackgroundResource(R.drawable.shape_button_red);
                    bt_yanzheng.setTextColor(Color.parseColor("#ffffff"));
                } else {
                    bt_yanzheng.setClickable(false);
                    bt_yanzheng.setBackgroundResource(R.drawable.shape_button);
                    bt_yanzheng.setTextColor(Color.parseColor("#666666"));
                }
            }
        });
        findViewById(R.id.ll_user_notice).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getApplicationContext(), UserNoticeActivity.class);
                // The extra "stringType" is set to "userNotice" for UserNoticeActivity to read.
                intent.putExtra("stringType", "userNotice");
                startActivity(intent);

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
                // Same order as on the sign-in screen: home starts before finishAll closes the
                // collected activities.
                startActivity(new Intent(this, HomeActivity.class));
                ActivityCollector.finishAll();
                break;
            case R.id.tv_get_code:
                if (TextUtils.isEmpty(et_phone_num.getText().toString())) {
                    Toast.makeText(getApplicationContext(), "请输入手机号", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The countdown is attached to tv_get_code with a total of 1000L * 60 = 60,000 ms
                // and a 1,000 ms step; only an empty phone field is rejected before the request.
                code = new RegSignUtils().getCode("reg", et_phone_num.getText().toString().trim(), getApplicationContext(), new CountDownTimerUtils(tv_get_code, 1000L * 60, 1000L));
                break;
            case R.id.sign_by_code:
                // Checks run in order and stop at the first failure with a toast: phone present
                // and at least 11 characters, code present, password present, then password length
                // from 6 to 16.
                if (TextUtils.isEmpty(et_phone_num.getText().toString()) || et_phone_num.getText().length() < 11) {
                    Toast.makeText(getApplicationContext(), "请输入正确的手机号", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (TextUtils.isEmpty(et_code.getText().toString())) {
                    Toast.makeText(getApplicationContext(), "请输入验证码", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (TextUtils.isEmpty(et_pwd.getText().toString())) {
                    Toast.makeText(getApplicationContext(), "请输入密码", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (et_pwd.getText().length() < 6 || et_pwd.getText().length() > 16) {
                    Toast.makeText(getApplicationContext(), "密码长度必须在6~16位之间", Toast.LENGTH_SHORT).show();
                    return;
                }
                HttpParams params = new HttpParams();
                params.put("mobile", et_phone_num.getText().toString().trim());
                params.put("password", et_pwd.getText().toString().trim());
                params.put("code", et_code.getText().toString().trim());
                HandleResponseUtils.handleResponse("post", getApplicationContext(), HttpAdress.BASE_URL + "/api/user/reg", params, new HandleResponseUtils.DoNext() {
                    @Override
                    public void doNext(String response, Headers headers) {
                        try {
                            // Whether this parses decides everything after it: a JSONException
                            // skips remembering the phone, setting the result and the follow-up
                            // login, and the screen stays open.
                            JSONObject obj = new JSONObject(response);
                            msg = obj.optString("msg");
                            obj.optInt("code");
                            //记住账号
                            editor.putString("userName", et_phone_num.getText().toString().trim());
                            editor.commit();
                            //将注册页面中输入的账号密码回传给登录页面
                            Intent  intent = new Intent();
                            intent.putExtra("userName",et_phone_num.getText().toString().trim());
                            intent.putExtra("userPwd",et_pwd.getText().toString().trim());
                            // setResult has to happen before the screen finishes; the keys
                            // "userName" and "userPwd" and result code 0 are exactly what
                            // PwdSignActivity's onActivityResult looks for.
                            setResult(0,intent);
                            // The follow-up login sends mobile, password and type only, without
                            // the "log_at" value the sign-in screen adds.
                            HttpParams params = new HttpParams();
                            params.put("mobile", et_phone_num.getText().toString().trim());
                            params.put("password", et_pwd.getText().toString().trim());
                            params.put("type", "pwd");
                            HandleResponseUtils.handleResponse("post", getApplicationContext(), HttpAdress.BASE_URL + "/api/user/login", params, new HandleResponseUtils.DoNext() {
                                @Override
                                public void doNext(String responseString, Headers headers) {
                                    try {
                                        JSONObject obj = new JSONObject(responseString);
                                        obj.optInt("code");
                                        // This local editor shadows the field; both edit the same
                                        // sp_userInfo preferences, which is why the field is
                                        // reached through RegistActivity.this below. uid and
                                        // nickname come from the top level of the login response,
                                        // "expire" from its "data" object.
                                        SharedPreferences.Editor editor = MainApplication.sp_userInfo.edit();
                                        editor.putString("userName",et_phone_num.getText().toString().trim());
                                        editor.putInt("uid", obj.optInt("id"));
                                        editor.putString("nickName", obj.optString("nickname"));
                                        editor.commit();
                                        JSONObject objData = obj.optJSONObject("data");
                                        objData.optLong("expire");

                                        RegistActivity.this.editor.putBoolean("isLogined", true);
                                        RegistActivity.this.editor.commit();
                                        // This screen is finished directly, then finishAll closes
                                        // the collected activities, including the sign-in screen
                                        // added there in onResume.
                                        finish();
                                        ActivityCollector.finishAll();
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }

                                @Override
                                public void doError() {

                                    // Here "editor" is the activity's field, since the local
                                    // editor exists only inside doNext; a failed login marks the
                                    // user as logged out.
                                    editor.putBoolean("isLogined", false);
                                    editor.commit();
                                }
                            });
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void doError() {
                        // A failed registration is handed to the inherited handler as message 101,
                        // leaving the preferences untouched.
                        handler.sendEmptyMessage(101);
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
        if (verifyTimeCount != null) {
            verifyTimeCount.cancel();
            verifyTimeCount = null;
        }
    }
}
