/*
 * The phone step of account sign-out, where the user proves ownership of the stored mobile number
 * with an SMS code. The number comes from SelfZoneActivity's cached user info and is highlighted
 * in the prompt. Requesting a code starts a 60-second countdown on the request button. Submitting
 * the code sends it to the server, which either asks for an identity check (CheckUserInfoActivity)
 * or returns the sign-out agreement (SignOutProctolActivtiy), both started for result. A result of
 * 0x1022 from either screen is handed back to this activity's caller and closes this screen as
 * well.
 */
package com.dorsabex.yuanyintang.mainui.login_regist

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.text.TextWatcher
import android.text.style.ForegroundColorSpan
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.TextView
import com.dorsabex.yuanyintang.R
import com.dorsabex.yuanyintang.base.activity.BaseActivity
import com.dorsabex.yuanyintang.activity.SelfZoneActivity
import com.dorsabex.yuanyintang.net.NetWork
import com.dorsabex.yuanyintang.utils.app.CountDownTimerUtils
import com.dorsabex.yuanyintang.utils.uiutils.Toast
import okhttp3.Headers
import org.json.JSONObject

/**
 *   注销验证手机号界面
 */
class CheckPhoneActivity : BaseActivity() {

    //手机号
    private var phone: String = "136****6666"
    // 验证码
    private var code = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_check_bindphone)
        initView()
    }

    /**
     * finish() does not return from this method, so with an empty number the rest of the setup
     * still runs before the activity closes.
     */
    private fun initView() {
        // The mobile number is read from the user info held by SelfZoneActivity. Missing info gives
        // "".
        phone = SelfZoneActivity.userInfoBean?.data?.mobile ?: ""
        //手机号为空直接finish
        if (TextUtils.isEmpty(phone)) {
            finish()
        }
        val text = "请使用${phone}手机号进行验证"
        val builder = SpannableStringBuilder(text)
        val color = resources.getColor(R.color.base_red)
        // The span starts at 3, the length of the "请使用" prefix. An 11-character number such as
        // "136****6666" is coloured over the range 3 to 14.
        val colorSpan = ForegroundColorSpan(color)
        //设置高亮样式
        builder.setSpan(colorSpan, 3, 3 + phone.length, Spannable.SPAN_EXCLUSIVE_INCLUSIVE)
        //使用手机号进行验证
        findViewById<TextView>(R.id.tv_phone).text = builder
        //验证码
        findViewById<EditText>(R.id.et_code).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            // code always mirrors the field. The button is enabled only at exactly 4 characters,
            // so "123" or "12345" leaves it disabled.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                code = s.toString()
                findViewById<Button>(R.id.btn_sure).isEnabled = !TextUtils.isEmpty(code) && code.length == 4
            }
        })
        //获取验证码
        findViewById<TextView>(R.id.tv_getcode).setOnClickListener {
            // The countdown starts before the request is sent, so repeated taps are blocked while
            // the request is in flight. The values give a 60000 ms countdown ticking every 1000
            // ms.
            val util = CountDownTimerUtils(findViewById(R.id.tv_getcode), 60 * 1000, 1000)
            util.start()
            NetWork.signOutGetCode(this, object : NetWork.TokenCallBack {
                override fun doResult() {
                }

                // Restores the request button immediately instead of waiting for the countdown.
                override fun doError(msg: String) {
                    Toast.create(this@CheckPhoneActivity).show("$msg")
                    findViewById<TextView>(R.id.tv_getcode).text = "重新获取"
                    findViewById<TextView>(R.id.tv_getcode).isEnabled = true
                }

                override fun doNext(resultData: String, headers: Headers?) {
                    Toast.create(this@CheckPhoneActivity).show("验证码发送成功")
                    // This enables the confirm button even when no code has been typed, which is
                    // why the click handler below rechecks for an empty code.
                    findViewById<Button>(R.id.btn_sure).isEnabled = true
                }
            })

        }
        //点击返回
        findViewById<ImageButton>(R.id.ib_back).setOnClickListener {
            finish()
        }
        //点击确定
        findViewById<Button>(R.id.btn_sure).setOnClickListener {
            if (TextUtils.isEmpty(code)) {
                Toast.create(this).show("请输入验证码")
            } else {
                showLoadingView()
                NetWork.signOutCheckCode(this, code, object : NetWork.TokenCallBack {
                    override fun doResult() {
                        hideLoadingView()
                    }

                    override fun doError(msg: String) {
                        Toast.create(this@CheckPhoneActivity).show("$msg")
                        hideLoadingView()
                    }

                    override fun doNext(resultData: String, headers: Headers?) {
                        val json = JSONObject(resultData)
                        if (json.has("data")) {
                            val jsonData = json.getJSONObject("data")
                            // is_auth true takes priority over agreement. If neither key applies,
                            // the response is ignored. Both targets use request code 0x1020, but
                            // only the result code is checked below.
                            if (jsonData.has("is_auth") && jsonData.getBoolean("is_auth")) {
                                //需要验证个人信息
                                val intent = Intent(this@CheckPhoneActivity, CheckUserInfoActivity::class.java)
                                startActivityForResult(intent, 0x1020)
                            } else if (jsonData.has("agreement")) {
                                //不需要验证个人信息，直接跳转协议保存界面
                                val intent = Intent(this@CheckPhoneActivity, SignOutProctolActivtiy::class.java)
                                intent.putExtra("info", jsonData.getString("agreement"))
                                startActivityForResult(intent, 0x1020)
                            }
                        } else {
                            // getString throws if the response has neither "data" nor "msg".
                            Toast.create(this@CheckPhoneActivity).show("" + json.getString("msg"))
                        }
                    }
                })
            }
        }
    }

    /**
     * 0x1022 is passed up as this activity's own result, so a finished sign-out unwinds the whole
     * chain of screens.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == 0x1022) {
            setResult(0x1022)
            finish()
        }
    }

}
