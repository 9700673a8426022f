/*
 * Checks, one rule per test, helpers that need no server: Gson adapters that read bad numbers as
 * zero, TimeUtils' texts, IsPhoneNum's checks, DBManager's search history and SearTextView's
 * highlighting. Robolectric supplies the Android classes and the application context that the
 * database and the view need. Unlike the other test classes, it sets no server rule, so nothing is
 * started or settled around each test.
 */
package com.dorsabex.yuanyintang;

import android.graphics.Color;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import com.dorsabex.yuanyintang.bean.UserInfoBean;
import com.dorsabex.yuanyintang.database.DBManager;
import com.dorsabex.yuanyintang.utils.DoubleDefault0Adapter;
import com.dorsabex.yuanyintang.utils.IntegerDefault0Adapter;
import com.dorsabex.yuanyintang.utils.IsPhoneNum;
import com.dorsabex.yuanyintang.utils.LongDefault0Adapter;
import com.dorsabex.yuanyintang.utils.TimeUtils;
import com.dorsabex.yuanyintang.view.SearTextView;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The rules the jobs rest on: lenient numbers in replies, time texts, input checks, search history, highlighting. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    @Test
    public void repliesReadEmptyNullAndBadNumbersAsZero() {
        // registered the way the screens register them (e.g. HomeActivity, SelfZoneActivity)
        Gson gson = new GsonBuilder()
                .registerTypeAdapter(Integer.class, new IntegerDefault0Adapter())
                .registerTypeAdapter(int.class, new IntegerDefault0Adapter())
                .registerTypeAdapter(Double.class, new DoubleDefault0Adapter())
                .registerTypeAdapter(double.class, new DoubleDefault0Adapter())
                .registerTypeAdapter(Long.class, new LongDefault0Adapter())
                .registerTypeAdapter(long.class, new LongDefault0Adapter())
                .create();
        // Each field hits a different case: id is the string "7" and reads as 7. The empty sex,
        // the null fans_num and the non-numeric "many" all read as 0, and the plain collection 3
        // is kept. Both boxed and primitive types are registered because Gson matches adapters by
        // exact type.
        UserInfoBean bean = gson.fromJson("{\"code\":200,\"data\":{\"id\":\"7\",\"sex\":\"\",\"fans_num\":null,"
                + "\"attention_num\":\"many\",\"collection\":3,\"nickname\":\"小鹿\"}}", UserInfoBean.class);
        assertEquals(7, bean.getData().getId());
        assertEquals(0, bean.getData().getSex());
        assertEquals(0, bean.getData().getFans_num());
        assertEquals(0, bean.getData().getAttention_num());
        assertEquals(3, bean.getData().getCollection());
        assertEquals("小鹿", bean.getData().getNickname());
    }

    @Test
    public void timesShowAsMinutesSecondsAndChineseDates() {
        // timeUtil takes milliseconds and drops any part below a second. 5999 ms is 5 s, shown as
        // "0:05", and 187000 ms is 3 min 7 s, shown as "3:07". Seconds are padded to two digits
        // and minutes are not.
        assertEquals("0:05", TimeUtils.timeUtil(5999));
        assertEquals("3:07", TimeUtils.timeUtil(187000));
        assertEquals("12:00", TimeUtils.timeUtil(720000));
        // The date text follows the JVM's default zone, so the test pins UTC+8 and restores the
        // host's zone in finally. That keeps the expected text independent of the host, and a
        // failure can't leak into later tests.
        TimeZone zone = TimeZone.getDefault();
        try {
            TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));
            // The timestamp is in seconds and falls at 00:30 UTC, which UTC+8 shows as 08:30.
            assertEquals("2026年12月17日 08:30", TimeUtils.timestampToDateChn(1797467400L));
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void phoneAndEmailChecks() {
        // An 11-digit number beginning 13 passes, while one digit short, a second digit of 2, or a
        // letter each fails. An email needs both an @ and a dotted domain after it.
        assertTrue(IsPhoneNum.isMobile("13800000001"));
        assertFalse(IsPhoneNum.isMobile("1380000000"));
        assertFalse(IsPhoneNum.isMobile("12800000001"));
        assertFalse(IsPhoneNum.isMobile("1380000000a"));
        assertTrue(IsPhoneNum.isEmail("lin.shen@example.com"));
        assertFalse(IsPhoneNum.isEmail("linshen@example"));
        assertFalse(IsPhoneNum.isEmail("linshen.example.com"));
    }

    @Test
    public void searchHistoryKeepsEachQueryOnceNewestFirstUntilCleared() {
        DBManager db = new DBManager(RuntimeEnvironment.getApplication());
        db.addSearchHistory("雨巷");
        db.addSearchHistory("星河");
        // Re-adding a query moves it to the front instead of storing it twice. After adds of 雨巷,
        // 星河, 雨巷, the newest-first list holds 雨巷 once, ahead of 星河.
        db.addSearchHistory("雨巷");
        assertEquals(Arrays.asList("雨巷", "星河"), db.getSearchHistory());
        // With argument 1 the search history is left as it was; with 0 it is emptied.
        db.deleteAllInfo(1);
        assertEquals(2, db.getSearchHistory().size());
        db.deleteAllInfo(0);
        assertTrue(db.getSearchHistory().isEmpty());
    }

    @Test
    public void searchWordIsColouredWhereverItOccurs() {
        SearTextView view = new SearTextView(RuntimeEnvironment.getApplication());
        view.setSpecifiedTextsColor("风吹风", "风", Color.RED);
        Spanned text = (Spanned) view.getText();
        ForegroundColorSpan[] spans = text.getSpans(0, text.length(), ForegroundColorSpan.class);
        assertEquals(2, spans.length);
        // "风吹风" holds the word at offsets 0 and 2. The order of getSpans isn't relied on, so the
        // starts are summed: 0 + 2 = 2.
        assertEquals(2, text.getSpanStart(spans[1]) + text.getSpanStart(spans[0]));
        // A new text without the word gets no span, so spans from the previous call don't carry
        // over.
        view.setSpecifiedTextsColor("风吹风", "雨", Color.RED);
        assertEquals(0, ((Spanned) view.getText()).getSpans(0, 3, ForegroundColorSpan.class).length);
    }
}
