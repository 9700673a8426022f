package com.dorsabex.yuanyintang.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Text collapsed to a maximum number of lines, with a "展开"/"收起" toggle below it that shows
 * only when the text has more lines than that.
 */
public class StretchyTextView extends LinearLayout {
    private TextView content;
    private TextView toggle;
    private int maxLineCount = 3;
    private boolean expanded;
    /**
     * Set by setContent: the next measure counts the lines of the full text.
     */
    private boolean checkLines;

    public StretchyTextView(Context context) {
        this(context, null);
    }

    public StretchyTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        content = new TextView(context);
        content.setTextColor(Color.parseColor("#333333"));
        addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        toggle = new TextView(context);
        toggle.setTextColor(Color.parseColor("#f65f6c"));
        toggle.setVisibility(View.GONE);
        addView(toggle, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        toggle.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                expanded = !expanded;
                content.setMaxLines(expanded ? Integer.MAX_VALUE : maxLineCount);
                toggle.setText(expanded ? "收起" : "展开");
            }
        });
    }

    public void setMaxLineCount(int maxLineCount) {
        this.maxLineCount = maxLineCount;
    }

    /**
     * Shows the text collapsed to maxLineCount lines, with the toggle, when it has more lines than
     * that; otherwise in full without the toggle.
     */
    public void setContent(String text) {
        expanded = false;
        checkLines = true;
        toggle.setVisibility(View.GONE);
        content.setMaxLines(Integer.MAX_VALUE);
        content.setText(text);
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (checkLines && content.getLayout() != null) {
            checkLines = false;
            if (content.getLineCount() > maxLineCount) {
                content.setMaxLines(maxLineCount);
                toggle.setText("展开");
                toggle.setVisibility(View.VISIBLE);
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            }
        }
    }
}
