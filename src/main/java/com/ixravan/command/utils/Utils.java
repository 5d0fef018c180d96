package com.ixravan.command.utils;

import android.app.Application;

/**
 * 持有 Application 实例，供各工具类取全局 Context。由 Application.onCreate 调用 init。
 */
public final class Utils {

    private static Application sApp;

    private Utils() {
    }

    public static void init(Application app) {
        sApp = app;
    }

    /**
     * @throws IllegalStateException 如果 init 尚未调用
     */
    public static Application getApp() {
        if (sApp == null) {
            throw new IllegalStateException("Utils.init(Application) has not been called");
        }
        return sApp;
    }
}
