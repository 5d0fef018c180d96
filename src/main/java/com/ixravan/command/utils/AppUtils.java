/*
 * Static helpers that all go through the application context from Utils.getApp(), so Utils.init
 * must run first, as CommandApplication does at start-up. The two version lookups share
 * getPackageInfo, which logs a failure and yields null; the callers turn that into "" or -1.
 * installApp and relaunchApp start activities from that application context rather than from an
 * activity.
 */
package com.ixravan.command.utils;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Process;

import androidx.core.content.FileProvider;

import java.io.File;

/**
 * 应用信息、安装与重启。
 */
public final class AppUtils {

    private static final String TAG = "AppUtils";

    /**
     * 与 AndroidManifest 中 FileProvider 声明的 authorities 一致。
     */
    private static final String FILE_PROVIDER_AUTHORITY = "com.ixravan.command.fileprovider";

    private AppUtils() {
    }

    /**
     * @return manifest 中的 versionName；读取失败时为 ""
     */
    public static String getAppVersionName() {
        PackageInfo info = getPackageInfo();
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    /**
     * @return manifest 中的 versionCode；读取失败时为 -1
     */
    @SuppressWarnings("deprecation")
    public static int getAppVersionCode() {
        PackageInfo info = getPackageInfo();
        return info == null ? -1 : info.versionCode;
    }

    private static PackageInfo getPackageInfo() {
        Application app = Utils.getApp();
        try {
            // Flags 0 request only the basic package info, which is enough for the version name
            // and code.
            return app.getPackageManager().getPackageInfo(app.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            LogUtils.eTag(TAG, "getPackageInfo: " + e);
            return null;
        }
    }

    /**
     * 打开系统安装界面安装 apk 文件。Android 7.0 起经 FileProvider 授权读取。
     */
    public static void installApp(File file) {
        Application app = Utils.getApp();
        Uri uri;
        Intent intent = new Intent(Intent.ACTION_VIEW);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(app, FILE_PROVIDER_AUTHORITY, file);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(file);
        }
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        // Starting an activity from an application context rather than an activity requires a new
        // task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        app.startActivity(intent);
    }

    /**
     * 清空任务栈并重新打开启动页。
     *
     * @param isKillProcess 为 true 时随后结束当前进程
     */
    public static void relaunchApp(boolean isKillProcess) {
        Application app = Utils.getApp();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // getLaunchIntentForPackage returns null when the package has no launcher activity, and
        // then nothing is started.
        if (intent == null) {
            LogUtils.eTag(TAG, "relaunchApp: no launch intent for " + app.getPackageName());
            return;
        }
        // CLEAR_TASK together with NEW_TASK removes every activity in the existing task before the
        // launch activity opens, giving a fresh back stack.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        app.startActivity(intent);
        if (isKillProcess) {
            // The process is killed right after the launch request is sent; System.exit only runs
            // if the kill has not yet taken effect.
            Process.killProcess(Process.myPid());
            System.exit(0);
        }
    }
}
