/*
 * Shows an account sign-out agreement and performs the sign-out once the user accepts it. HTML
 * text passed in the intent fills the content view, and a checkbox gates the confirm button.
 * Confirming calls NetWork.signOutSure with a callback; on success a notice dialog appears, and
 * its button returns result 0x1022 to the caller and closes the screen.
 */
package com.dorsabex.yuanyintang.mainui.login_regist

import android.app.Dialog
import android.os.Bundle
import android.text.Html
import android.view.LayoutInflater
import com.dorsabex.yuanyintang.R
import com.dorsabex.yuanyintang.base.activity.BaseActivity
import com.dorsabex.yuanyintang.net.NetWork
import com.dorsabex.yuanyintang.utils.uiutils.Toast
import kotlinx.android.synthetic.main.activity_signout_proctol.*
import kotlinx.android.synthetic.main.dialog_signout_notice.view.*
import okhttp3.Headers

class SignOutProctolActivtiy : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_signout_proctol)
        initView()
    }

    var data = ""
    private fun initView() {
        // The "info" extra is treated as HTML markup and rendered by Html.fromHtml on the next
        // line.
        data = intent.getStringExtra("info")
        tv_content.text = Html.fromHtml(data)
        // The confirm button's enabled state follows the checkbox.
        check.setOnCheckedChangeListener { _, isChecked ->
            btn_sure.isEnabled = isChecked
        }
        ib_back.setOnClickListener {
            finish()
        }
        btn_sure.setOnClickListener {
            // Checked again at click time, so the request goes out only while the box is ticked.
            if (check.isChecked) {
                showLoadingView()
                //注销
                NetWork.signOutSure(this,1,object : NetWork.TokenCallBack{
                    override fun doNext(resultData: String, headers: Headers?) {
                        //显示dialog
                        val dia = Dialog(this@SignOutProctolActivtiy, R.style.CustomDialog)
                        val view = LayoutInflater.from(this@SignOutProctolActivtiy).inflate(R.layout.dialog_signout_notice, null)
                        view.btn_sure.setOnClickListener {
                            // The caller gets result code 0x1022 only after sign-out succeeded and
                            // the user acknowledged the notice.
                            setResult(0x1022)
                            finish()
                        }
                        dia.setContentView(view)
                        // Back or outside taps cannot close the dialog, so its button is the only
                        // way out of it.
                        dia.setCancelable(false)
                        dia.show()

                    }

                    // On failure the message is shown as a toast and the user stays on this
                    // screen.
                    override fun doError(msg: String) {
                        Toast.create(this@SignOutProctolActivtiy).show(msg)
                        hideLoadingView()
                    }

                    override fun doResult() {
                        hideLoadingView()
                    }
                })
            }
        }
    }
}
