/*
 * Changes the account password with a code sent to the bound email address. initEvent shows the
 * user's email, requests a "pwd" email code with a 60 s countdown, and on submit compares the two
 * trimmed passwords before posting code, password and confirmation. A successful change clears the
 * stored login flag and, once the token callback runs, broadcasts "autorefresh", opens the sign-in
 * screen and finishes all activities tracked by ActivityCollector.
 */
package com.dorsabex.yuanyintang.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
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

import okhttp3.Headers;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangePwdByEMActivity extends BaseActivity {
    private EditText et_pwd;
    private String TAG = "TAG";
    private EditText et_pwd2;
    private EditText et_code;
    private TextView bt_getcode;
    private TextView tv_phone;
    private Button bt_sure;
    private int codePwd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // initEvent comes before initData, and it reads the view fields, so initView must already
        // have filled them during super.onCreate.
        initEvent();
        initData();
    }
    @Override
    public int getLayoutId() {
        return R.layout.activity_change_pwd_by_em;
    }

    @Override
    protected void initView() {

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
        // Shows the address the code goes to, taken from SelfZoneActivity.userInfoBean, which must
        // already be loaded.
        tv_phone.setText("" + SelfZoneActivity.userInfoBean.getData().getEmail());


        bt_getcode.setOnClickListener(v -> {
            HttpParams params = new HttpParams();
            params.put("type", "pwd");
            // The code is requested from the email endpoint with type "pwd"; no address is sent
            // with the request.
            String url = HttpAdress.BASE_URL + "/api/com/email";
            HandleResponseUtils.handleResponse("post", getApplicationContext(), url, params, new HandleResponseUtils.DoNext() {
                @Override
                public void doNext(String response, Headers headers) {
                    JSONObject jsonObject = null;
                    try {
                        jsonObject = new JSONObject(response);

                        codePwd = jsonObject.optInt("data");
                        // The 60 s countdown with 1 s ticks runs on bt_getcode and starts only
                        // when the response parses as JSON.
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
//确定按钮
        bt_sure.setOnClickListener(v -> {
            Log.e(TAG, "点击: " );

            // The parameters are built before the match check, but they are only sent when the two
            // passwords agree.
            HttpParams params = new HttpParams();
            params.put("code", "" + et_code.getText().toString().trim());
            params.put("password", et_pwd.getText().toString().trim());
            params.put("confirm", et_pwd2.getText().toString().trim());

            // Comparison uses trimmed text, so "abc " and "abc" count as equal, matching the
            // trimmed values that are sent.
            if (et_pwd.getText().toString().trim().equals(et_pwd2.getText().toString().trim())) {
                String url = HttpAdress.BASE_URL + "/api/user/epassword";
                HandleResponseUtils.handleResponse("post", getApplicationContext(), url, params, new HandleResponseUtils.DoNext() {
                    @Override
                    public void doNext(String response, Headers headers) {
                        Log.e(TAG, "doNext: " + response);
                        JSONObject jsonObject = null;
                        try {
                            jsonObject = new JSONObject(response);

                            int code = jsonObject.optInt("code");
                            // The body is not inspected: any response that parses shows the
                            // success toast and clears the login flag with a synchronous commit.
                            Toast.makeText(getApplicationContext(), "密码修改成功", Toast.LENGTH_SHORT).show();
                            SharedPreferences.Editor edit = MainApplication.sp_userInfo.edit();
                            edit.putBoolean("isLogined", false);
                            edit.commit();

                            // The flag was just committed as false, so the token refresh and the
                            // return to the sign-in screen follow.
                            if (!MainApplication.sp_userInfo.getBoolean("isLogined", false)) {
                                RequestErrorUtils.getToken(new RequestErrorUtils.doNextCallBack() {
                                    @Override
                                    public void doNext() {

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
                        // Failure is only logged, and the screen stays as it is so the user can
                        // try again.
                        Log.e(TAG, "修改失败: " );

                    }
                });
            } else {
                // When the passwords differ no request is made, only this toast.
                Toast.makeText(getApplicationContext(), "两次密码不一致", Toast.LENGTH_SHORT).show();
            }


        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered on each resume so finishAll after a successful change also closes this
        // screen.
        ActivityCollector.addActivity(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityCollector.removeActivity(this);
    }
}
