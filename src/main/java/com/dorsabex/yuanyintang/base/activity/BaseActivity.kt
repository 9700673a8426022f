package com.dorsabex.yuanyintang.base.activity

import android.support.v7.app.AppCompatActivity
import com.dorsabex.yuanyintang.R
import com.dorsabex.yuanyintang.view.CustomDialog

/**
 * Base of the Kotlin screens: a plain AppCompatActivity with a loading dialog. Subclasses set their
 * own content view.
 */
open class BaseActivity : AppCompatActivity() {

    private val loadingView by lazy { CustomDialog(this, R.style.CustomDialog) }

    fun showLoadingView() {
        loadingView.show()
    }

    fun hideLoadingView() {
        loadingView.dismiss()
    }
}
