package com.dorsabex.yuanyintang.view.pulltorefreshview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.dorsabex.yuanyintang.view.ReboundScrollView;

/**
 * Pull down to refresh, pull up to load more. Its children are, in order: the refresh header,
 * the content and the load-more footer. The header sits above the content and the footer below
 * it, both out of sight until the content is pulled. A pull starts only where the content cannot
 * scroll further; released past REFRESH_DISTANCE_DP it stays open and calls the listener until
 * refreshFinish / loadmoreFinish.
 */
public class PullToRefreshLayout extends ViewGroup {
    public static final int SUCCEED = 0;
    public static final int FAIL = 1;
    private static final int REFRESH_DISTANCE_DP = 60;
    private static final int INIT = 0;
    private static final int REFRESHING = 1;
    private static final int LOADING = 2;

    public boolean canPullDown = true;
    public boolean canPullUp = true;
    private OnRefreshListener onRefreshListener;
    private int state = INIT;
    private final float refreshDistance;
    private final int touchSlop;
    private float downY;
    private float lastY;
    /**
     * How far the children are moved: positive shows the header, negative the footer.
     */
    private float offset;
    private boolean pulling;
    private boolean pullingDown;

    public interface OnRefreshListener {
        void onRefresh(PullToRefreshLayout pullToRefreshLayout);

        void onLoadMore(PullToRefreshLayout pullToRefreshLayout);
    }

    public PullToRefreshLayout(Context context) {
        this(context, null);
    }

    public PullToRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        refreshDistance = REFRESH_DISTANCE_DP * context.getResources().getDisplayMetrics().density;
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOnRefreshListener(OnRefreshListener onRefreshListener) {
        this.onRefreshListener = onRefreshListener;
    }

    /**
     * Ends a refresh started by a pull down; does nothing when no refresh is running.
     */
    public void refreshFinish(int refreshResult) {
        if (state == REFRESHING) {
            state = INIT;
            moveTo(0);
        }
    }

    /**
     * Ends a load started by a pull up; does nothing when no load is running.
     */
    public void loadmoreFinish(int refreshResult) {
        if (state == LOADING) {
            state = INIT;
            moveTo(0);
        }
    }

    private View content() {
        return getChildAt(1);
    }

    private boolean canPullDownNow() {
        return canPullDown && state == INIT && !content().canScrollVertically(-1);
    }

    private boolean canPullUpNow() {
        View content = content();
        if (content instanceof ReboundScrollView && !((ReboundScrollView) content).isNeedPullUp) {
            return false;
        }
        return canPullUp && state == INIT && !content.canScrollVertically(1);
    }

    private void moveTo(float y) {
        offset = y;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setTranslationY(y);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        float y = ev.getY();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = y;
                lastY = y;
                pulling = false;
                // Taken even when no child wants it, so the rest of the gesture comes here.
                super.dispatchTouchEvent(ev);
                return true;
            case MotionEvent.ACTION_MOVE:
                float dy = y - lastY;
                lastY = y;
                if (!pulling && Math.abs(y - downY) > touchSlop
                        && ((dy > 0 && canPullDownNow()) || (dy < 0 && canPullUpNow()))) {
                    pulling = true;
                    pullingDown = dy > 0;
                    MotionEvent cancel = MotionEvent.obtain(ev);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.dispatchTouchEvent(cancel);
                    cancel.recycle();
                }
                if (pulling) {
                    // A pull down never turns into a pull up within one gesture, nor the reverse.
                    moveTo(pullingDown ? Math.max(0, offset + dy) : Math.min(0, offset + dy));
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (pulling) {
                    pulling = false;
                    release();
                    return true;
                }
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    private void release() {
        if (offset >= refreshDistance) {
            state = REFRESHING;
            moveTo(refreshDistance);
            if (onRefreshListener != null) {
                onRefreshListener.onRefresh(this);
            }
        } else if (offset <= -refreshDistance) {
            state = LOADING;
            moveTo(-refreshDistance);
            if (onRefreshListener != null) {
                onRefreshListener.onLoadMore(this);
            }
        } else {
            moveTo(0);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        measureChildren(MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        View header = getChildAt(0);
        View content = getChildAt(1);
        View footer = getChildAt(2);
        int contentHeight = content.getMeasuredHeight();
        header.layout(0, -header.getMeasuredHeight(), header.getMeasuredWidth(), 0);
        content.layout(0, 0, content.getMeasuredWidth(), contentHeight);
        footer.layout(0, contentHeight, footer.getMeasuredWidth(), contentHeight + footer.getMeasuredHeight());
    }
}
