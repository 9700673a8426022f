/*
 * Binds a new email to the account in two steps. A tap on tv_code mails a verification code to the
 * address typed into et_phone and starts a 60-second countdown on that view. bt_sure then posts
 * the address, the new code and the earlier verification code passed in the intent to the bind
 * endpoint. On success every activity registered in ActivityCollector is finished, and nomoreway
 * offers phone verification only when the shared user has a phone.
 */
package com.dorsabex.yuanyintang.activity;

import android.content.Intent;
import android.text.TextUtils;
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
import com.dorsabex.yuanyintang.utils.IsPhoneNum;
import com.dorsabex.yuanyintang.view.CommonDialog;

import okhttp3.Headers;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangeEmailActivity extends BaseActivity {
    private EditText et_phone, et_code;
    private Button bt_sure;
    private TextView tv_code, type_title;
    private CommonDialog commonDialog;

    /**
     * The data field of the code-sending response as an int; optInt leaves it 0 when that field is
     * absent.
     */
    private int codeBind;
    private boolean email;
    private TextView nomoreway;

    @Override
    public int getLayoutId() {
        return R.layout.activity_change_email;
    }

    @Override
    protected void initView() {
        et_phone = (EditText) findViewById(R.id.et_phone);
        et_code = (EditText) findViewById(R.id.et_code);
        bt_sure = (Button) findViewById(R.id.bt_sure);
        tv_code = (TextView) findViewById(R.id.tv_code);
        type_title = (TextView) findViewById(R.id.type_title);
        nomoreway = (TextView)findViewById(R.id.nomoreway);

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
        tv_code.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The trimmed address must pass IsPhoneNum.isEmail; otherwise only a toast appears
                // and nothing is sent.
                if (IsPhoneNum.isEmail(et_phone.getText().toString().trim())) {
                    HttpParams httpParams = new HttpParams();
                    httpParams.put("type", "bind");
                    httpParams.put("email", et_phone.getText().toString().trim());
                    HandleResponseUtils.handleResponse("post", getApplicationContext(), HttpAdress.BASE_URL + "/api/com/email", httpParams, new HandleResponseUtils.DoNext() {
                        @Override
                        public void doNext(String resultJson, Headers headers) {
                            try {
                                JSONObject jsonObject = new JSONObject(resultJson);
                                jsonObject.optInt("code");
                                codeBind = jsonObject.optInt("data");
                                // 60000 ms in 1000 ms ticks gives a 60-step countdown on tv_code.
                                // It starts only after a reply parses as JSON, so no countdown
                                // runs when the request fails.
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
                } else {
                    Toast.makeText(ChangeEmailActivity.this, "邮箱格式有误", Toast.LENGTH_SHORT).show();
                }

            }
        });
        bt_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e("TAG", "onClick: 点了绑定邮箱");
                // Both checks use the untrimmed text, so a field of spaces passes and is sent as
                // an empty string after trim.
                if (!TextUtils.isEmpty(et_phone.getText().toString())) {
                    if (!TextUtils.isEmpty(et_code.getText().toString())) {
                        Log.e("TAG", "onClick: 添加参数");
                        HttpParams httpParams = new HttpParams();
                        //旧验证码的来源：type 为 1 时是邮箱，否则是短信
                        if (getIntent().getIntExtra("type", 0) == 1) {
                            httpParams.put("type", "email");
                        } else {
                            httpParams.put("type", "sms");
                        }
                        // uncode carries the earlier verification code from the intent's code
                        // extra; when the caller sent none it becomes "0".
                        httpParams.put("uncode", "" + getIntent().getIntExtra("code", 0));
                        httpParams.put("email", et_phone.getText().toString().trim());
                        httpParams.put("code", et_code.getText().toString().trim());
                        HandleResponseUtils.handleResponse("post", getApplicationContext(), HttpAdress.BASE_URL + "/api/member/bindEmail", httpParams, new HandleResponseUtils.DoNext() {
                            @Override
                            public void doNext(String resultJson, Headers headers) {
                                Log.e("TAG", "onClick: 请求成功");
                                MainApplication.sp_userInfo.edit();
                                // Success closes every screen registered with ActivityCollector,
                                // this one and ChangeContActivity included, rather than returning
                                // to the previous screen.
                                ActivityCollector.finishAll();

                            }

                            @Override
                            public void doError() {
                                Log.e("TAG", "onClick: 请求失败");
                            }
                        });
                    } else {
                        Toast.makeText(getApplicationContext(), "请输入验证码", Toast.LENGTH_SHORT).show();
                    }

                } else {
                    Toast.makeText(getApplicationContext(), "请输入手机号", Toast.LENGTH_SHORT).show();
                }
            }
        });


        nomoreway.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reads SelfZoneActivity.userInfoBean, which must be set. With no phone only a
                // notice dialog appears with its ok button hidden; otherwise phone verification
                // opens with chgType 1 and isBreak true.
                if(SelfZoneActivity.userInfoBean.getData().getMobile()==null) {
                    commonDialog = new CommonDialog(ChangeEmailActivity.this, "提示", "额，只能联系客服处理了~~~", "知道了", "", new CommonDialog.CommonDialogCallback() {
                        @Override
                        public void btnokClick(View v) {
                            commonDialog.dismiss();
                        }
                    });
                    commonDialog.btn_ok.setVisibility(View.GONE);
                    commonDialog.show();
                }else {
                    Intent intent = new Intent(ChangeEmailActivity.this, OldPhoneCodeActivity.class);
                    intent.putExtra("chgType", 1);
                    intent.putExtra("isBreak", true);
                    startActivity(intent);
                }
            }
        });



    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered on each resume so the finishAll after a successful bind also reaches this
        // screen.
        ActivityCollector.addActivity(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityCollector.removeActivity(this);
    }
}
