package com.dorsabex.yuanyintang.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * The pullable scroll content of a PullToRefreshLayout. Pulling up (load more) is allowed only
 * while isNeedPullUp is true.
 */
public class ReboundScrollView extends ScrollView {
    public boolean isNeedPullUp = true;

    public ReboundScrollView(Context context) {
        super(context);
    }

    public ReboundScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
