/*
 * Robolectric tests that drive the account screens against the in-process `api` server from
 * TestSupport, one user action at a time. Each test starts screens with `start`, types into
 * fields, clicks views, and follows each screen launch with `next` or `nextForResult`. Every
 * asynchronous step is awaited with `idleUntil`. Results are checked on both sides: the
 * preferences in `MainApplication` (`sp_token`, `sp_userInfo`) and the server's own `users`,
 * `tokens` and `lastCode` records. `takeToken` has to come before Home, and `mine` has to finish
 * before any screen that reads `SelfZoneActivity.userInfoBean`.
 */
package com.dorsabex.yuanyintang;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.dorsabex.yuanyintang.activity.ChangeContActivity;
import com.dorsabex.yuanyintang.activity.ChangeEmailActivity;
import com.dorsabex.yuanyintang.activity.ChangePhoneActivity;
import com.dorsabex.yuanyintang.activity.ChangePwdActivity;
import com.dorsabex.yuanyintang.activity.ChangePwdByEMActivity;
import com.dorsabex.yuanyintang.activity.HomeActivity;
import com.dorsabex.yuanyintang.activity.LockScreenActivity;
import com.dorsabex.yuanyintang.activity.OldEmailActivity;
import com.dorsabex.yuanyintang.activity.OldPhoneCodeActivity;
import com.dorsabex.yuanyintang.activity.OtherSeetingActivity;
import com.dorsabex.yuanyintang.activity.PwdSignActivity;
import com.dorsabex.yuanyintang.activity.RegistActivity;
import com.dorsabex.yuanyintang.activity.SelfZoneActivity;
import com.dorsabex.yuanyintang.activity.SignActivity;
import com.dorsabex.yuanyintang.activity.SignByOtherWayActivity;
import com.dorsabex.yuanyintang.activity.UserNoticeActivity;
import com.dorsabex.yuanyintang.mainui.login_regist.CheckPhoneActivity;
import com.dorsabex.yuanyintang.mainui.login_regist.CheckUserInfoActivity;
import com.dorsabex.yuanyintang.mainui.login_regist.SignOutProctolActivtiy;
import com.dorsabex.yuanyintang.service.RadioPlayService;
import com.dorsabex.yuanyintang.utils.RequestErrorUtils;
import com.suke.widget.SwitchButton;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowToast;

import server.ApiServer.User;

import static com.dorsabex.yuanyintang.TestSupport.api;
import static com.dorsabex.yuanyintang.TestSupport.idleUntil;
import static com.dorsabex.yuanyintang.TestSupport.start;
import static com.dorsabex.yuanyintang.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Sign-in, registration, third-party sign-in, password/phone/e-mail changes, settings and cancellation. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    /**
     * Built by TestSupport.freshApp and applied around every test in this class.
     */
    @Rule
    public final TestRule fresh = TestSupport.freshApp();

    /** An anonymous token, as the guide takes on first run (and sign-out afterwards). */
    private static void takeToken() {
        // The old token is read with the same `" "` default as the wait below, so the loop ends
        // only once a different token has been stored.
        String old = MainApplication.sp_token.getString("token", " ");
        // The callback is empty; completion is detected by the token changing, not by the
        // callback.
        RequestErrorUtils.getToken(() -> { });
        idleUntil(() -> !MainApplication.sp_token.getString("token", " ").equals(old));
    }

    private static int tokenUid() {
        // Reads the server's token table under the `api` object's lock, the same lock the settings
        // test holds while changing a queue.
        synchronized (api) {
            // Looks up the server-side record for the stored token and returns the user id bound
            // to it.
            return api.tokens.get(MainApplication.sp_token.getString("token", " ")).uid;
        }
    }

    private static boolean signedIn() {
        // A missing flag counts as signed out.
        return MainApplication.sp_userInfo.getBoolean("isLogined", false);
    }

    /** Home (signed out, with a token): "mine" opens the SMS sign-in. */
    private static SignActivity signInScreen() {
        // Home needs a token first, as on first run, before "mine" can route to the SMS sign-in.
        takeToken();
        HomeActivity home = start(HomeActivity.class, new Intent());
        home.findViewById(R.id.mine).performClick();
        return next(home, SignActivity.class);
    }

    /** Home, the password sign-in, then "mine" until it holds the user (the account screens read it from there). */
    private static void mine(String mobile) {
        // Home is started before the sign-in so that its "mine" button exists to click afterwards.
        HomeActivity home = start(HomeActivity.class, new Intent());
        TestSupport.signIn(mobile, "123456");
        home.findViewById(R.id.mine).performClick();
        next(home, SelfZoneActivity.class);
        // The change screens read the user from this static field, so they may only start once it
        // is filled.
        idleUntil(() -> SelfZoneActivity.userInfoBean != null);
    }

    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    private static void click(Activity screen, int id) {
        // This is a programmatic click, so it runs the view's click listener without any touch
        // handling.
        screen.findViewById(id).performClick();
    }

    private static void waitToast(String text) {
        // Polls until the most recent toast has exactly this text, which covers toasts shown after
        // a server reply.
        idleUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Clicks the get-code label, waits for the answer (its countdown) and returns the code the server printed. */
    private static String code(Activity screen, int id, String target) {
        // The click sends the code request for whatever is typed in the target field.
        click(screen, id);
        // Both conditions are needed: the label turns into the countdown "重新获取(N)", and the server
        // must have recorded a code for this exact phone or e-mail.
        idleUntil(() -> text(screen, id).startsWith("重新获取(") && api.lastCode(target) != null);
        // The code is taken from the server's log rather than the screen, which never shows it.
        return api.lastCode(target);
    }

    /** Waits until the screen is the latest one started (the host records all starts) and creates it. */
    private static <T extends Activity> T next(Activity from, Class<T> screen) {
        // Peeks without consuming, so a launch of some other class is left in place and the wait
        // simply continues.
        idleUntil(() -> shadowOf(from).peekNextStartedActivity() != null
                && screen.getName().equals(shadowOf(from).peekNextStartedActivity().getComponent().getClassName()));
        // Only at this point is the matching intent consumed, and the screen is created from that
        // same intent.
        return start(screen, shadowOf(from).getNextStartedActivity());
    }

    private static <T extends Activity> T nextForResult(Activity from, Class<T> screen, int requestCode) {
        // Matches on the request code alone; the class is asserted afterwards, so a wrong target
        // fails loudly instead of waiting forever.
        idleUntil(() -> shadowOf(from).peekNextStartedActivityForResult() != null
                && shadowOf(from).peekNextStartedActivityForResult().requestCode == requestCode);
        IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
        assertEquals(screen.getName(), started.intent.getComponent().getClassName());
        return start(screen, started.intent);
    }

    private static Drawable loadedAvatar(Drawable other) {
        // Succeeds only for a new drawable, different from `other`, that is a bitmap as wide as
        // the avatar view. With `other` null, the first fitting bitmap is enough.
        idleUntil(() -> {
            Drawable d = HomeActivity.user_icon.getDrawable();
            return d != other && d instanceof BitmapDrawable
                    && ((BitmapDrawable) d).getBitmap().getWidth() == HomeActivity.user_icon.getWidth();
        });
        return HomeActivity.user_icon.getDrawable();
    }

    private static void tap(View view) {
        // Down and up share one timestamp and the point (5, 5), so the view receives a tap through
        // its touch handling rather than performClick.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 5, 5, 0));
    }

    /** Password sign-in on the screen the change flows open, as the user does it afterwards. */
    private static void signIn(PwdSignActivity pwd, String mobile, String password) {
        type(pwd, R.id.et_phone, mobile);
        type(pwd, R.id.et_pwd, password);
        click(pwd, R.id.bt_sign);
        idleUntil(AccountTest::signedIn);
    }

    @Test
    public void smsSignInStoresTheUserUpdatesHomeAndClosesTheSignInScreens() {
        takeToken();
        HomeActivity home = start(HomeActivity.class, new Intent());
        // The avatar shown while signed out is captured so the end of the test can wait for a
        // different one.
        Drawable before = loadedAvatar(null);
        home.findViewById(R.id.mine).performClick();
        SignActivity sign = next(home, SignActivity.class);
        click(sign, R.id.ll_user_notice);
        // The notice link opens UserNoticeActivity with the "userNotice" type.
        Intent notice = shadowOf(sign).getNextStartedActivity();
        assertEquals(UserNoticeActivity.class.getName(), notice.getComponent().getClassName());
        assertEquals("userNotice", notice.getStringExtra("stringType"));

        type(sign, R.id.et_phone, "13800000002");
        String code = code(sign, R.id.tv_get_code, "13800000002");
        // The countdown starts at 60; after 1000 ms of idling it reads 59, one tick per second.
        assertEquals("重新获取(60)", text(sign, R.id.tv_get_code));
        TestSupport.idleFor(1000);
        assertEquals("重新获取(59)", text(sign, R.id.tv_get_code));
        ((CheckBox) sign.findViewById(R.id.ckx)).setChecked(true);
        type(sign, R.id.et_code, code);
        click(sign, R.id.sign_by_code);
        idleUntil(AccountTest::signedIn);
        assertEquals("登录成功~~", ShadowToast.getTextOfLatestToast());
        assertTrue(MainApplication.sp_userInfo.getString("userInfoJson", "").contains("\"nickname\":\"小鹿\""));
        // The token now belongs to user 2, the owner of 13800000002.
        assertEquals(2, tokenUid());
        assertTrue(sign.isFinishing());
        // Waits for an avatar different from the signed-out one.
        loadedAvatar(before);
    }

    @Test
    public void passwordSignInFromTheSmsScreenClosesBoth() {
        SignActivity sign = signInScreen();
        // Switching to the password sign-in keeps the SMS screen open underneath; both must be
        // closed by the end.
        click(sign, R.id.sign_by_pwd);
        PwdSignActivity pwd = next(sign, PwdSignActivity.class);
        type(pwd, R.id.et_phone, "13800000003");
        type(pwd, R.id.et_pwd, "123456");
        click(pwd, R.id.bt_sign);
        idleUntil(AccountTest::signedIn);
        assertTrue(MainApplication.sp_userInfo.getString("userInfoJson", "").contains("\"nickname\":\"阿木\""));
        assertEquals(3, tokenUid());
        assertTrue(pwd.isFinishing());
        assertTrue(sign.isFinishing());
    }

    @Test
    public void registrationCreatesTheAccountAndSignsItIn() {
        takeToken();
        start(HomeActivity.class, new Intent());
        // Started directly rather than from Home, so RegistActivity's launch can be caught with
        // request code 0.
        PwdSignActivity pwd = start(PwdSignActivity.class, new Intent());
        click(pwd, R.id.bt_registe);
        RegistActivity regist = nextForResult(pwd, RegistActivity.class, 0);
        type(regist, R.id.et_phone_num, "13900000005");
        type(regist, R.id.et_code, code(regist, R.id.tv_get_code, "13900000005"));
        type(regist, R.id.et_pwd, "melody88");
        click(regist, R.id.sign_by_code);
        idleUntil(AccountTest::signedIn);
        User made = api.userByMobile("13900000005");
        assertEquals("melody88", made.password);
        assertEquals(made.id, MainApplication.sp_userInfo.getInt("uid", 0));
        assertEquals(made.id, tokenUid());
        // The registered number is handed back to the password screen as the result extra
        // "userName".
        assertEquals("13900000005", shadowOf(regist).getResultIntent().getStringExtra("userName"));
        // The password is stored on the server but not kept locally under "userPwd".
        assertFalse(MainApplication.sp_userInfo.contains("userPwd"));
        assertTrue(regist.isFinishing());
        assertTrue(pwd.isFinishing());
    }

    @Test
    public void weChatSignInBindsAPhoneFirstAndThenSignsInAtOnce() {
        SignActivity sign = signInScreen();
        click(sign, R.id.ll_wechat);
        SignByOtherWayActivity bind = next(sign, SignByOtherWayActivity.class);
        // Waits for all server requests to settle before checking that no further screen was
        // launched.
        TestSupport.awaitRequests();
        assertNull(shadowOf(sign).getNextStartedActivity());
        // Type "1" and the "uid" extra come from the WeChat step; that id is what ends up bound to
        // the account.
        assertEquals("1", bind.getIntent().getStringExtra("type"));
        String openid = bind.getIntent().getStringExtra("uid");
        type(bind, R.id.et_phone, "13800000003");
        type(bind, R.id.et_code, code(bind, R.id.tv_get_code, "13800000003"));
        click(bind, R.id.bt_sure);
        idleUntil(AccountTest::signedIn);
        // Binding writes the WeChat id onto user 3, the owner of the phone number typed.
        assertEquals(openid, api.users.get(3).wxOpenid);
        assertEquals(3, tokenUid());
        assertTrue(bind.isFinishing());
        assertTrue(sign.isFinishing());

        // A fresh anonymous token acts as a sign-out, so the second WeChat sign-in can be seen
        // changing the token's owner.
        takeToken();
        SignActivity again = start(SignActivity.class, new Intent());
        // Earlier launches are cleared so the final assertion only sees launches from this
        // sign-in.
        shadowOf(again).clearNextStartedActivities();
        click(again, R.id.ll_wechat);
        // A bound WeChat id signs in directly to user 3, with no bind screen in between.
        idleUntil(() -> tokenUid() == 3);
        idleUntil(again::isFinishing);
        assertNull(shadowOf(again).getNextStartedActivity());
    }

    @Test
    public void passwordChangeBySmsNeedsTheNewPasswordToSignInAgain() {
        mine("13800000002");
        ChangePwdActivity change = start(ChangePwdActivity.class, new Intent());
        assertEquals("13800000002", text(change, R.id.tv_phone));
        type(change, R.id.et_code, code(change, R.id.bt_getcode, "13800000002"));
        type(change, R.id.et_pwd, "654321");
        type(change, R.id.et_pwd2, "654321");
        click(change, R.id.bt_sure);
        // A successful change opens the password sign-in and signs the user out.
        PwdSignActivity pwd = next(change, PwdSignActivity.class);
        assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast());
        assertEquals("654321", api.users.get(2).password);
        assertFalse(MainApplication.sp_userInfo.contains("userPwd"));
        assertTrue(change.isFinishing());
        assertFalse(signedIn());
        type(pwd, R.id.et_phone, "13800000002");
        // The old password "123456" is now refused by the server.
        type(pwd, R.id.et_pwd, "123456");
        click(pwd, R.id.bt_sign);
        waitToast("手机号或密码错误");
        assertFalse(signedIn());
        signIn(pwd, "13800000002", "654321");
        assertEquals(2, tokenUid());
    }

    @Test
    public void passwordChangeByEmailChecksBothEntriesMatch() {
        mine("13800000001");
        ChangePwdActivity bySms = start(ChangePwdActivity.class, new Intent());
        // The e-mail route replaces the SMS screen instead of stacking on top of it.
        click(bySms, R.id.cgpwd_by_em);
        ChangePwdByEMActivity change = next(bySms, ChangePwdByEMActivity.class);
        assertTrue(bySms.isFinishing());
        assertEquals("linshen@example.com", text(change, R.id.tv_phone));
        type(change, R.id.et_code, code(change, R.id.bt_getcode, "linshen@example.com"));
        type(change, R.id.et_pwd, "river2024");
        // Mismatched entries are refused locally with a toast, with no request sent, so the check
        // can be made without waiting.
        type(change, R.id.et_pwd2, "river2025");
        click(change, R.id.bt_sure);
        assertEquals("两次密码不一致", ShadowToast.getTextOfLatestToast());
        type(change, R.id.et_pwd2, "river2024");
        click(change, R.id.bt_sure);
        PwdSignActivity pwd = next(change, PwdSignActivity.class);
        assertEquals("river2024", api.users.get(1).password);
        assertFalse(MainApplication.sp_userInfo.contains("userPwd"));
        signIn(pwd, "13800000001", "river2024");
    }

    @Test
    public void phoneChangeVerifiesTheOldPhoneAndBindsTheNewOne() {
        mine("13800000001");
        ChangeContActivity account = start(ChangeContActivity.class, new Intent());
        click(account, R.id.tv_change_phone);
        OldPhoneCodeActivity old = next(account, OldPhoneCodeActivity.class);
        assertEquals("13800000001收到的短信验证码", text(old, R.id.tv_type_title));
        type(old, R.id.et_code, code(old, R.id.bt_getcode, "13800000001"));
        click(old, R.id.bt_sure);
        ChangePhoneActivity change = next(old, ChangePhoneActivity.class);
        assertEquals("输入新的手机号", text(change, R.id.type_title));
        type(change, R.id.et_phone, "13900000011");
        String code = code(change, R.id.tv_code, "13900000011");
        // The new code never appears as a toast.
        assertNotEquals(code, ShadowToast.getTextOfLatestToast());
        type(change, R.id.et_code, code);
        click(change, R.id.bt_sure);
        PwdSignActivity pwd = next(change, PwdSignActivity.class);
        assertEquals("13900000011", api.users.get(1).mobile);
        assertTrue(account.isFinishing());
        signIn(pwd, "13900000011", "123456");
        assertEquals(1, tokenUid());
    }

    @Test
    public void emailChangeVerifiesTheOldAddressAndBindsTheNewOne() {
        mine("13800000001");
        ChangeContActivity account = start(ChangeContActivity.class, new Intent());
        click(account, R.id.tv_change_mail);
        OldEmailActivity old = next(account, OldEmailActivity.class);
        assertEquals("linshen@example.com", text(old, R.id.tv_emial));
        type(old, R.id.et_code, code(old, R.id.bt_getcode, "linshen@example.com"));
        click(old, R.id.bt_sure);
        ChangeEmailActivity change = next(old, ChangeEmailActivity.class);
        // An address without a dot in its domain part is refused before any code is requested.
        type(change, R.id.et_phone, "linshen@music");
        click(change, R.id.tv_code);
        assertEquals("邮箱格式有误", ShadowToast.getTextOfLatestToast());
        type(change, R.id.et_phone, "linshen@music.example");
        type(change, R.id.et_code, code(change, R.id.tv_code, "linshen@music.example"));
        click(change, R.id.bt_sure);
        idleUntil(change::isFinishing);
        assertEquals("linshen@music.example", api.users.get(1).email);
        assertTrue(account.isFinishing());
    }

    @Test
    public void settingsSwitchesPersistAndThePlayerObeysThem() {
        Context app = RuntimeEnvironment.getApplication();
        ShadowNotificationManager notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        // The player service has to be running for the notification and the lock screen to appear.
        TestSupport.playerService(new Intent());
        synchronized (api) {
            // Puts the first song, in the key set's iteration order, into queue 2 while holding
            // the server lock.
            api.queue(2).add(api.songs.keySet().iterator().next());
        }
        TestSupport.signIn("13800000002", "123456");
        start(HomeActivity.class, new Intent());
        // Waits until the song's details and cover art have loaded, both of which the notification
        // needs.
        idleUntil(() -> MainApplication.bean != null && RadioPlayService.bitmap_art != null);
        OtherSeetingActivity settings = start(OtherSeetingActivity.class, new Intent());
        SwitchButton notify = settings.findViewById(R.id.switch_button_notify);
        SwitchButton lock = settings.findViewById(R.id.switch_button_lock);
        assertTrue(notify.isChecked());
        assertTrue(lock.isChecked());
        // Pressing play makes the service post notification id 0.
        click(settings, R.id.img_pause_botom);
        idleUntil(() -> notifications.getNotification(0) != null);
        shadowOf(settings).clearNextStartedActivities();
        // With the lock switch on, a screen-off broadcast launches LockScreenActivity.
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        idleUntil(() -> shadowOf(settings).peekNextStartedActivity() != null);
        assertEquals(LockScreenActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());

        // Tapping both switches turns them off; the notification is removed at once and screen-off
        // no longer starts anything.
        tap(notify);
        tap(lock);
        assertFalse(notify.isChecked());
        assertNull(notifications.getNotification(0));
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        // The 100 ms idle gives a late launch time to appear before asserting that none happened.
        TestSupport.idleFor(100);
        assertNull(shadowOf(settings).getNextStartedActivity());

        // A new settings screen starts with both switches off, so the choice was persisted rather
        // than kept in memory.
        OtherSeetingActivity reopened = start(OtherSeetingActivity.class, new Intent());
        assertFalse(((SwitchButton) reopened.findViewById(R.id.switch_button_notify)).isChecked());
        assertFalse(((SwitchButton) reopened.findViewById(R.id.switch_button_lock)).isChecked());
    }

    @Test
    public void cancellationChecksCodeAndIdentityThenRemovesTheAccount() {
        mine("13800000001");
        CheckPhoneActivity check = start(CheckPhoneActivity.class, new Intent());
        assertEquals("请使用13800000001手机号进行验证", text(check, R.id.tv_phone));
        // The confirm button stays disabled until a code has been typed.
        assertFalse(check.findViewById(R.id.btn_sure).isEnabled());
        String code = code(check, R.id.tv_getcode, "13800000001");
        waitToast("验证码发送成功");
        type(check, R.id.et_code, code);
        assertTrue(check.findViewById(R.id.btn_sure).isEnabled());
        click(check, R.id.btn_sure);
        CheckUserInfoActivity identity = nextForResult(check, CheckUserInfoActivity.class, 0x1020);
        type(identity, R.id.et_username, "林深");
        // The two numbers differ only in the last character, which the mainland ID standard
        // derives from the first seventeen digits: their weighted sum is 218, 218 mod 11 is 9, and
        // 9 maps to check digit 3. So "…2813" is well-formed and "…2810" is not.
        type(identity, R.id.et_idcard, "110105199003072810");
        click(identity, R.id.btn_sure);
        assertEquals("请输入正确的身份证号", ShadowToast.getTextOfLatestToast());
        type(identity, R.id.et_idcard, "110105199003072813");
        click(identity, R.id.btn_sure);
        SignOutProctolActivtiy agreement = nextForResult(identity, SignOutProctolActivtiy.class, 0x1021);
        assertTrue(text(agreement, R.id.tv_content).contains("源音塘账号注销协议"));
        assertFalse(agreement.findViewById(R.id.btn_sure).isEnabled());
        ((CheckBox) agreement.findViewById(R.id.check)).setChecked(true);
        assertTrue(agreement.findViewById(R.id.btn_sure).isEnabled());
        click(agreement, R.id.btn_sure);
        // Waits for the notice dialog; the account is already gone on the server before the user
        // confirms.
        idleUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.btn_sure) != null);
        assertFalse(api.users.containsKey(1));
        Dialog notice = ShadowDialog.getLatestDialog();
        assertTrue(notice.isShowing());
        notice.findViewById(R.id.btn_sure).performClick();
        // Confirming finishes the agreement screen with result code 0x1022.
        assertEquals(0x1022, shadowOf(agreement).getResultCode());
        assertTrue(agreement.isFinishing());

        // Results are passed back by hand, agreement to identity and then identity's own result to
        // the phone check, so 0x1022 travels up all three screens and closes each one.
        shadowOf(identity).receiveResult(agreement.getIntent(), 0x1022, null);
        assertTrue(identity.isFinishing());
        shadowOf(check).receiveResult(identity.getIntent(), shadowOf(identity).getResultCode(), null);
        assertEquals(0x1022, shadowOf(check).getResultCode());
        assertTrue(check.isFinishing());
    }

    @Test
    public void badInputIsRefused() {
        SignActivity sign = start(SignActivity.class, new Intent());
        // An empty phone is refused before the code check.
        click(sign, R.id.sign_by_code);
        assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());
        // A number starting with 12 shows the inline warning, and a valid number hides it again.
        type(sign, R.id.et_phone, "12345678901");
        assertEquals(View.VISIBLE, sign.findViewById(R.id.tv_phone_wrong).getVisibility());
        type(sign, R.id.et_phone, "13800000002");
        assertEquals(View.INVISIBLE, sign.findViewById(R.id.tv_phone_wrong).getVisibility());
        click(sign, R.id.sign_by_code);
        assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());
        // A well-formed but wrong code is refused by the server, so the screen stays open and the
        // user stays signed out.
        type(sign, R.id.et_code, "0000");
        click(sign, R.id.sign_by_code);
        waitToast("验证码错误");
        assertFalse(signedIn());
        assertFalse(sign.isFinishing());

        PwdSignActivity pwd = start(PwdSignActivity.class, new Intent());
        // The password screen checks the phone first, and only then the password.
        click(pwd, R.id.bt_sign);
        assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());
        type(pwd, R.id.et_phone, "13800000002");
        click(pwd, R.id.bt_sign);
        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());

        RegistActivity regist = start(RegistActivity.class, new Intent());
        // An empty number is refused before any code request.
        click(regist, R.id.tv_get_code);
        assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());
        // A seven-digit phone is refused first; once it is corrected, the five-character password
        // fails the 6 to 16 length rule.
        type(regist, R.id.et_phone_num, "1390000");
        type(regist, R.id.et_code, "1234");
        type(regist, R.id.et_pwd, "12345");
        click(regist, R.id.sign_by_code);
        assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());
        type(regist, R.id.et_phone_num, "13900000006");
        click(regist, R.id.sign_by_code);
        assertEquals("密码长度必须在6~16位之间", ShadowToast.getTextOfLatestToast());

        // Signed out, no user is held: the cancellation screen has no phone and closes at once.
        assertTrue(start(CheckPhoneActivity.class, new Intent()).isFinishing());
    }
}
