/*
 * Converts dp to pixels using the display density.
 */
package com.dorsabex.yuanyintang.utils;

import android.content.Context;

public class UiUtil {

    /**
     * dp转为px
     */
    public static int dip2px(Context context, float dp) {
        // Adding 0.5 before the int cast rounds to the nearest pixel: 3 dp at density 1.5 is 4.5,
        // plus 0.5 gives 5 px.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
