// Stand-in for jingchen pull-to-refresh's PullableListView: a plain ListView; the project's PullToRefreshLayout
// decides by itself whether it can be pulled.
package com.jingchen.pulltorefresh.pullableview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class PullableListView extends ListView {

    public PullableListView(Context context) {
        super(context);
    }

    public PullableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
