/*
 * A bottom-sheet dialog that shows an HTML agreement in a WebView, with a confirm button and a
 * close button. All setup happens in the initializer, which also shows the dialog, so constructing
 * the object is enough to display it. The caller's listener runs only for the confirm button, and
 * only before the dialog dismisses itself.
 */
package com.dorsabex.yuanyintang.extraui.dialog

import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import com.dorsabex.yuanyintang.R

class CancellationDialog1(
        context: Context,
        //网页注销协议内容
        var html: String,
        click: View.OnClickListener
) : Dialog(context, R.style.Theme_Dialog_Bottom) {

    init {
        val view = LayoutInflater.from(context).inflate(R.layout.dialog_cancellation, null)
        val webSetting = view.findViewById<WebView>(R.id.content).settings
        webSetting.defaultTextEncodingName = "utf-8"
        // Loaded as plain UTF-8 text, so "#" and "%" in the HTML are kept as they are.
        view.findViewById<WebView>(R.id.content)
            .loadDataWithBaseURL(null, html, "text/html", "UTF-8", null)
        // The caller's listener runs first, while the dialog is still showing, and then the dialog
        // closes.
        view.findViewById<View>(R.id.cancellation).setOnClickListener {
            click.onClick(it)
            dismiss()
        }
        view.findViewById<View>(R.id.close).setOnClickListener { dismiss() }
        setContentView(view)
        // The window exists once setContentView has run. The width is widened to full screen so
        // the sheet spans the bottom edge instead of using the theme's default width.
        val window = window!!
        window.setGravity(Gravity.BOTTOM)
        val layoutParams = window.attributes
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
        window.attributes = layoutParams
        // Shown from init, so the caller never calls show().
        show()
    }
}
