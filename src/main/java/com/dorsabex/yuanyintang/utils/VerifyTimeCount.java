/*
 * Counts down on a TextView used as a button, keeping it unclickable and showing the seconds left,
 * then sets its fixed starting label and makes it clickable again when time runs out.
 */
package com.dorsabex.yuanyintang.utils;

import android.os.CountDownTimer;
import android.widget.TextView;

public class VerifyTimeCount extends CountDownTimer {

    private TextView btn_getverify;


    public VerifyTimeCount(long millisInFuture, long countDownInterval, TextView btn_getverify) {
        super(millisInFuture, countDownInterval);
        this.btn_getverify = btn_getverify;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        // Set on every tick, so the button stays disabled from the first tick until onFinish.
        btn_getverify.setClickable(false);
        //millisUntilFinished    倒计时剩余多少毫秒
        btn_getverify.setText("重新获取(" + (millisUntilFinished / 1000) + ")");
    }

    @Override
    public void onFinish() {
        //倒计时完成，显示初始UI
        btn_getverify.setText("发送验证码");
        btn_getverify.setClickable(true);
    }

}
