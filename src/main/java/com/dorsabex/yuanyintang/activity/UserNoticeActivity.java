package com.dorsabex.yuanyintang.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.dorsabex.yuanyintang.R;

/**
 * 用户协议 / 关于我们: String extra "stringType" = "userNotice" or "about".
 */
public class UserNoticeActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screens_user_notice);
        findViewById(R.id.user_notice_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView title = (TextView) findViewById(R.id.user_notice_title);
        TextView content = (TextView) findViewById(R.id.user_notice_content);
        if ("about".equals(getIntent().getStringExtra("stringType"))) {
            title.setText("关于我们");
            content.setText(R.string.screens_about);
        } else {
            title.setText("用户协议");
            content.setText(R.string.screens_user_notice);
        }
    }
}
