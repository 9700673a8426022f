package com.dorsabex.yuanyintang.view;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView that can show a search word in another colour wherever it occurs.
 */
public class SearTextView extends TextView {

    public SearTextView(Context context) {
        super(context);
    }

    public SearTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Shows text with every occurrence of specified in color; a null or empty specified shows
     * the plain text.
     */
    public void setSpecifiedTextsColor(String text, String specified, int color) {
        if (text == null || specified == null || specified.isEmpty()) {
            setText(text);
            return;
        }
        SpannableString spannable = new SpannableString(text);
        int start = text.indexOf(specified);
        while (start >= 0) {
            spannable.setSpan(new ForegroundColorSpan(color), start, start + specified.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            start = text.indexOf(specified, start + specified.length());
        }
        setText(spannable);
    }
}
