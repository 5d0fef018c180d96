/*
 * Builds dialogs without showing them; callers call show() or create() themselves. The titled
 * confirm dialog reuses the untitled one and only adds a title, so both have the same buttons and
 * listeners.
 */
package com.ixravan.command.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

/**
 * 常用对话框的创建（在主线程调用）。
 */
public final class DialogHelper {

    private DialogHelper() {
    }

    /**
     * @return 未显示的等待框：转圈加 message，返回键可关闭，点外部不关闭
     */
    @SuppressWarnings("deprecation")
    public static ProgressDialog getWaitDialog(Context context, String message) {
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        dialog.setMessage(message);
        // Only outside touches are blocked; cancelable keeps its default, which is why the back
        // key still closes the dialog.
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    /**
     * @return 无标题的确认框 Builder，左为 negative 按钮，右为 positive 按钮
     */
    public static AlertDialog.Builder getConfirmDialog(Context context, String message,
                                                       String negativeText, String positiveText,
                                                       DialogInterface.OnClickListener negativeListener,
                                                       DialogInterface.OnClickListener positiveListener) {
        // This is the androidx AppCompat builder, so context must carry an AppCompat theme. A null
        // listener makes its button simply dismiss the dialog.
        return new AlertDialog.Builder(context)
                .setMessage(message)
                .setNegativeButton(negativeText, negativeListener)
                .setPositiveButton(positiveText, positiveListener);
    }

    /**
     * @return 带标题的确认框 Builder，左为 negative 按钮，右为 positive 按钮
     */
    public static AlertDialog.Builder getConfirmDialog(Context context, String title, String message,
                                                       String negativeText, String positiveText,
                                                       DialogInterface.OnClickListener negativeListener,
                                                       DialogInterface.OnClickListener positiveListener) {
        // The title is set on the same builder object that already holds the message and buttons.
        return getConfirmDialog(context, message, negativeText, positiveText, negativeListener, positiveListener)
                .setTitle(title);
    }
}
