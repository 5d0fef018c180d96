/*
 * Application start-up: the shared Utils context is set before the crash handler is installed, and
 * both receive this application instance.
 */
package com.ixravan.command;

import android.app.Application;

import com.ixravan.command.crash.CrashHandler;
import com.ixravan.command.utils.Utils;

/**
 * 应用入口：初始化全局工具类，并安装崩溃日志处理
 */
public class CommandApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        Utils.init(this);
        CrashHandler.getInstance().init(this);
    }
}
