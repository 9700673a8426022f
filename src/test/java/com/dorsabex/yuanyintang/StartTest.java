/*
 * Follows the app's start. On a first run, the splash screen starts the player service and hands
 * over to the guide after a delay. With the guide marked done, the splash's skip button goes
 * straight home. The guide fetches a token, shows its start button only on the last page, and
 * leaving through that button records the guide as done.
 */
package com.dorsabex.yuanyintang;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;

import com.dorsabex.yuanyintang.activity.GuideActivity;
import com.dorsabex.yuanyintang.activity.HomeActivity;
import com.dorsabex.yuanyintang.activity.LauchActivity;
import com.dorsabex.yuanyintang.service.RadioPlayService;
import com.dorsabex.yuanyintang.utils.CacheUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static com.dorsabex.yuanyintang.TestSupport.idleFor;
import static com.dorsabex.yuanyintang.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The start: splash, first-run guide, and the way to home afterwards. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * Gives each test a new seeded server and reset statics, and settles the test afterwards.
     */
    @Rule
    public final TestRule fresh = TestSupport.freshApp();

    @Test
    public void splashStartsThePlayerAndOpensTheGuideOnFirstRunAfterTheFade() {
        Activity splash = Robolectric.buildActivity(LauchActivity.class).setup().get();
        // The service start is already recorded right after setup, before any looper time passes.
        assertEquals(RadioPlayService.class.getName(), shadowOf(splash).getNextStartedService().getComponent().getClassName());
        // 2500 ms of main-looper time covers the splash's delay and fade before the guide is
        // started.
        idleFor(2500);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(GuideActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void skipGoesHomeAtOnceOnceTheGuideIsDone() {
        // isFirst false marks the guide as done, so the skip click reaches home with no idling.
        CacheUtils.setBoolean(RuntimeEnvironment.getApplication(), "isFirst", false);
        Activity splash = Robolectric.buildActivity(LauchActivity.class).setup().get();
        splash.findViewById(R.id.bt_jump).performClick();
        assertEquals(HomeActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void guideTakesATokenShowsStartOnTheLastPageAndOpensHome() {
        Activity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
        // The token's default " " trims to empty, so the wait ends only once a real token is
        // stored, and the server must know that token.
        idleUntil(() -> !MainApplication.sp_token.getString("token", " ").trim().isEmpty());
        assertNotNull(TestSupport.api.tokens.get(MainApplication.sp_token.getString("token", " ")));
        // Three page dots mean three pages, so item 2 is the last page, where the start button
        // appears.
        assertEquals(3, ((LinearLayout) guide.findViewById(R.id.gudie_point_container)).getChildCount());
        View start = guide.findViewById(R.id.guide_btn_start);
        assertEquals(View.GONE, start.getVisibility());
        ((ViewPager) guide.findViewById(R.id.guide_pager)).setCurrentItem(2);
        assertEquals(View.VISIBLE, start.getVisibility());
        start.performClick();
        assertEquals(HomeActivity.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
        // The default true makes this fail if the flag was never written.
        assertFalse(CacheUtils.getBoolean(guide, "isFirst", true));
    }
}
