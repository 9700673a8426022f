/*
 * Shows one of two fixed texts from string resources with a matching title, chosen in initData
 * from the stringType extra; the back button only closes the page.
 */
package com.dorsabex.yuanyintang.activity;

import android.view.View;
import android.widget.TextView;

import com.dorsabex.yuanyintang.BaseActivity;
import com.dorsabex.yuanyintang.R;

/**
 * 用户协议 / 关于我们: String extra "stringType" = "userNotice" or "about".
 */
public class UserNoticeActivity extends BaseActivity {
    private TextView tv_title;
    private TextView tv_content;

    @Override
    public int getLayoutId() {
        return R.layout.activity_user_notice;
    }

    @Override
    protected void initView() {
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_content = (TextView) findViewById(R.id.tv_content);
    }

    @Override
    protected void initEvent() {
        findViewById(R.id.fanhui).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void initData() {
        // Only "about" picks the about text; any other value, or no extra at all, shows the user
        // agreement, and putting the constant first keeps a null extra from throwing.
        if ("about".equals(getIntent().getStringExtra("stringType"))) {
            tv_title.setText("关于我们");
            tv_content.setText(R.string.about);
        } else {
            tv_title.setText("用户协议");
            tv_content.setText(R.string.user_notice);
        }
    }
}
