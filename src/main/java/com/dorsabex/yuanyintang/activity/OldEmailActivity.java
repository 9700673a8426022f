/*
 * Second step of a change-phone or change-email flow: the user confirms ownership through the
 * account's current email address. Tapping the get-code button posts a request to the server and
 * starts a one-minute countdown on that button. Confirming checks that the typed code is numeric
 * and hands it to ChangePhoneActivity or ChangeEmailActivity, choosing by the incoming "chgType"
 * extra, then closes this screen. The fallback link either opens the phone-code screen once,
 * marked "isBreak", or, if this screen was itself reached that way, shows a contact-support
 * dialog. While resumed, the screen is registered in ActivityCollector so the dialog can close the
 * whole flow.
 */
package com.dorsabex.yuanyintang.activity;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.lzy.okgo.model.HttpParams;
import com.dorsabex.yuanyintang.utils.HttpAdress;
import com.dorsabex.yuanyintang.BaseActivity;
import com.dorsabex.yuanyintang.R;
import com.dorsabex.yuanyintang.utils.ActivityCollector;
import com.dorsabex.yuanyintang.utils.CountDownTimerUtils;
import com.dorsabex.yuanyintang.utils.HandleResponseUtils;
import com.dorsabex.yuanyintang.view.CommonDialog;

import okhttp3.Headers;

import org.json.JSONException;
import org.json.JSONObject;

public class OldEmailActivity extends BaseActivity {
    private EditText et_code;
    private Button bt_sure;
    private TextView bt_getcode;
    /**
     * Set to the "data" value of the code-request reply, then replaced by the typed code when the
     * user confirms; the confirmed value is what travels on as the "code" extra.
     */
    private int datacode;
    private TextView tv_noway;
    private CommonDialog commonDialog;
    private TextView tv_emial;

    @Override
    public int getLayoutId() {
        return R.layout.activity_old_email;
    }

    @Override
    protected void initView() {
        findViewById(R.id.fanhui).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        et_code = (EditText) findViewById(R.id.et_code);
        bt_sure = (Button) findViewById(R.id.bt_sure);
        tv_emial = (TextView) findViewById(R.id.tv_emial);
        tv_noway = (TextView) findViewById(R.id.tv_noway);
        bt_getcode = (TextView) findViewById(R.id.bt_getcode);
        bt_getcode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Asks the server to send a code for the "unbind" step to the account's current
                // email.
                String url = HttpAdress.BASE_URL + "/api/com/email";
                HttpParams param = new HttpParams("type", "unbind");

                HandleResponseUtils.handleResponse("post", getApplicationContext(), url, param, new HandleResponseUtils.DoNext() {
                    @Override
                    public void doNext(String json, Headers headers) {
                        try {
                            Log.e("TAG", "doNext: " + json);
                            JSONObject jsonObject = new JSONObject(json);
                            jsonObject.optInt("code");
                            // optInt yields 0 when "data" is missing or not a number, so a
                            // malformed reply leaves datacode at 0 rather than throwing.
                            datacode = jsonObject.optInt("data");
                            // 1000 * 60 = 60,000 ms in total with a 1,000 ms step, so the button
                            // counts down once per second for 60 ticks.
                            CountDownTimerUtils mCountDownTimerUtils = new CountDownTimerUtils(bt_getcode, 1000 * 60, 1000);
                            mCountDownTimerUtils.start();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }

                    // The countdown starts only on success, so after a failed request the button
                    // stays ready for another try.
                    @Override
                    public void doError() {

                    }
                });

            }
        });


        bt_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The server checks the typed code when the new address or phone is bound ("uncode").
                if (et_code.getText().toString().trim().matches("\\d{1,9}")) {
                    // The pattern allows at most nine digits, so the largest value is 999,999,999,
                    // which stays below Integer.MAX_VALUE (2,147,483,647) and parseInt cannot
                    // overflow.
                    datacode = Integer.parseInt(et_code.getText().toString().trim());

                    // A missing "chgType" extra defaults to 1 here, which sends the user to the
                    // email-change screen; only an explicit 0 selects the phone-change screen.
                    if (getIntent().getIntExtra("chgType", 1) == 0) {
                        Intent intent = new Intent(OldEmailActivity.this, ChangePhoneActivity.class);
                        intent.putExtra("chgType", getIntent().getIntExtra("chgType", 1));
                        intent.putExtra("type", getIntent().getIntExtra("type", 1));
                        intent.putExtra("code", datacode);
                        startActivity(intent);
                        // Closing this screen after the hand-off means Back from the next step
                        // skips the verification page.
                        OldEmailActivity.this.finish();
                    } else {
                        Intent intent = new Intent(OldEmailActivity.this, ChangeEmailActivity.class);
                        intent.putExtra("chgType", getIntent().getIntExtra("chgType", 1));
                        intent.putExtra("type", getIntent().getIntExtra("type", 1));
                        intent.putExtra("code", datacode);
                        startActivity(intent);
                        OldEmailActivity.this.finish();
                    }
                } else {
                    Toast.makeText(getApplicationContext(), "验证码错误", Toast.LENGTH_SHORT).show();
                }

            }
        });


        tv_noway.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // "isBreak" is true when the phone-code screen opened this one as its fallback, so
                // the user is not sent back and forth between the two screens.
                if (getIntent().getBooleanExtra("isBreak", false)) {
                    commonDialog = new CommonDialog(OldEmailActivity.this, "提示", "额，只能联系客服处理了~~~", "知道了", "", new CommonDialog.CommonDialogCallback() {
                        @Override
                        public void btnokClick(View v) {
                            commonDialog.dismiss();
                            // Closes every activity registered in ActivityCollector, ending the
                            // whole change flow.
                            ActivityCollector.finishAll();
                        }
                    });
                    commonDialog.btn_ok.setVisibility(View.GONE);
                    commonDialog.show();
                } else {
                    Intent intent = new Intent(OldEmailActivity.this, OldPhoneCodeActivity.class);
                    // chgType 1 makes the phone-code screen continue to the email-change screen,
                    // and isBreak stops that screen from offering a way back here.
                    intent.putExtra("chgType", 1);
                    intent.putExtra("isBreak", true);
                    startActivity(intent);
                }
            }
        });

    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initEvent() {
        // Reads the shared user data held statically by SelfZoneActivity, so that data must
        // already be loaded before this screen opens.
        tv_emial.setText(SelfZoneActivity.userInfoBean.getData().getEmail());

    }


    @Override
    protected void onResume() {
        super.onResume();
        // Registration happens on each resume and is undone in onDestroy, keeping the screen
        // reachable by finishAll while it exists.
        ActivityCollector.addActivity(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityCollector.removeActivity(this);
    }
}
