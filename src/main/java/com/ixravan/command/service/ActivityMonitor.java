/*
 * Counts started activities across the app by pairing each onActivityStarted with
 * onActivityStopped, and logs the count at every change; the other lifecycle callbacks are left
 * empty.
 */
package com.ixravan.command.service;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.util.Log;

/**
 * @brief 由 ZhphoneService 注册的 Activity 生命周期回调，记录处于前台（已 start）的 Activity 数量。
 */
public final class ActivityMonitor implements Application.ActivityLifecycleCallbacks {
	private static final String TAG = "ActivityMonitor";

	private int mRunningActivities;

	@Override
	public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
	}

	@Override
	public void onActivityStarted(Activity activity) {
		mRunningActivities++;
		Log.i(TAG, "[Activity Monitor] started " + activity.getClass().getSimpleName()
				+ ", running: " + mRunningActivities);
	}

	@Override
	public void onActivityResumed(Activity activity) {
	}

	@Override
	public void onActivityPaused(Activity activity) {
	}

	@Override
	public void onActivityStopped(Activity activity) {
		// The floor at zero keeps the count from going negative when a stop arrives without a
		// counted start, such as for an activity that was already started when these callbacks
		// were registered.
		if (mRunningActivities > 0) {
			mRunningActivities--;
		}
		Log.i(TAG, "[Activity Monitor] stopped " + activity.getClass().getSimpleName()
				+ ", running: " + mRunningActivities);
	}

	@Override
	public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
	}

	@Override
	public void onActivityDestroyed(Activity activity) {
	}
}
