/*
 * Keeps at most one horizontal progress dialog for the whole app in a static field. Every show,
 * progress update and cancel goes through runOnMain, so the dialog is only touched on the main
 * thread. Calls posted from one worker thread run in the order they were posted, so a show
 * followed by setProgress calls reaches the dialog in that order. Showing again dismisses the
 * previous dialog first. setProgress and cancel do nothing while no dialog is held.
 */
package com.ixravan.command.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * 全局唯一的水平进度框（如下载安装包），进度 0~100。各方法可在任意线程调用，实际操作在主线程执行。
 */
@SuppressWarnings("deprecation")
public final class HProgressDialogUtils {

    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());

    private static ProgressDialog sProgressDialog;

    private HProgressDialogUtils() {
    }

    /**
     * 显示进度框（已有的先关闭），进度从 0 开始。
     *
     * @param cancelable 是否可按返回键关闭
     */
    public static void showHorizontalProgressDialog(final Context context, final String message,
                                                    final boolean cancelable) {
        runOnMain(() -> {
            if (sProgressDialog != null) {
                // Dismiss the earlier dialog before the field is overwritten, so it isn't left on
                // screen with no reference to close it.
                sProgressDialog.dismiss();
            }
            ProgressDialog dialog = new ProgressDialog(context);
            dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            dialog.setMax(100);
            dialog.setProgress(0);
            dialog.setMessage(message);
            dialog.setCancelable(cancelable);
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
            // The field is set only after show(), so a setProgress that runs later on the main
            // thread updates this dialog.
            sProgressDialog = dialog;
        });
    }

    /**
     * @param progress 0~100
     */
    public static void setProgress(final int progress) {
        runOnMain(() -> {
            if (sProgressDialog != null) {
                sProgressDialog.setProgress(progress);
            }
        });
    }

    public static void cancel() {
        runOnMain(() -> {
            if (sProgressDialog != null) {
                sProgressDialog.dismiss();
                // Clearing the field makes later setProgress and cancel calls no-ops until the
                // next show.
                sProgressDialog = null;
            }
        });
    }

    private static void runOnMain(Runnable runnable) {
        // On the main thread the action runs at once, so its effect is visible when the call
        // returns; on any other thread it is queued on the main looper.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            MAIN_HANDLER.post(runnable);
        }
    }
}
