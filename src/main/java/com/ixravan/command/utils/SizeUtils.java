/*
 * Converts dp to pixels using the system display density, rounding to the nearest pixel.
 */
package com.ixravan.command.utils;

import android.content.res.Resources;

/**
 * 尺寸换算。
 */
public final class SizeUtils {

    private SizeUtils() {
    }

    public static int dp2px(int dpValue) {
        float density = Resources.getSystem().getDisplayMetrics().density;
        // Example: density 2.75 and 3 dp gives 8.25 + 0.5 = 8.75, which truncates to 8.
        return (int) (dpValue * density + 0.5f);
    }
}
