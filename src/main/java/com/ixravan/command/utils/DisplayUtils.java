/*
 * The alpha applies to the whole activity window and stays there until it is set again, because it
 * is written into the window's layout attributes.
 */
package com.ixravan.command.utils;

import android.app.Activity;
import android.view.WindowManager;

/**
 * 窗口显示相关。
 */
public final class DisplayUtils {

    private DisplayUtils() {
    }

    /**
     * 设置 Activity 窗口的透明度（弹出 PopupWindow 时用 0.5f 压暗背景，关闭时恢复 1f）。
     */
    public static void setBackgroundAlpha(Activity activity, float alpha) {
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.alpha = alpha;
        activity.getWindow().setAttributes(lp);
    }
}
