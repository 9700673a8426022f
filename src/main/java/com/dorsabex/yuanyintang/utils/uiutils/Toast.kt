/*
 * Wraps a Context so callers can show a short platform toast; instances come only from create,
 * whose @JvmStatic lets Java call Toast.create(context) directly.
 */
package com.dorsabex.yuanyintang.utils.uiutils

import android.content.Context

/**
 * Short toast: Toast.create(context).show(text).
 */
class Toast private constructor(private val context: Context) {

    fun show(text: String) {
        android.widget.Toast.makeText(context, text, android.widget.Toast.LENGTH_SHORT).show()
    }

    companion object {
        @JvmStatic
        fun create(context: Context): Toast = Toast(context)
    }
}
