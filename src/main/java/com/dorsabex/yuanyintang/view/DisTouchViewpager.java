/*
 * Turns off user paging by refusing all touch input, while programmatic page changes still work.
 */
package com.dorsabex.yuanyintang.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A ViewPager that ignores swipes; pages change only through setCurrentItem.
 */
public class DisTouchViewpager extends ViewPager {

    public DisTouchViewpager(Context context) {
        super(context);
    }

    public DisTouchViewpager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning false means the pager never intercepts, so child views inside a page still
        // receive their touches.
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Returning false skips ViewPager's own drag handling, so swipes on the pager do nothing.
        return false;
    }
}
