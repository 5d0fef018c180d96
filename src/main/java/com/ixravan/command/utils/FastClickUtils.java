/*
 * One static timestamp is shared by all callers, so a click on one control can suppress a click on
 * another.
 */
package com.ixravan.command.utils;

import android.os.SystemClock;

/**
 * 防止重复点击：与上一次点击（任意控件）相隔不足 {@link #MIN_CLICK_INTERVAL} 毫秒时视为快速点击。
 */
public final class FastClickUtils {

    private static final long MIN_CLICK_INTERVAL = 500;

    private static long sLastClickTime;

    private FastClickUtils() {
    }

    /**
     * @return true 表示距上一次点击太近，本次点击应忽略；false 时记录本次点击时间
     */
    public static synchronized boolean isFastClick() {
        long now = SystemClock.elapsedRealtime();
        // Zero means no click has been recorded yet. A fast click does not update the time, so
        // with clicks at 1000, 1400 and 1600 ms only the first and the third pass.
        if (sLastClickTime != 0 && now - sLastClickTime < MIN_CLICK_INTERVAL) {
            return true;
        }
        sLastClickTime = now;
        return false;
    }
}
