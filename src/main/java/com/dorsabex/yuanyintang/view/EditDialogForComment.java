/*
 * A dialog fragment that slides up from the bottom for typing a comment on the item given at
 * construction. When resumed, it focuses the text field and asks the host activity, which must be
 * a BaseActivity, to show the keyboard. Sending while logged in posts the type, the item id and
 * the trimmed text with the stored token. A response then closes the dialog, clears the text,
 * hides the keyboard and calls back to the host. Sending while logged out opens the sign-in screen
 * and leaves the dialog open.
 */
package com.dorsabex.yuanyintang.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.dorsabex.yuanyintang.utils.HttpAdress;
import com.dorsabex.yuanyintang.BaseActivity;
import com.dorsabex.yuanyintang.MainApplication;
import com.dorsabex.yuanyintang.R;
import com.dorsabex.yuanyintang.activity.SignActivity;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

public class EditDialogForComment extends DialogFragment implements View.OnClickListener {
    public Window window;
    /**
     * Sent unchanged as the "type" parameter.
     */
    private int commentType;
    public EditText et_pinglun;
    public Button btn_comment;
    /**
     * Called once per successful post response; a null value marks an instance rebuilt by the
     * fragment manager.
     */
    public successCallBack callBack;
    /**
     * Sent unchanged as the "item_id" parameter.
     */
    private int itemId;

    public interface successCallBack {
        void callBack();
    }

    public EditDialogForComment(int commentType, int id, successCallBack callBack) {
        this.commentType = commentType;
        this.callBack = callBack;
        itemId =id;
    }

    /**
     * For the fragment manager, which rebuilds a showing dialog this way when the activity is
     * recreated. Such a copy has no item or callback, so it closes in onCreate; the host makes its
     * own dialog again.
     */
    public EditDialogForComment() {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (callBack == null) {
            dismiss();
        }
    }

    public View mFilterView;

    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        // Replaces nextAnim with the same slide-in animation for both entering and leaving.
        return super.onCreateAnimation(transit, enter, R.anim.slide_in_bottom);
    }

    @SuppressLint("RtlHardcoded")
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // Must run before the dialog's content view is set, which is why it sits in onCreateView
        // and not later.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        window = getDialog().getWindow();
        assert window != null;
        window.setGravity(Gravity.BOTTOM);
        // The window content only supplies layout parameters; false leaves attaching the view to
        // the fragment, which attaches the returned view itself.
        mFilterView = inflater.inflate(R.layout.layout_send_comment, (ViewGroup) window.findViewById(android.R.id.content), false);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Full width, with the height following the content.
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        setCancelable(true);
        getDialog().setCanceledOnTouchOutside(true);
        et_pinglun = (EditText) mFilterView.findViewById(R.id.et_pinglun);
        btn_comment = (Button) mFilterView.findViewById(R.id.btn_comment);
        btn_comment.setOnClickListener(this);

        return mFilterView;
    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams windowParams = window.getAttributes();
        // Done in onStart, once the dialog window exists, so the screen behind stays undimmed.
        windowParams.dimAmount = 0.0f;
        window.setAttributes(windowParams);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Focus is requested first so the keyboard targets this field; the cast throws if the host
        // is not a BaseActivity.
        et_pinglun.requestFocus();
        ((BaseActivity) getActivity()).show_keyboard_from(getActivity(), et_pinglun);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_comment:
                Log.e("TAG", "onClick: ");
                // Reads the login flag from shared preferences; a missing flag counts as logged
                // out.
                if (MainApplication.sp_userInfo.getBoolean("isLogined", false)) {
                    OkHttpUtils
                            .post()
                            .url(HttpAdress.BASE_URL + HttpAdress.ADD_COMMENT)
                            .addHeader("accesstoken",MainApplication.sp_token.getString("token"," "))
                            .addParams("type", commentType + "")
                            .addParams("item_id", itemId+"")
                            .addParams("content", et_pinglun.getText().toString().trim())
                            .build()
                            .connTimeOut(3000)
                            .execute(new StringCallback() {
                                @Override
                                public void onError(Call call, Exception e, int id) {
                                    // On error the dialog stays open with its text, so the user
                                    // can tap send again.
                                    Log.e("PL", "onError添加评论: " + e);
                                }

                                @Override
                                public void onResponse(String response, int id) {
                                    // The view may already be detached after dismiss, so its
                                    // window token can be null; hideSoftInput then does nothing.
                                    dismiss();
                                    et_pinglun.getText().clear();
                                    hideSoftInput(et_pinglun.getWindowToken());
                                    callBack.callBack();
                                }
                            });
                } else {
                    // The dialog stays open behind the sign-in screen.
                    startActivity(new Intent(getActivity(), SignActivity.class));
                }
                break;

        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }

    /**
     * A null token is ignored; HIDE_NOT_ALWAYS hides the keyboard unless it was opened with
     * SHOW_FORCED.
     */
    public void hideSoftInput(IBinder token) {
        if (token != null) {
            InputMethodManager manager = (InputMethodManager) getActivity()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            manager.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }
}
