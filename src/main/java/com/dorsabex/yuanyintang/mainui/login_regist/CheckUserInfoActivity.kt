/*
 * The identity step of sign-out, where the user enters a name and an ID card number and the server
 * returns the sign-out agreement. Two text watchers keep username and cardid in sync with their
 * fields and together drive the save button's enabled state. A click runs stricter checks before
 * calling NetWork.signOutCheckUserInfo. When the response holds an agreement, it opens
 * SignOutProctolActivtiy for result, and a result of 0x1022 is forwarded to this screen's caller
 * before it closes.
 */
package com.dorsabex.yuanyintang.mainui.login_regist

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import com.dorsabex.yuanyintang.R
import com.dorsabex.yuanyintang.base.activity.BaseActivity
import com.dorsabex.yuanyintang.net.NetWork
import com.dorsabex.yuanyintang.utils.string.IsMobilieNum
import com.dorsabex.yuanyintang.utils.uiutils.Toast
import okhttp3.Headers
import org.json.JSONObject

/**
 *   验证个人信息界面
 */
class CheckUserInfoActivity : BaseActivity() {
    /**
     * Both values are updated only from the watchers, so they always match the field text after
     * each edit.
     */
    private var username = ""
    private var cardid = ""
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_check_userinfo)
        initView()
    }

    private fun initView() {
        //监听姓名
        findViewById<EditText>(R.id.et_username).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                username = s.toString()
                // Both watchers use the same rule, so either field can unlock the button. For
                // example, a name with an 18-character ID enables it, while a 14-character ID does
                // not.
                findViewById<Button>(R.id.btn_sure).isEnabled = !TextUtils.isEmpty(username) && !TextUtils.isEmpty(cardid) && cardid.length >= 15
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }
        })
        //监听身份证
        findViewById<EditText>(R.id.et_idcard).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                cardid = s.toString()
                findViewById<Button>(R.id.btn_sure).isEnabled = !TextUtils.isEmpty(username) && !TextUtils.isEmpty(cardid) && cardid.length >= 15
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }
        })
        findViewById<ImageButton>(R.id.ib_back).setOnClickListener { finish() }
        //点击保存
        findViewById<Button>(R.id.btn_sure).setOnClickListener {
            // The length-based enable rule is looser than this check, so IsMobilieNum.isCardId
            // must also accept the number before the request is sent.
            if (TextUtils.isEmpty(username)) {
                Toast.create(this).show("请输入姓名")
                return@setOnClickListener
            } else if (TextUtils.isEmpty(cardid) || !IsMobilieNum.isCardId(cardid)) {
                Toast.create(this).show("请输入正确的身份证号")
                return@setOnClickListener
            }
            // The loading view is hidden on both the result and error callbacks.
            NetWork.signOutCheckUserInfo(this, username, cardid, object : NetWork.TokenCallBack {
                override fun doResult() {
                    hideLoadingView()
                }

                override fun doError(msg: String) {
                    Toast.create(this@CheckUserInfoActivity).show("" + msg)
                    hideLoadingView()
                }

                override fun doNext(resultData: String, headers: Headers?) {
                    // Without a "data" object the server's message is shown. If "agreement" is
                    // missing, nothing happens.
                    val jsonObject = JSONObject(resultData).optJSONObject("data")
                    if (jsonObject == null) {
                        Toast.create(this@CheckUserInfoActivity).show("" + JSONObject(resultData).optString("msg"))
                        return
                    }
                    if (jsonObject.has("agreement")) {
                        //跳转协议保存界面
                        val intent = Intent(this@CheckUserInfoActivity, SignOutProctolActivtiy::class.java)
                        intent.putExtra("info", jsonObject.getString("agreement"))
                        // The agreement text is passed through the "info" extra, the same key
                        // CheckPhoneActivity uses for this screen.
                        startActivityForResult(intent, 0x1021)
                    }
                }
            })
        }
    }

    /**
     * Only the result code matters. 0x1022 closes this screen and is reported upward, so
     * CheckPhoneActivity can close too.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == 0x1022) {
            setResult(0x1022)
            finish()
        }
    }
}
