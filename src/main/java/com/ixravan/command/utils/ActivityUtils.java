/*
 * Keeps one shared static list of activities in registration order, with each activity held at
 * most once.
 */
package com.ixravan.command.utils;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * 记录已创建的 Activity（BaseActivity 在 onCreate/onDestroy 中登记），用于一次关闭全部页面。
 */
public final class ActivityUtils {

    private static final List<Activity> sActivities = new ArrayList<>();

    private ActivityUtils() {
    }

    public static void addActivity(Activity activity) {
        if (!sActivities.contains(activity)) {
            sActivities.add(activity);
        }
    }

    public static void removeActivity(Activity activity) {
        sActivities.remove(activity);
    }

    /**
     * 关闭所有登记的 Activity。遍历副本，因为 finish 会经 onDestroy 回调 removeActivity。
     */
    public static void finishAll() {
        for (Activity activity : new ArrayList<>(sActivities)) {
            // Activities that are already finishing are skipped so that finish is not requested
            // twice.
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
        // The list is cleared after the loop because finish is asynchronous, so entries whose
        // onDestroy has not run yet are dropped as well.
        sActivities.clear();
    }
}
