/*
 * Loads the url extra into a WebView that initEvent sets to handle navigation itself, and closes
 * on the back button.
 */
package com.dorsabex.yuanyintang.activity;

import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dorsabex.yuanyintang.BaseActivity;
import com.dorsabex.yuanyintang.R;

/**
 * 网页（banner 链接）：shows the page of the String extra "url".
 */
public class WebViewActivity extends BaseActivity {
    private WebView webView;

    @Override
    public int getLayoutId() {
        return R.layout.activity_web_view;
    }

    @Override
    protected void initView() {
        webView = (WebView) findViewById(R.id.webview);
    }

    @Override
    protected void initEvent() {
        findViewById(R.id.fanhui).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Links open inside this WebView.
        webView.setWebViewClient(new WebViewClient());
    }

    @Override
    protected void initData() {
        // The url is loaded exactly as passed in, with no check or rewrite.
        webView.loadUrl(getIntent().getStringExtra("url"));
    }
}
