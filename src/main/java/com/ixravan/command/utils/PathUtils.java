/*
 * Two path lookups. One is the app's private files directory, taken from the Application held by
 * Utils, so Utils.init must run first. The other is the shared external storage root from
 * Environment.
 */
package com.ixravan.command.utils;

import android.os.Environment;

/**
 * 常用存储路径。
 */
public final class PathUtils {

    private PathUtils() {
    }

    /**
     * @return 应用内部 files 目录，如 /data/data/包名/files
     */
    public static String getInternalAppFilesPath() {
        return Utils.getApp().getFilesDir().getAbsolutePath();
    }

    /**
     * @return 外部存储根目录，如 /storage/emulated/0
     */
    @SuppressWarnings("deprecation")
    public static String getExternalStoragePath() {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }
}
