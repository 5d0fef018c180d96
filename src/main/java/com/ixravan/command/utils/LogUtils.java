/*
 * Thin wrappers over android.util.Log. String.valueOf turns a null message into the text "null". i
 * and iTag both log at info level in the same way.
 */
package com.ixravan.command.utils;

import android.util.Log;

/**
 * 带 tag 的日志输出，转交 android.util.Log。
 */
public final class LogUtils {

    private LogUtils() {
    }

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void iTag(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void eTag(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
