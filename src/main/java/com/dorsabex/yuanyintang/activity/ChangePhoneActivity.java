/*
 * Lets a signed-in user bind a new mobile number by requesting an SMS code and then submitting the
 * number and code to the server. initData relabels the screen from the "chgType" extra, and
 * initEvent wires the phone-format watcher, the code request, the submit button and a fallback to
 * the email route. On a successful bind the stored login flag is cleared, and once
 * RequestErrorUtils.getToken calls back, the sign-in screen is opened and every activity tracked
 * by ActivityCollector is finished. The fallback and the submit request read static user data and
 * extras ("type", "code") that the opener must supply.
 */
package com.dorsabex.yuanyintang.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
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
import com.dorsabex.yuanyintang.utils.IsPhoneNum;
import com.dorsabex.yuanyintang.utils.RequestErrorUtils;
import com.dorsabex.yuanyintang.view.CommonDialog;

import okhttp3.Headers;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangePhoneActivity extends BaseActivity {
    private EditText et_phone;
    private EditText et_code;
    private Button bt_sure;
    private int codeBind;
    private TextView tv_code;
    private TextView tv_phone_wrong;
    private CommonDialog commonDialog;

    @Override
    public int getLayoutId() {
        return R.layout.activity_change_phone;
    }

    /**
     * Screen mode from the "chgType" extra; it stays -1 when the extra is missing, which keeps the
     * layout's own labels.
     */
    int chgType = -1;
    private TextView tips;
    private TextView type_title;
    private TextView nomoreway;


    @Override
    protected void initView() {
        et_phone = (EditText) findViewById(R.id.et_phone);
        et_code = (EditText) findViewById(R.id.et_code);
        bt_sure = (Button) findViewById(R.id.bt_sure);
        tv_code = (TextView) findViewById(R.id.tv_code);
        tips = (TextView) findViewById(R.id.tips);
        type_title = (TextView) findViewById(R.id.type_title);
        nomoreway= (TextView) findViewById(R.id.nomoreway);
        tv_phone_wrong= (TextView) findViewById(R.id.tv_phone_wrong);
    }

    @Override
    protected void initData() {
        chgType = getIntent().getIntExtra("chgType", -1);
        // Only mode 0 switches the texts to the "enter new phone number" wording; any other value
        // leaves the layout defaults.
        if (chgType == 0) {
            type_title.setText("输入新的手机号");
            et_phone.setHint("输入手机号");
            tips.setText("请填写新手机收到的验证码");
        }


    }

    @Override
    protected void initEvent() {

        TextWatcher watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any edit hides the error label first, so it only shows again if the check below
                // fails on the new text.
                tv_phone_wrong.setVisibility(View.INVISIBLE);
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The format check runs only when the raw text is exactly 11 characters, e.g.
                // while typing the 10th digit nothing is checked and the 11th triggers
                // IsPhoneNum.isMobile; shorter or longer input never shows the error.
                if (et_phone.getText().toString().length() == 11) {
                    if (!IsPhoneNum.isMobile(et_phone.getText().toString().trim())) {
                        tv_phone_wrong.setVisibility(View.VISIBLE);
                        return;
                    }
                }
            }
        };

        et_phone.addTextChangedListener(watcher);

        findViewById(R.id.fanhui).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        //获取验证码

        tv_code.setOnClickListener(v -> {
            // Requests a code of type "bind" for whatever is in the phone field, with no local
            // format check before sending.
            HttpParams params = new HttpParams();
            params.put("type", "bind");
            String url = HttpAdress.BASE_URL + "/api/member/code";
            params.put("mobile", et_phone.getText().toString());
            HandleResponseUtils.handleResponse("post", getApplicationContext(), url, params, new HandleResponseUtils.DoNext() {
                @Override
                public void doNext(String response, Headers headers) {
                    JSONObject jsonObject = null;
                    try {
                        jsonObject = new JSONObject(response);
                        int code = jsonObject.optInt("code");
                        codeBind = jsonObject.optInt("data");
                        // The 60 s countdown with 1 s ticks runs on tv_code itself; it starts only
                        // after the response parses as JSON, so a parse failure leaves the button
                        // untouched.
                        CountDownTimerUtils mCountDownTimerUtils = new CountDownTimerUtils(tv_code, 60000, 1000);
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
//提交验证码
        bt_sure.setOnClickListener(v -> {

            // Phone is checked before code, so with both fields empty only the "enter phone
            // number" toast appears.
            if (!TextUtils.isEmpty(et_phone.getText().toString())) {
                if (!TextUtils.isEmpty(et_code.getText().toString())) {

                    HttpParams params = new HttpParams();
                    String url = HttpAdress.BASE_URL + "/api/member/bindMobile";
                    // The "type" extra picks the verification route: 0 or absent sends "sms", any
                    // other value sends "email".
                    if (getIntent().getIntExtra("type", 0) == 0) {
                        params.put("type", "sms");
                    } else {
                        params.put("type", "email");
                    }
                    // The "code" extra is sent as text, e.g. 4821 becomes "4821" and a missing
                    // extra becomes "0".
                    params.put("uncode", getIntent().getIntExtra("code", 0) + "");
                    params.put("mobile", et_phone.getText().toString().trim());
                    params.put("code", et_code.getText().toString().trim());


                    if (url != null) {
                        HandleResponseUtils.handleResponse("post", getApplicationContext(), url, params, new HandleResponseUtils.DoNext() {
                            @Override
                            public void doNext(String responseString, Headers headers) {

                                    // The response body is not inspected; reaching doNext is
                                    // treated as success. commit writes synchronously, so the flag
                                    // is false before the token refresh starts.
                                    SharedPreferences.Editor editor = MainApplication.sp_userInfo.edit();
                                    editor.putBoolean("isLogined", false);
                                    editor.commit();
                                    // Navigation waits for the token callback: the sign-in screen
                                    // is started, listeners of "autorefresh" are notified, then
                                    // all collected activities are closed.
                                    RequestErrorUtils.getToken(new RequestErrorUtils.doNextCallBack() {
                                        @Override
                                        public void doNext() {
                                            startActivity(new Intent(getApplicationContext(), PwdSignActivity.class));
                                            sendBroadcast(new Intent("autorefresh"));
                                            ActivityCollector.finishAll();
                                        }
                                    });


                            }

                            @Override
                            public void doError() {

                            }
                        });
                    }
                } else {
                    Toast.makeText(getApplicationContext(), "请输入验证码", Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(getApplicationContext(), "请输入手机号", Toast.LENGTH_SHORT).show();
            }

        });

//没有更多的认证方式啦
        nomoreway.setOnClickListener(v->{
            String email = SelfZoneActivity.userInfoBean.getData().getEmail();
            // An email of fewer than 3 characters counts as none: "" shows the dialog, while "a@b"
            // (length 3) opens the email route.
            if (email == null || email.length() < 3) {
                commonDialog = new CommonDialog(this, "提示", "额，只能联系客服处理了~~~", "知道了", "", new CommonDialog.CommonDialogCallback() {
                    @Override
                    public void btnokClick(View v) {
                        commonDialog.dismiss();
                    }
                });
                // The dialog's ok button is hidden, leaving only the "知道了" action to close it.
                commonDialog.btn_ok.setVisibility(View.GONE);
                commonDialog.show();
            } else {
                Intent intent = new Intent(ChangePhoneActivity.this, OldEmailActivity.class);
                // The email screen is opened in mode 0 with "isBreak" set, the flags it reads to
                // know it came from this fallback.
                intent.putExtra("chgType", 0);
                intent.putExtra("isBreak", true);
                startActivity(intent);

            }

        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered on every resume so ActivityCollector.finishAll after a successful bind can
        // close this screen too.
        ActivityCollector.addActivity(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityCollector.removeActivity(this);
    }

}
