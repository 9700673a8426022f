/*
 * Verifies ownership through an SMS code sent to the account's current phone, as the first step
 * before binding a new phone or email. The get-code button posts an "unbind" code request and
 * starts a 60-second countdown; confirming validates the typed code and forwards it, together with
 * the incoming "chgType", "type" and, for email, "isNewEmail" extras, to ChangePhoneActivity or
 * ChangeEmailActivity. The no-phone row falls back to email verification, but only if the account
 * has a usable email and this screen was not itself opened as a fallback; otherwise it shows a
 * contact-support dialog. User data comes from the static SelfZoneActivity.userInfoBean, and the
 * screen registers itself with ActivityCollector while alive.
 */
package com.dorsabex.yuanyintang.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lzy.okgo.model.HttpParams;
import com.dorsabex.yuanyintang.utils.HttpAdress;
import com.dorsabex.yuanyintang.BaseActivity;
import com.dorsabex.yuanyintang.R;
import com.dorsabex.yuanyintang.bean.UserInfoBean;
import com.dorsabex.yuanyintang.utils.ActivityCollector;
import com.dorsabex.yuanyintang.utils.CountDownTimerUtils;
import com.dorsabex.yuanyintang.utils.HandleResponseUtils;
import com.dorsabex.yuanyintang.view.CommonDialog;

import okhttp3.Headers;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 老手机号码验证页面
 */
public class OldPhoneCodeActivity extends BaseActivity implements View.OnClickListener {
    TextView tv_phone;
    private EditText et_code;
    /**
     * Filled from the "chgType" extra with -1 as its default, while the confirm handler reads the
     * extra again with 0 as its default.
     */
    private int chgType = 0;
    private Button bt_sure;
    private TextView bt_getcode;
    /**
     * First holds the "data" value from the code-request reply, then the typed code that is passed
     * on as the "code" extra.
     */
    private int codeBind;
    TextView tv_type_title;
    /**
     * Copied from SelfZoneActivity.userInfoBean in initEvent; the no-phone handler reads the email
     * from it.
     */
    private UserInfoBean userInfoBean;
    TextView tv_noway;
    private CommonDialog commonDialog;
    private RelativeLayout rl_no_phone;


    @Override
    public int getLayoutId() {
        return R.layout.activity_old_phone_code;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState, @Nullable PersistableBundle persistentState) {
        super.onCreate(savedInstanceState, persistentState);
        chgType = getIntent().getIntExtra("chgType", -1);
    }

    @Override
    protected void initView() {
        rl_no_phone = (RelativeLayout) findViewById(R.id.rl_no_phone);
        rl_no_phone.setOnClickListener(this);
        tv_phone = (TextView) findViewById(R.id.tv_phone);
        tv_noway = (TextView) findViewById(R.id.tv_noway);
        bt_sure = (Button) findViewById(R.id.bt_sure);
        et_code = (EditText) findViewById(R.id.et_code);
        bt_getcode = (TextView) findViewById(R.id.bt_getcode);
        tv_type_title = (TextView) findViewById(R.id.tv_type_title);
        // Builds the prompt from the static user data directly, so that data must be loaded before
        // this screen opens.
        tv_type_title.setText(SelfZoneActivity.userInfoBean.getData().getMobile() + "收到的短信验证码");
        bt_getcode.setOnClickListener(this);

        // The field is assigned only in initEvent, so tv_phone is filled here only if it already
        // holds a value at this point.
        if (userInfoBean != null) {
            tv_phone.setText("" + userInfoBean.getData().getMobile());
        }
        bt_sure.setOnClickListener(this);

    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initEvent() {


        userInfoBean = SelfZoneActivity.userInfoBean;
        findViewById(R.id.fanhui).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


        // Hides the fallback text when the caller marks the flow as a new-email binding.
        if (getIntent().getBooleanExtra("isNewEmail", false)) {
            tv_noway.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_sure:
                // Checks run in order: an empty field gives the "enter a code" toast, and
                // non-numeric input gives the "wrong code" toast.
                if (!TextUtils.isEmpty(et_code.getText().toString())) {
                    // The server checks the typed code when the new phone or address is bound ("uncode").
                    if (et_code.getText().toString().trim().matches("\\d{1,9}")) {
                        // The \d{1,9} check caps the value at 999,999,999, below
                        // Integer.MAX_VALUE, so parseInt cannot overflow; a value such as "0042"
                        // becomes 42.
                        codeBind = Integer.parseInt(et_code.getText().toString().trim());
                        // Here a missing "chgType" defaults to 0 and leads to the phone-change
                        // screen; OldEmailActivity uses 1 as its default instead.
                        if (getIntent().getIntExtra("chgType", 0) == 0) {
                            Intent intent = new Intent(this, ChangePhoneActivity.class);
                            intent.putExtra("code", codeBind);
                            intent.putExtra("chgType", getIntent().getIntExtra("chgType", 0));
                            intent.putExtra("type", getIntent().getIntExtra("type", 0));
                            startActivity(intent);
                            finish();
                        } else {
                            Intent intent = new Intent(this, ChangeEmailActivity.class);
                            intent.putExtra("code", codeBind);
                            intent.putExtra("chgType", getIntent().getIntExtra("chgType", 0));
                            intent.putExtra("type", getIntent().getIntExtra("type", 0));
                            // Only the email branch forwards "isNewEmail", which the email-change
                            // screen can read in turn.
                            intent.putExtra("isNewEmail", getIntent().getBooleanExtra("isNewEmail", false));
                            startActivity(intent);
                            finish();
                        }
                    } else {
                        Toast.makeText(getApplicationContext(), "验证码错误", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(getApplicationContext(), "请输入验证码", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.bt_getcode:
                // Unlike OldEmailActivity, which posts to /api/com/email, this screen requests the
                // SMS code from /api/member/code.
                String url = HttpAdress.BASE_URL + "/api/member/code";
                HttpParams params = new HttpParams();
                params.put("type", "unbind");
                HandleResponseUtils.handleResponse("post", getApplicationContext(), url, params, new HandleResponseUtils.DoNext() {
                    @Override
                    public void doNext(String json, Headers headers) {
                        try {
                            JSONObject jsonObject = new JSONObject(json);
                            jsonObject.optInt("code");
                            // optInt returns 0 when "data" is absent or not numeric, so a bad
                            // reply does not throw here.
                            codeBind = jsonObject.optInt("data");


                            // 60,000 ms with 1,000 ms steps gives a once-per-second countdown on
                            // the button for one minute.
                            CountDownTimerUtils mCountDownTimerUtils = new CountDownTimerUtils(bt_getcode, 1000 * 60, 1000);
                            mCountDownTimerUtils.start();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }

                    // A failed request starts no countdown, so the user can tap again at once.
                    @Override
                    public void doError() {

                    }
                });
                break;
            case R.id.rl_no_phone:
                // 没有可用邮箱时只能联系客服，否则转到邮箱验证
                if (userInfoBean.getData().getEmail() == null || userInfoBean.getData().getEmail().length() < 3) {
                    commonDialog = new CommonDialog(this, "提示", "额，只能联系客服处理了~~~", "知道了", "", new CommonDialog.CommonDialogCallback() {
                        @Override
                        public void btnokClick(View v) {
                            commonDialog.dismiss();
                            // Closes every activity registered in ActivityCollector, leaving the
                            // change flow completely.
                            ActivityCollector.finishAll();
                        }
                    });
                    commonDialog.btn_ok.setVisibility(View.GONE);
                    commonDialog.show();
                } else {


                    // "isBreak" is set when OldEmailActivity opened this screen as its own
                    // fallback; the dialog then only closes itself and the user stays on this
                    // screen.
                    if (getIntent().getBooleanExtra("isBreak", false)) {
                        commonDialog = new CommonDialog(this, "提示", "额，只能联系客服处理了~~~", "知道了", "", new CommonDialog.CommonDialogCallback() {
                            @Override
                            public void btnokClick(View v) {
                                commonDialog.dismiss();

                            }
                        });
                        commonDialog.btn_ok.setVisibility(View.GONE);
                        commonDialog.show();
                    } else {
                        Intent intent = new Intent(this, OldEmailActivity.class);
                        // chgType 0 makes OldEmailActivity continue to the phone-change screen,
                        // and isBreak stops it from jumping back here, so the user can switch
                        // between the two methods at most once.
                        intent.putExtra("chgType", 0);
                        intent.putExtra("isBreak", true);
                        // This screen is not finished, so Back from the email screen returns here.
                        startActivity(intent);
                        Log.e("TAG", "onClick: " + userInfoBean.getData().getEmail());

                    }
                }
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each resume registers the screen again, and onDestroy removes it, so
        // ActivityCollector.finishAll can close it.
        ActivityCollector.addActivity(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityCollector.removeActivity(this);
    }
}
