/*
 * Sends the text of the feedback box as a POST parameter named content and closes the page after a
 * successful reply.
 */
package com.dorsabex.yuanyintang.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.dorsabex.yuanyintang.BaseActivity;
import com.dorsabex.yuanyintang.R;
import com.dorsabex.yuanyintang.utils.HandleResponseUtils;
import com.dorsabex.yuanyintang.utils.HttpAdress;
import com.lzy.okgo.model.HttpParams;

import okhttp3.Headers;

/**
 * 意见反馈
 */
public class SuggestionActivity extends BaseActivity {
    private EditText et_content;

    @Override
    public int getLayoutId() {
        return R.layout.activity_suggestion;
    }

    @Override
    protected void initView() {
        et_content = (EditText) findViewById(R.id.et_content);
    }

    @Override
    protected void initEvent() {
        findViewById(R.id.fanhui).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.bt_sure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String content = et_content.getText().toString().trim();
                // Trimming first means whitespace-only feedback counts as empty and nothing is
                // sent.
                if (TextUtils.isEmpty(content)) {
                    Toast.makeText(getApplicationContext(), "请输入反馈内容", Toast.LENGTH_SHORT).show();
                    return;
                }
                // doNext receives the reply body and headers; doError is empty, so a failed submit
                // keeps the page open with the text still in the box for another try.
                HandleResponseUtils.handleResponse("post", getApplicationContext(),
                        HttpAdress.BASE_URL + HttpAdress.SUGGESTION, new HttpParams("content", content), new HandleResponseUtils.DoNext() {
                            @Override
                            public void doNext(String response, Headers headers) {
                                Toast.makeText(getApplicationContext(), "提交成功", Toast.LENGTH_SHORT).show();
                                finish();
                            }

                            @Override
                            public void doError() {
                            }
                        });
            }
        });
    }

    @Override
    protected void initData() {
    }
}
