/*
 * A titleless dialog shown with a theme chosen by the caller and the view_custom_dialog layout.
 */
package com.dorsabex.yuanyintang.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;

import com.dorsabex.yuanyintang.R;

/**
 * Loading dialog: a spinner with "加载中...".
 */
public class CustomDialog extends Dialog {

    public CustomDialog(Context context, int themeResId) {
        super(context, themeResId);
        // The title feature is dropped before setContentView, because Android rejects feature
        // requests made after content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.view_custom_dialog);
    }
}
