/*
 * Runs a sign-in screen where the user logs in with a mobile number and an SMS code, or through
 * QQ, WeChat or Sina. The sign-in button only works while the agreement checkbox is ticked. A
 * successful login posts to /api/user/login, saves the raw response in MainApplication.sp_userInfo
 * under userInfoJson with isLogined true, loads the avatar into HomeActivity.user_icon, and calls
 * ActivityCollector.finishAll(). Each social row first removes the old Umeng authorization, then
 * fetches platform info and posts the openid to /api/user/binds. A code of 0 from that call opens
 * SignByOtherWayActivity; any other code is handled like a normal login. A keyboard-state helper
 * adjusts the scroll view's padding so the code field stays usable.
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
import android.widget.LinearLayout;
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
import com.dorsabex.yuanyintang.utils.CountDownTimerUtils;
import com.dorsabex.yuanyintang.utils.DoubleDefault0Adapter;
import com.dorsabex.yuanyintang.utils.HandleResponseUtils;
import com.dorsabex.yuanyintang.utils.IntegerDefault0Adapter;
import com.dorsabex.yuanyintang.utils.IsPhoneNum;
import com.dorsabex.yuanyintang.utils.LongDefault0Adapter;
import com.dorsabex.yuanyintang.utils.RegSignUtils;
import com.dorsabex.yuanyintang.utils.SoftKeyboardStateHelper;
import com.dorsabex.yuanyintang.view.CustomDialog;
import com.dorsabex.yuanyintang.view.ReboundScrollView;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.Map;

import okhttp3.Headers;

import org.json.JSONException;
import org.json.JSONObject;

//登录界面

public class SignActivity extends BaseActivity implements View.OnClickListener {

    private long exitTime;
    private ImageView cancle_sign;
    private Button cancle_sign_botom;
    private TextView sign_by_pwd;
    private Button sign_by_code;
    private TextView tv_get_code;
    private TextView tv_yzm_wrong;
    private EditText et_phone;
    private EditText et_code;
    /**
     * Editor on the shared user-info preferences. The SMS login success path writes userInfoJson
     * and isLogined through it, and its error path writes isLogined false. The social path opens
     * its own editor instead.
     */
    private SharedPreferences.Editor editor;
    private CheckBox ckx;
    private LinearLayout ll_qq_sign;
    private LinearLayout ll_wechat;
    private LinearLayout ll_sina;
    /**
     * Progress dialog for the social flow: umAuthListener shows it in onStart and dismisses it in
     * onComplete, onError and onCancel.
     */
    private CustomDialog customDialog;
    /**
     * Umeng handle that umdeleAuthListener uses to call getPlatformInfo after the old
     * authorization has been removed.
     */
    private UMShareAPI mShareAPI;
    int counts;
    /**
     * Holds whatever RegSignUtils.getCode returns for the last "sms" request; nothing else in this
     * class reads it.
     */
    int code;
    private ReboundScrollView scroll;
    /**
     * Keyboard height in pixels from the last onSoftKeyboardOpened. It stays 0 until the keyboard
     * has opened at least once.
     */
    private int keyboardHeight;


    @Override
    public int getLayoutId() {
        return R.layout.activity_sign;
    }

    /**
     * Initializes mShareAPI. It has to exist before any social row is tapped, because every
     * umdeleAuthListener callback dereferences it.
     */
    @Override
    protected void initData() {
        //初始化umeng分享
        mShareAPI = UMShareAPI.get(this);
    }

    @Override
    protected void initView() {
        // The dialog is built once and reused for every social attempt. Because it is cancelable,
        // back can close it while authorization is still running.
        customDialog = new CustomDialog(SignActivity.this, R.style.CustomDialog);
        customDialog.setCancelable(true);
        scroll = (ReboundScrollView) findViewById(R.id.scroll);
        // The same editor stays open for the activity's lifetime; each write path calls commit
        // itself.
        editor = MainApplication.sp_userInfo.edit();
        ckx = (CheckBox) findViewById(R.id.ckx);
        cancle_sign = (ImageView) findViewById(R.id.cancle_sign);
        cancle_sign_botom = (Button) findViewById(R.id.cancle_sign_botom);
        sign_by_pwd = (TextView) findViewById(R.id.sign_by_pwd);
        tv_get_code = (TextView) findViewById(R.id.tv_get_code);
        tv_yzm_wrong = (TextView) findViewById(R.id.tv_yzm_wrong);
        et_phone = (EditText) findViewById(R.id.et_phone);
        et_code = (EditText) findViewById(R.id.et_code);
        sign_by_code = (Button) findViewById(R.id.sign_by_code);
        ll_qq_sign = (LinearLayout) findViewById(R.id.ll_qq_sign);
        // The QQ row does not authorize directly. It calls deleteOauth first, and
        // umdeleAuthListener then starts getPlatformInfo with umAuthListener, so each tap runs a
        // fresh platform login.
        ll_qq_sign.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UMShareAPI.get(SignActivity.this)
                        .deleteOauth(SignActivity.this, SHARE_MEDIA.QQ, umdeleAuthListener);
            }
        });

        // Same chain as the QQ row, with SHARE_MEDIA.WEIXIN.
        ll_wechat = (LinearLayout) findViewById(R.id.ll_wechat);
        ll_wechat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UMShareAPI.get(SignActivity.this)
                        .deleteOauth(SignActivity.this, SHARE_MEDIA.WEIXIN, umdeleAuthListener);
            }
        });

        // Same chain as the QQ row, with SHARE_MEDIA.SINA.
        ll_sina = (LinearLayout) findViewById(R.id.ll_sina);
        ll_sina.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UMShareAPI.get(SignActivity.this)
                        .deleteOauth(SignActivity.this, SHARE_MEDIA.SINA, umdeleAuthListener);
            }
        });
    }

    @Override
    protected void initEvent() {
        cancle_sign.setOnClickListener(this);
        cancle_sign_botom.setOnClickListener(this);
        sign_by_pwd.setOnClickListener(this);
        tv_get_code.setOnClickListener(this);
        sign_by_code.setOnClickListener(this);
        // setOnClickListener marks a view clickable, so this call must come after the listener is
        // set. Otherwise the button would start out clickable before the checkbox is ticked.
        sign_by_code.setClickable(false);

        et_code.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the keyboard, pads the scroll view's bottom by a third of the last
                // keyboard height and scrolls to y equal to the view's height. For example, a 900
                // px keyboard gives 300 px of padding. Before the first keyboard opening,
                // keyboardHeight is 0 and no padding is added.
                show_keyboard_from(getApplicationContext(), et_code);
                scroll.setPadding(0, 0, 0, keyboardHeight / 3);
                scroll.scrollTo(0, scroll.getHeight());


            }
        });
        // Watches ll_activity_view for the keyboard opening and closing. The opened callback only
        // records the height, which the next tap on et_code uses.
        softKeyboardStateHelper = new SoftKeyboardStateHelper(ll_activity_view);
        softKeyboardStateHelper.addSoftKeyboardStateListener(new SoftKeyboardStateHelper.SoftKeyboardStateListener() {
            @Override
            public void onSoftKeyboardOpened(int keyboardHeightInPx) {
                keyboardHeight = keyboardHeightInPx;
            }

            @Override
            public void onSoftKeyboardClosed() {
                Log.e("TAG", "onLayoutChange: 监听到软键盘收起");
                // Undoes the padding and scroll set by the et_code click, then gives et_code focus
                // back so the next tap can reopen the keyboard from it.
                scroll.setPadding(0, 0, 0, 0);
                scroll.scrollTo(0, 0);
                et_code.setFocusable(true);
                et_code.setFocusableInTouchMode(true);
                et_code.requestFocus();
            }
        });
        //按钮状态监听
        ckx.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The checkbox is the only place that enables the sign-in button. Ticking it turns
                // clickability on along with the red background and white text; unticking restores
                // the grey look and blocks clicks.
                if (isChecked) {
                    sign_by_code.setClickable(true);
                    sign_by_code.setBackgroundResource(R.drawable.shape_button_red);
                    sign_by_code.setTextColor(Color.parseColor("#ffffff"));
                } else {
                    sign_by_code.setClickable(false);
                    sign_by_code.setBackgroundResource(R.drawable.shape_button);
                    sign_by_code.setTextColor(Color.parseColor("#666666"));
                }
            }
        });

        et_phone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every edit first hides the wrong-number hint. Only afterTextChanged can show it
                // again, so any length other than 11 leaves it hidden.
                counts = count;
                findViewById(R.id.tv_phone_wrong).setVisibility(View.INVISIBLE);
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Validation runs only when the raw text is exactly 11 characters. For example,
                // typing the 11th digit triggers IsPhoneNum.isMobile, and deleting back to 10
                // hides the hint again through onTextChanged.
                if (et_phone.getText().length() == 11) {
                    if (!IsPhoneNum.isMobile(et_phone.getText().toString().trim())) {
                        findViewById(R.id.tv_phone_wrong).setVisibility(View.VISIBLE);
                    } else {
                        findViewById(R.id.tv_phone_wrong).setVisibility(View.INVISIBLE);
                    }
                }
            }
        });

        // The agreement row opens UserNoticeActivity with stringType "userNotice", which selects
        // the user agreement content.
        findViewById(R.id.ll_user_notice).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //跳转至用户协议
                Intent intent = new Intent(getApplicationContext(), UserNoticeActivity.class);
                intent.putExtra("stringType", "userNotice");
                startActivity(intent);
            }
        });

    }

    @Override
    public void onClick(View v) {
        // Dispatches clicks for the five views registered in initEvent; the two cancel views both
        // just close this screen.
        switch (v.getId()) {
            case R.id.cancle_sign:
                finish();
                break;
            case R.id.cancle_sign_botom:
                finish();
                break;
            case R.id.tv_get_code:
                // An SMS code is only requested when the trimmed number has exactly 11 characters;
                // shorter or longer input does nothing and shows no message.
                if (et_phone.getText().toString().trim().length() == 11) {
                    // A new CountDownTimerUtils bound to tv_get_code is created per request, with
                    // 60000 and 1000 as its timing arguments.
                    code = new RegSignUtils().getCode
                            ("sms", et_phone.getText().toString().trim(), SignActivity.this, new CountDownTimerUtils(tv_get_code, 60000, 1000));

                }
                break;
            case R.id.sign_by_code:

                // Only emptiness is checked here, not the 11-digit rule, so any non-empty number
                // is sent. The message refers to a correct number all the same.
                if (!TextUtils.isEmpty(et_phone.getText().toString())) {

                    if (!TextUtils.isEmpty(et_code.getText().toString())) {
                        // Both fields are trimmed before sending. type "sms" selects code login,
                        // and log_at is sent as the fixed string "3", the same value as in the
                        // social path.
                        HttpParams params = new HttpParams();
                        params.put("mobile", et_phone.getText().toString().trim());
                        params.put("type", "sms");
                        params.put("code", et_code.getText().toString().trim() + "");
                        params.put("log_at", "3");

                        // The outcome arrives through DoNext: doNext receives the response body
                        // and headers, and doError receives no details.
                        HandleResponseUtils.handleResponse("post", getApplicationContext(),
                                HttpAdress.BASE_URL + "/api/user/login", params, new HandleResponseUtils.DoNext() {
                                    @Override
                                    public void doNext(String response, Headers headers) {
                                        try {
                                            JSONObject obj = new JSONObject(response);
                                            obj.optInt("code");
                                            obj.optJSONObject("data");
                                            Log.e("TAG", "doNext: " + response);
                                            //重新获取数据
                                            sendBroadcast(new Intent("autorefresh"));
                                            // Hides the keyboard for both fields before the screen
                                            // goes away.
                                            hide_keyboard_from(SignActivity.this, et_code);
                                            hide_keyboard_from(SignActivity.this, et_phone);
                                            Toast.makeText(getApplicationContext(), "登录成功~~", Toast.LENGTH_SHORT).show();
                                            // The whole response body is stored as userInfoJson,
                                            // and commit writes it synchronously. The read that
                                            // follows therefore returns this response, not an
                                            // older value.
                                            editor.putString("userInfoJson", response);
                                            editor.putBoolean("isLogined", true);
                                            editor.commit();
                                            String userInfoJson = MainApplication.sp_userInfo.getString("userInfoJson", null);
                                            if (userInfoJson != null) {
                                                // The registered adapters cover Integer, Double and
                                                // Long in both boxed and primitive form, so the same
                                                // parser is also built in the social path.
                                                Gson gson = new GsonBuilder()
                                                        .registerTypeAdapter(Integer.class, new IntegerDefault0Adapter())
                                                        .registerTypeAdapter(int.class, new IntegerDefault0Adapter())
                                                        .registerTypeAdapter(Double.class, new DoubleDefault0Adapter())
                                                        .registerTypeAdapter(double.class, new DoubleDefault0Adapter())
                                                        .registerTypeAdapter(Long.class, new LongDefault0Adapter())
                                                        .registerTypeAdapter(long.class, new LongDefault0Adapter())
                                                        .create();
                                                UserInfoBean userInfoBean = gson.fromJson(userInfoJson, UserInfoBean.class);
                                                // The avatar is only loaded when the parsed bean and
                                                // a head_link exist; it goes into the static
                                                // HomeActivity.user_icon, with morentouxiang shown
                                                // as the placeholder.
                                                if (userInfoBean != null && userInfoBean.getData().getHead_link() != null) {
                                                    Glide.with(getApplicationContext()).load(userInfoBean.getData().getHead_link())
                                                            .asBitmap().placeholder(R.drawable.morentouxiang)
                                                            .dontAnimate().into(HomeActivity.user_icon);
                                                }
                                            }
                                            //登录成功后
                                            ActivityCollector.finishAll();
                                            // finishAll covers activities registered through
                                            // ActivityCollector, and this screen also finishes
                                            // itself explicitly.
                                            finish();
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }

                                    @Override
                                    public void doError() {
                                        // A failed request resets the stored login flag to false,
                                        // so an earlier signed-in state does not survive a failed
                                        // attempt.
                                        editor.putBoolean("isLogined", false);
                                        editor.commit();
                                    }
                                });
                    } else {
                        Toast.makeText(getApplicationContext(), "请输入验证码", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(getApplicationContext(), "请输入正确的手机号", Toast.LENGTH_SHORT).show();
                }
                break;
            // Switches to password login; this screen stays open underneath.
            case R.id.sign_by_pwd:
                startActivity(new Intent(SignActivity.this, PwdSignActivity.class));
                break;
            // Same destination as sign_by_pwd.
            case R.id.no_code:
                startActivity(new Intent(SignActivity.this, PwdSignActivity.class));
                break;

        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Registers on every resume, which is what lets ActivityCollector.finishAll close this
        // screen after a login elsewhere.
        ActivityCollector.addActivity(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters after the superclass teardown so the collector does not keep a destroyed
        // activity.
        ActivityCollector.removeActivity(this);
    }

    //友盟第三方
    private UMAuthListener umAuthListener = new UMAuthListener() {
        /**
         * @desc 授权开始的回调
         * @param platform 平台名称
         */
        @Override
        public void onStart(SHARE_MEDIA platform) {
            // Shown while the platform authorization runs; every other callback dismisses it.
            customDialog.show();
        }
        /**
         * @desc 授权成功的回调
         * @param platform 平台名称
         * @param action 行为序号，开发者用不上
         * @param data 用户资料返回
         */
        @Override
        public void onComplete(final SHARE_MEDIA platform, int action, final Map<String, String> data) {
            // The dialog closes before the bind lookup, so no progress indicator is visible while
            // that request is in flight.
            customDialog.dismiss();
            //根据是否绑定，判断登录
            HttpParams params = new HttpParams();
            // The Umeng uid is sent as openid. The platform maps to type "2" for QQ, "1" for
            // WeChat and "3" for Sina; any other platform sends no type.
            params.put("openid", data.get("uid"));
            params.put("log_at", "3");
            if (platform.equals(SHARE_MEDIA.QQ)) {
                params.put("type", "2");
            } else if (platform.equals(SHARE_MEDIA.WEIXIN)) {
                params.put("type", "1");
            } else if (platform.equals(SHARE_MEDIA.SINA)) {
                params.put("type", "3");
            }
            HandleResponseUtils.handleResponse("post", getApplicationContext(),
                    HttpAdress.BASE_URL + "/api/user/binds", params, new HandleResponseUtils.DoNext() {
                        @Override
                        public void doNext(String response, Headers headers) {
                            Log.e("TAG", "Next: ===========");
                            try {
                                JSONObject obj = new JSONObject(response);
                                if (obj != null) {
                                    int code = obj.optInt("code");
                                    Log.e("TAG", "doNext: " + code);
                                    // Code 0 means the social account is not yet bound. The
                                    // profile data goes to SignByOtherWayActivity, and this screen
                                    // stays open.
                                    if (code == 0) {
                                        //前往绑定页面
                                        Intent intent = new Intent(SignActivity.this, SignByOtherWayActivity.class);
                                        intent.putExtra("uid", data.get("uid"));
                                        intent.putExtra("nickname", data.get("name"));
                                        intent.putExtra("iconurl", data.get("iconurl"));
                                        // Only the exact gender string "男" maps to sex "1". Any
                                        // other value, including null, falls to "0".
                                        if ("男".equals(data.get("gender"))) {
                                            intent.putExtra("sex", "1");
                                        } else {
                                            //默认为女...
                                            intent.putExtra("sex", "0");
                                        }
                                        // Same platform-to-type mapping as the request above, so
                                        // the binding screen knows which platform the uid came
                                        // from.
                                        if (platform.equals(SHARE_MEDIA.QQ)) {
                                            intent.putExtra("type", "2");
                                        } else if (platform.equals(SHARE_MEDIA.WEIXIN)) {
                                            intent.putExtra("type", "1");
                                        } else if (platform.equals(SHARE_MEDIA.SINA)) {
                                            intent.putExtra("type", "3");
                                        }
                                        startActivity(intent);
                                    } else {
                                        //数据存入xml（登陆成功）
                                        SharedPreferences.Editor editor = MainApplication.sp_userInfo.edit();
                                        // Any non-zero code is treated as a successful login, and
                                        // the response is stored exactly as in the SMS path.
                                        editor.putString("userInfoJson", response);
                                        editor.putBoolean("isLogined", true);
                                        editor.commit();
                                        if (response != null) {
                                            // Parses the response directly, not a value re-read
                                            // from preferences, using the same adapters as the SMS
                                            // path.
                                            Gson gson = new GsonBuilder()
                                                    .registerTypeAdapter(Integer.class, new IntegerDefault0Adapter())
                                                    .registerTypeAdapter(int.class, new IntegerDefault0Adapter())
                                                    .registerTypeAdapter(Double.class, new DoubleDefault0Adapter())
                                                    .registerTypeAdapter(double.class, new DoubleDefault0Adapter())
                                                    .registerTypeAdapter(Long.class, new LongDefault0Adapter())
                                                    .registerTypeAdapter(long.class, new LongDefault0Adapter())
                                                    .create();
                                            UserInfoBean userInfoBean = gson.fromJson(response, UserInfoBean.class);
                                            if (userInfoBean != null && userInfoBean.getData().getHead_link() != null) {
                                                Glide.with(getApplicationContext()).load(userInfoBean.
                                                        getData().getHead_link()).
                                                        asBitmap().placeholder(R.drawable.morentouxiang).
                                                        dontAnimate().into(HomeActivity.user_icon);
                                            }
                                        }
                                        //成功后退出所有activity
                                        ActivityCollector.finishAll();

                                        // Unlike the SMS path, this one sends no autorefresh
                                        // broadcast, hides no keyboard, shows no toast and does
                                        // not call finish() itself.
                                        Log.e("TAG", "doNext: " + response);
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        // Bind lookup failures write nothing, so isLogined keeps whatever value it
                        // had before.
                        @Override
                        public void doError() {

                        }
                    });


        }
        /**
         * @desc 授权失败的回调
         * @param platform 平台名称
         * @param action 行为序号，开发者用不上
         * @param t 错误原因
         */
        @Override
        public void onError(SHARE_MEDIA platform, int action, Throwable t) {
            // Authorization failure and cancellation only show a toast and close the dialog; no
            // request is sent.
            Toast.makeText(getApplicationContext(), "授权失败", Toast.LENGTH_SHORT).show();
            customDialog.dismiss();
        }
        /**
         * @desc 授权取消的回调
         * @param platform 平台名称
         * @param action 行为序号，开发者用不上
         */
        @Override
        public void onCancel(SHARE_MEDIA platform, int action) {
            Toast.makeText(getApplicationContext(), "取消授权", Toast.LENGTH_SHORT).show();
            customDialog.dismiss();
        }
    };
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards the result to the Umeng SDK, which needs it to deliver third-party
        // authorization results to the listeners.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }


    // Whatever the outcome of removing the old authorization (not its start), fetch the platform user info afresh once
    private UMAuthListener umdeleAuthListener = new UMAuthListener() {
        // The start of deauthorization triggers nothing.
        @Override
        public void onStart(SHARE_MEDIA share_media) {
        }

        @Override
        public void onComplete(SHARE_MEDIA share_media, int i, Map<String, String> map) {
            // Each of the three outcomes makes the same call, so a failed or cancelled
            // deauthorization still goes on to the platform login, with umAuthListener handling
            // the result.
            mShareAPI.getPlatformInfo(SignActivity.this, share_media, umAuthListener);
        }

        @Override
        public void onError(SHARE_MEDIA share_media, int i, Throwable throwable) {
            mShareAPI.getPlatformInfo(SignActivity.this, share_media, umAuthListener);
        }

        @Override
        public void onCancel(SHARE_MEDIA share_media, int i) {
            mShareAPI.getPlatformInfo(SignActivity.this, share_media, umAuthListener);
        }
    };
}
