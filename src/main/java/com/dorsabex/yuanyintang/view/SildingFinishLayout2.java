/*
 * Tracks a horizontal drag on a separate touch view and moves this layout's content by scrolling
 * it, so the content follows the finger. ACTION_DOWN stores the start x, the start time and a
 * cleared sliding flag in fields, and later move and up events read them. Nothing happens until
 * setTouchView attaches the listener. On release, the drag distance and speed decide between
 * scrolling the content a full width off and notifying the listener, or snapping it back to 0.
 */
package com.dorsabex.yuanyintang.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.RelativeLayout;

/**
 * A layout whose content follows a horizontal swipe on the touch view. A swipe further than a
 * third of the width, or a fast one, ends in OnSildingFinishListener.onSildingFinish(); a shorter
 * one puts the content back.
 */
public class SildingFinishLayout2 extends RelativeLayout implements View.OnTouchListener {
    /**
     * Swipe speed, in dp per second, that finishes even a short swipe.
     */
    private static final int FLING_DP_PER_SECOND = 1000;
    private OnSildingFinishListener onSildingFinishListener;
    /**
     * The scaled touch slop, in pixels, that a finger must move before a drag counts as a slide.
     */
    private final int touchSlop;
    private float downX;
    private long downTime;
    private boolean sliding;

    public interface OnSildingFinishListener {
        void onSildingFinish();
    }

    public SildingFinishLayout2(Context context) {
        this(context, null);
    }

    public SildingFinishLayout2(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOnSildingFinishListener(OnSildingFinishListener onSildingFinishListener) {
        this.onSildingFinishListener = onSildingFinishListener;
    }

    public void setTouchView(View touchView) {
        touchView.setOnTouchListener(this);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // dx is computed before the switch, so on ACTION_DOWN it uses the previous gesture's downX
        // and is not used.
        float dx = event.getRawX() - downX;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getRawX();
                downTime = event.getEventTime();
                sliding = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Once the slop is passed, sliding stays true until up or cancel, so moving back
                // inside the slop still moves the content.
                if (Math.abs(dx) > touchSlop) {
                    sliding = true;
                }
                if (sliding) {
                    // scrollTo shifts the content opposite to the scroll value, so negating dx
                    // makes a 50 px drag to the right move the content 50 px right.
                    scrollTo((int) -dx, 0);
                }
                break;
            case MotionEvent.ACTION_UP:
                // Clamping to 1 ms avoids a division by zero when down and up share a timestamp.
                long duration = Math.max(1, event.getEventTime() - downTime);
                // Converts px per ms to dp per second: 300 px in 200 ms at density 2 gives 300 *
                // 1000 / 200 / 2 = 750 dp/s, under the 1000 threshold.
                float dpPerSecond = Math.abs(dx) * 1000 / duration / getResources().getDisplayMetrics().density;
                // With a width of 900, a 350 px drag passes the one-third mark of 300 whatever its
                // speed; a gesture that never passed the slop always snaps back.
                if (sliding && (Math.abs(dx) > getWidth() / 3f || dpPerSecond > FLING_DP_PER_SECOND)) {
                    // Scrolls the content a full width off in the drag's direction before
                    // notifying the listener.
                    scrollTo(dx > 0 ? -getWidth() : getWidth(), 0);
                    if (onSildingFinishListener != null) {
                        onSildingFinishListener.onSildingFinish();
                    }
                } else {
                    scrollTo(0, 0);
                }
                sliding = false;
                break;
            case MotionEvent.ACTION_CANCEL:
                scrollTo(0, 0);
                sliding = false;
                break;
        }
        // Returning true consumes every event on the touch view, so that view's own click handling
        // does not run.
        return true;
    }
}
