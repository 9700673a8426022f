/*
 * Settings screen with two switches, notifications and screen lock, each backed by a boolean
 * preference in CacheUtils ("openNotify", "openLock") that defaults to true. initView loads each
 * switch from its preference before attaching the shared checked-change listener, and
 * onCheckedChanged writes the new state back. Turning notifications off also cancels the
 * notification posted with id 0.
 */
package com.dorsabex.yuanyintang.activity;

import android.app.NotificationManager;
import android.util.Log;
import android.view.View;

import com.dorsabex.yuanyintang.BaseActivity;
import com.dorsabex.yuanyintang.R;
import com.dorsabex.yuanyintang.utils.CacheUtils;
import com.suke.widget.SwitchButton;

public class OtherSeetingActivity extends BaseActivity implements SwitchButton.OnCheckedChangeListener {
    private SwitchButton switch_button_notify;
    private SwitchButton switch_button_lock;

    @Override
    public int getLayoutId() {
        return R.layout.activity_other_seeting;
    }

    @Override
    protected void initView() {
        switch_button_notify = (SwitchButton) findViewById(R.id.switch_button_notify);
        switch_button_lock = (SwitchButton) findViewById(R.id.switch_button_lock);
        // Logs the stored values as they are when the screen opens, before any switch can change
        // them.
        Log.e("TAG", "initView: " + CacheUtils.getBoolean(getApplicationContext(), "openNotify", true));
        Log.e("TAG", "initView: " + CacheUtils.getBoolean(getApplicationContext(), "openLock", true));

        //设置通知
        switch_button_notify.setChecked(CacheUtils.getBoolean(getApplicationContext(), "openNotify", true));
        // Two flips follow setChecked: toggle() flips the state, and toggle(false) flips it back
        // without animation; for example, stored true gives true, then false, then true again, so
        // the switch ends on the stored value.
        switch_button_notify.toggle();     //switch state
        switch_button_notify.toggle(false);//switch without animation
        switch_button_notify.setShadowEffect(false);//disable shadow effect
        switch_button_notify.setEnabled(true);//enable button
        switch_button_notify.setEnableEffect(false);//disable the switch animation
        // The listener is attached only after the setup flips, so loading the stored state does
        // not pass through onCheckedChanged or rewrite the preference.
        switch_button_notify.setOnCheckedChangeListener(this);
        //是否锁面
        switch_button_lock.setChecked(CacheUtils.getBoolean(getApplicationContext(), "openLock", true));
        switch_button_lock.toggle();     //switch state
        switch_button_lock.toggle(false);//switch without animation
        switch_button_lock.setShadowEffect(false);//disable shadow effect
        switch_button_lock.setEnabled(true);//enable button
        switch_button_lock.setEnableEffect(false);//disable the switch animation
        switch_button_lock.setOnCheckedChangeListener(this);

    }

    @Override
    protected void initData() {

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

    /**
     * Both switches share this listener, and the view id tells which preference to update; only
     * the notification switch has an extra step when it is turned off.
     */
    @Override
    public void onCheckedChanged(SwitchButton view, boolean isChecked) {
        switch (view.getId()) {
            case R.id.switch_button_notify:
                if (isChecked) {
                    CacheUtils.setBoolean(getApplicationContext(), "openNotify", true);
                    Log.e("TAG", "switch_button_notify: == " + CacheUtils.getBoolean(getApplicationContext(), "openNotify", false));
                } else {
                    NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                    // Removes any notification currently shown with id 0, so turning the switch
                    // off also clears one that is already on screen.
                    notificationManager.cancel(0);
                    // Saved as false so the next visit loads the switch as off; a missing key
                    // would read as true.
                    CacheUtils.setBoolean(getApplicationContext(), "openNotify", false);
                    Log.e("TAG", "switch_button_notify: == " + CacheUtils.getBoolean(getApplicationContext(), "openNotify", false));

                }
                break;
            case R.id.switch_button_lock:
                if (isChecked) {
                    CacheUtils.setBoolean(getApplicationContext(), "openLock", true);
                    // Logged with a default of false, so it prints true only if the write above
                    // was stored.
                    Log.e("TAG", "switch_button_lock: == " + CacheUtils.getBoolean(getApplicationContext(), "openLock", false));

                } else {
                    CacheUtils.setBoolean(getApplicationContext(), "openLock", false);
                    Log.e("TAG", "switch_button_lock: == " + CacheUtils.getBoolean(getApplicationContext(), "openLock", false));

                }

                break;
        }
    }
}
