package com.dorsabex.yuanyintang.utils;

import android.widget.TextView;

/**
 * The verification-code countdown on a label; the same countdown as VerifyTimeCount, with the label
 * first.
 */
public class CountDownTimerUtils extends VerifyTimeCount {

    public CountDownTimerUtils(TextView textView, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval, textView);
    }
}
