/*
 * Changes the account password with an SMS code sent to the bound phone, and offers a switch to
 * the email-based screen. initEvent shows the user's mobile, requests a "pwd" code with a 60 s
 * countdown, and posts code, password and confirmation to the server without comparing the two
 * passwords locally. A soft-keyboard listener records the keyboard height so the scroll view can
 * be padded and scrolled when the confirm field is tapped, and reset when the keyboard closes.
 * After success the login flag is cleared and, after the token callback, the sign-in screen opens
 * and all activities tracked by ActivityCollector are finished.
 */
package com.dorsabex.yuanyintang.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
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
import com.dorsabex.yuanyintang.utils.RequestErrorUtils;
import com.dorsabex.yuanyintang.utils.SoftKeyboardStateHelper;

import okhttp3.Headers;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangePwdActivity extends BaseActivity {

    private String TAG = "TAG";
    private EditText et_pwd2;
    private EditText et_pwd;
    private EditText et_code;
    private TextView bt_getcode;
    private TextView tv_phone;
    private Button cgpwd_by_em;
    private Button bt_sure;
    private int codePwd;


    @Override
    public int getLayoutId() {
        return R.layout.activity_change_pwd;
    }


    @Override
    protected void initView() {

        scroll = (ScrollView) findViewById(R.id.scroll);
        cgpwd_by_em = (Button) findViewById(R.id.cgpwd_by_em);
        bt_getcode = (TextView) findViewById(R.id.bt_getcode);
        bt_sure = (Button) findViewById(R.id.bt_sure);
        et_pwd2 = (EditText) findViewById(R.id.et_pwd2);
        et_pwd = (EditText) findViewById(R.id.et_pwd);
        et_code = (EditText) findViewById(R.id.et_code);
        tv_phone = (TextView) findViewById(R.id.tv_phone);
    }

    @Override
    protected void initData() {


    }

    @Override
    protected void initEvent() {

        findViewById(R.id.fanhui).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });


        //点击输入框上来显示
        et_pwd2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                show_keyboard_from(getApplicationContext(), et_pwd2);
                // Pads the bottom by the keyboard height minus the bottom bar, e.g. keyboard 800
                // px and bar 120 px give 680 px, so the confirm field can scroll above the
                // keyboard.
                scroll.setPadding(0, 0, 0, keyboardHeight - ll_botom.getHeight());
                scroll.scrollTo(0, scroll.getHeight() - ll_botom.getHeight());
            }
        });
        // The helper watches ll_activity_view, and its open callback supplies the height used by
        // the tap handler above.
        softKeyboardStateHelper = new SoftKeyboardStateHelper(ll_activity_view);
        softKeyboardStateHelper.addSoftKeyboardStateListener(new SoftKeyboardStateHelper.SoftKeyboardStateListener() {
            @Override
            public void onSoftKeyboardOpened(int keyboardHeightInPx) {
                // Only the latest height is kept; keyboardHeight stays 0 until the first open
                // event.
                keyboardHeight = keyboardHeightInPx;
            }

            @Override
            public void onSoftKeyboardClosed() {
                Log.e(TAG, "onLayoutChange: 监听到软键盘收起");
                // Undoes the padding and scroll from the tap handler so the layout returns to its
                // resting position.
                scroll.setPadding(0, 0, 0, 0);
                scroll.scrollTo(0, 0);

                // Focus is put back on the confirm field after the keyboard closes so the next tap
                // continues in the same field.
                et_pwd2.setFocusable(true);

                et_pwd2.setFocusableInTouchMode(true);
                et_pwd2.requestFocus();
            }
        });


        // Concatenating with "" turns the value into a String; it expects
        // SelfZoneActivity.userInfoBean to already hold the loaded user data.
        tv_phone.setText("" + SelfZoneActivity.userInfoBean.getData().getMobile());

        bt_getcode.setOnClickListener(v -> {
            HttpParams params = new HttpParams();
            // Only the "pwd" type is sent; no phone number is sent with this request.
            params.put("type", "pwd");


            String url = HttpAdress.BASE_URL + "/api/member/code";
            HandleResponseUtils.handleResponse("post", getApplicationContext(), url, params, new HandleResponseUtils.DoNext() {
                @Override
                public void doNext(String response, Headers headers) {
                    JSONObject jsonObject = null;
                    try {
                        jsonObject = new JSONObject(response);

                        codePwd = jsonObject.optInt("data");
                        // The countdown is tied to bt_getcode for 60 s in 1 s steps and starts
                        // only when the response parses as JSON.
                        CountDownTimerUtils mCountDownTimerUtils = new CountDownTimerUtils(bt_getcode, 60000, 1000);
                        mCountDownTimerUtils.start();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }


                }

                @Override
                public void doError() {

                }
            });
        });


        bt_sure.setOnClickListener(v -> {

            // Password and confirmation are sent as entered (trimmed), and their match is left to
            // the server.
            HttpParams params = new HttpParams();
            params.put("code", "" + et_code.getText().toString().trim());
            params.put("password", et_pwd.getText().toString().trim());
            params.put("confirm", et_pwd2.getText().toString().trim());

            String url = HttpAdress.BASE_URL + "/api/user/password";
            HandleResponseUtils.handleResponse("post", getApplicationContext(), url, params, new HandleResponseUtils.DoNext() {
                @Override
                public void doNext(String response, Headers headers) {
                    JSONObject jsonObject = null;
                    try {
                        jsonObject = new JSONObject(response);

                        int code = jsonObject.optInt("code");
                        Toast.makeText(getApplicationContext(), "密码修改成功", Toast.LENGTH_SHORT).show();


                        // The body is not inspected: reaching doNext shows the success toast and
                        // clears the login flag with a synchronous commit.
                        SharedPreferences.Editor edit = MainApplication.sp_userInfo.edit();
                        edit.putBoolean("isLogined", false);
                        edit.commit();

                        // This reads back the false just committed, so the token refresh and the
                        // navigation that follows run whenever the response parses.
                        if (!MainApplication.sp_userInfo.getBoolean("isLogined", false)) {
                            RequestErrorUtils.getToken(new RequestErrorUtils.doNextCallBack() {
                                @Override
                                public void doNext() {

                                    // The broadcast and the sign-in screen come before finishAll,
                                    // which closes every activity the collector holds.
                                    sendBroadcast(new Intent("autorefresh"));
                                    startActivity(new Intent(getApplicationContext(), PwdSignActivity.class));
                                    ActivityCollector.finishAll();
                                }
                            });
                        }


                    } catch (JSONException e) {
                        e.printStackTrace();
                    }


                }

                @Override
                public void doError() {

                }
            });

        });


        //更换密码
        cgpwd_by_em.setOnClickListener(v -> {


            // An email of 3 characters or fewer counts as not bound here, e.g. "a@b" gets the
            // toast; a longer address opens the email screen and closes this one.
            if (SelfZoneActivity.userInfoBean.getData().getEmail() == null || SelfZoneActivity.userInfoBean.getData().getEmail().length() <= 3) {
                Toast.makeText(getApplicationContext(), "没有绑定邮箱", Toast.LENGTH_SHORT).show();
            } else {
                startActivity(new Intent(getApplicationContext(), ChangePwdByEMActivity.class));
                finish();
            }
        });
    }

    /**
     * Keyboard height in px from the last open event, read by the confirm field's tap handler.
     */
    public int keyboardHeight;
    private ScrollView scroll;


    @Override
    protected void onResume() {
        super.onResume();
        // Registered on each resume so finishAll after a password change closes this screen as
        // well.
        ActivityCollector.addActivity(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityCollector.removeActivity(this);
    }

}
