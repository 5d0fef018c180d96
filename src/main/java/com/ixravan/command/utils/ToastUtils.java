package com.ixravan.command.utils;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * 全局 Toast。新的提示替换仍在显示的上一条；在非主线程调用时转到主线程显示。
 */
public final class ToastUtils {

    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());

    private static Toast sToast;

    private ToastUtils() {
    }

    public static void showShort(CharSequence text) {
        show(text, Toast.LENGTH_SHORT);
    }

    public static void showLong(CharSequence text) {
        show(text, Toast.LENGTH_LONG);
    }

    /**
     * Posting from worker threads keeps all toast handling on the main thread, so sToast is only
     * read and written there.
     */
    private static void show(final CharSequence text, final int duration) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            showNow(text, duration);
        } else {
            MAIN_HANDLER.post(() -> showNow(text, duration));
        }
    }

    private static void showNow(CharSequence text, int duration) {
        if (sToast != null) {
            // Cancelling the held toast makes a new message replace the old one on screen instead
            // of waiting behind it.
            sToast.cancel();
        }
        // A null text is shown as the string "null" rather than being passed to makeText.
        sToast = Toast.makeText(Utils.getApp(), text == null ? "null" : text, duration);
        sToast.show();
    }
}
