/*
 * A centered confirm-or-close dialog built from one layout, with two constructors that give the
 * two buttons opposite roles. Each constructor inflates the layout, wires the buttons, sets the
 * content and shows the dialog right away. Only one button per constructor forwards its click to
 * the caller before dismissing.
 */
package com.dorsabex.yuanyintang.extraui.dialog

import android.app.Dialog
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import com.dorsabex.yuanyintang.R

class CancellationDialog2 : Dialog {
    /**
     * Keeps the layout's own texts. Only go_bind reports to the caller; close just dismisses.
     */
    constructor(context: Context, click: View.OnClickListener) : super(context, R.style.CustomDialog) {
        val view = LayoutInflater.from(context).inflate(R.layout.dialog_cancellation2, null)
        view.findViewById<View>(R.id.go_bind).setOnClickListener {
            click.onClick(it)
            dismiss()
        }
        view.findViewById<View>(R.id.close).setOnClickListener { dismiss() }
        setContentView(view)
        show()
    }

    /**
     * Overrides the message and both button labels. Here the roles swap: go_bind (leftbtn) only
     * dismisses, while close (rightbtn) calls closeclick and then dismisses.
     */
    constructor(context: Context, content: String, leftbtn: String, rightbtn: String, closeclick: View.OnClickListener) : super(context, R.style.CustomDialog) {
        val view = LayoutInflater.from(context).inflate(R.layout.dialog_cancellation2, null)
        view.findViewById<TextView>(R.id.go_bind).text = leftbtn
        view.findViewById<View>(R.id.go_bind).setOnClickListener { dismiss() }
        view.findViewById<TextView>(R.id.dialog_content).text = content
        view.findViewById<TextView>(R.id.close).text = rightbtn
        view.findViewById<View>(R.id.close).setOnClickListener {
            closeclick.onClick(it)
            dismiss()
        }
        setContentView(view)
        show()
    }
}
