/*
 * Builds a titleless two-button prompt from a layout resource and fills in its title, message and
 * button labels. The window background is made transparent, so only what the layout draws is
 * visible. The OK listener only forwards the click to the callback, while the cancel listener
 * dismisses the dialog.
 */
package com.dorsabex.yuanyintang.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.dorsabex.yuanyintang.R;

/**
 * Prompt with a title, a message and two buttons. OK only runs the callback (callers dismiss the
 * dialog themselves); cancel dismisses it. An empty okText hides the OK button.
 */
public class CommonDialog extends Dialog {
    /**
     * Both buttons are public, so callers can relabel or restyle them after construction.
     */
    public TextView btn_ok;
    public TextView btn_cancle;

    public interface CommonDialogCallback {
        void btnokClick(View v);
    }

    public CommonDialog(Context context, String title, String message, String cancelText, String okText, final CommonDialogCallback callback) {
        super(context);
        // Android requires window features to be requested before content is added, so this call
        // must stay ahead of setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.view_common_dialog);
        // A transparent window background removes the default dialog frame behind the layout.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        ((TextView) findViewById(R.id.tv_common_dialog_title)).setText(title);
        ((TextView) findViewById(R.id.tv_common_dialog_message)).setText(message);
        btn_cancle = (TextView) findViewById(R.id.btn_common_dialog_cancle);
        btn_ok = (TextView) findViewById(R.id.btn_common_dialog_ok);
        btn_cancle.setText(cancelText);
        btn_ok.setText(okText);
        // Only an exact empty string hides OK; a null okText leaves the button visible with no
        // text.
        if ("".equals(okText)) {
            btn_ok.setVisibility(View.GONE);
        }
        btn_cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.btnokClick(v);
            }
        });
    }
}
