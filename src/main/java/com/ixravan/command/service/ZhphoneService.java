/*
 * Runs the phone part of the app as an Android service and keeps the one running instance in a
 * static field. onCreate registers activity lifecycle callbacks, creates a ZHPhoneContext if none
 * is ready and records whether this service owns it. On API 26 and later it also posts a
 * notification and runs in the foreground. Android calls onCreate before onStartCommand.
 * onStartCommand publishes the instance, then either starts an owned context or hands this service
 * to an existing one. onDestroy undoes this, and destroys the context only when the service owns
 * it.
 */
package com.ixravan.command.service;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.ixravan.command.R;
import com.ixravan.command.voip.ZHPhoneContext;
import com.ixravan.command.voip.ZHPhoneManager;
import com.ixravan.command.voip.ZHPhonePreferences;

import org.linphone.core.Core;
import org.linphone.core.Factory;
import org.linphone.core.PayloadType;
import org.linphone.core.tools.OpenH264DownloadHelper;
import org.linphone.core.tools.OpenH264DownloadHelperListener;

/**
 * @brief 用于管理 ZHPhoneContext 创建和销毁的服务类。
 */
public final class ZhphoneService extends Service {
	private static final String TAG = "ZHPhoneService";

	/**
	 * Set only in onStartCommand and cleared in onDestroy, so isReady() is false between onCreate
	 * and the first start command.
	 */
	private static ZhphoneService sInstance;
	private Application.ActivityLifecycleCallbacks mActivityCallbacks;
	/**
	 * Decides both start() versus updateContext() in onStartCommand and whether onDestroy destroys
	 * the context, so a context created elsewhere is never torn down here.
	 */
	private boolean misLinphoneContextOwned; // 标记是否由自身创建并管理 ZHPhoneContext。
	/**
	 * @return true 如果 ZhphoneService 实例已成功创建。
	 */
	public static boolean isReady() {
		return sInstance != null;
	}
	/**
	 * @return 返回 ZhphoneService 单例实例。
	 * @throws RuntimeException 如果服务尚未启动或已被销毁。
	 */
	public static ZhphoneService instance() {
		// Callers that cannot be sure the service is running should check isReady() first, because
		// this throws rather than returning null.
		if (isReady()) {
			return sInstance;
		}

		throw new RuntimeException("ZHPhoneService not instantiated yet");
	}

	@Override
	public void onCreate() {
		super.onCreate();

		Log.i(TAG, "[Service] onCreate");

		// Done before the context check; setupActivityMonitor returns early if callbacks are
		// already registered, so a repeated call cannot register them twice.
		setupActivityMonitor();

		misLinphoneContextOwned = false;
		
		// 如果 LinphoneContext 未准备就绪，则创建它。
		if (!ZHPhoneContext.isReady()) {
			// The new object is not kept here; later code reaches it only through
			// ZHPhoneContext.instance().
			new ZHPhoneContext(getApplicationContext());
			misLinphoneContextOwned = true;
		}
		
		// 检查 Android 版本是否大于等于 O（API 26）
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			// 创建一个新的通知渠道
			NotificationChannel chan = new NotificationChannel(
					"my_channel_01",
					"Channel human readable title",
					NotificationManager.IMPORTANCE_DEFAULT);
			// 获取 NotificationManager 实例
			NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			// 检查 NotificationManager 是否不为空
			if (manager != null) {
				// 在系统中创建通知渠道
				manager.createNotificationChannel(chan);
			}
			// 创建一个前台通知
			Notification notification = new NotificationCompat.Builder(this, "my_channel_01")
					.setContentTitle("")
					.setContentText("").build();
			// 开始前台服务
			startForeground(1, notification);
		}
	}

	/**
	 * 下载 OpenH264 编解码器。
	 *
	 * 该方法创建一个 OpenH264DownloadHelper 实例，并设置一个监听器来跟踪下载进度和处理错误。
	 * 当下载完成时，将重新加载多媒体插件并启用 H264。
	 */
	private void downloadOpenH264() {
		// The listener is attached before downloadCodec() at the end of the method, so progress
		// and error callbacks from the download reach it.
		OpenH264DownloadHelper openH264DownloadHelper = Factory.instance().createOpenH264DownloadHelper(getApplicationContext());
		openH264DownloadHelper.setOpenH264HelperListener(new OpenH264DownloadHelperListener() {
			@Override
			public void OnProgress(int current, int max) {
				// Completion is detected only when current reaches max, e.g. current=1024,
				// max=1024 reloads plugins; current=512, max=1024 only logs.
				Log.d(TAG, "downloadOpenH264 OnProgress: current=" + current + ", max=" + max);
				// 如果下载完成
				if (current >= max) {
					// 获取 Core 实例
					Core core = ZHPhoneManager.getCore();
					// With no Core the finished download is neither loaded nor enabled.
					if (core != null) {
						// 重新加载多媒体插件
						core.reloadMsPlugins(null);
						// 启用 H264 编解码器
						enabledH264(true);
					}
				}
			}

			@Override
			public void OnError(String error) {
				// 当下载过程中出现错误时打印错误信息
				Log.e(TAG, "downloadOpenH264 OnError: " + error);
			}
		});
		openH264DownloadHelper.downloadCodec();
	}

	/**
	 * 启用或禁用 H264 编解码器。
	 *
	 * @param isOpen 是否启用 H264 编解码器。
	 */
	private void enabledH264(boolean isOpen) {
		// Returns silently when no Core exists, so a call before the core is up changes nothing.
		Core core = ZHPhoneManager.getCore();
		if (core == null)
			return;
		// The MIME type is matched ignoring case, so "h264" and "H264" both count.
		PayloadType[] payloadTypes = core.getVideoPayloadTypes();
		// 遍历所有视频有效负载类型
		for (PayloadType payloadType : payloadTypes) {
			// 如果找到 H264 编解码器
			if (payloadType.getMimeType().equalsIgnoreCase("H264")) {
				// 启用或禁用 H264 编解码器
				payloadType.enable(isOpen);
				// Stops at the first match, so only the first H264 payload type is toggled.
				break;
			}
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		super.onStartCommand(intent, flags, startId);

		// 标记是否由推送通知启动
		boolean restarting = false;
		// The intent can be null when the system restarts a START_STICKY service, hence the null
		// check before reading the push extra.
		if (intent != null && intent.getBooleanExtra("PushNotification", false)) {
			Log.i(TAG, "[Service] [Push Notification] ZHPhoneService started because of a push");
			restarting = true;
		}

		// 检查服务是否已经在运行
		if (sInstance != null) {
			// A repeated start command leaves the existing instance and context untouched.
			Log.w(TAG, "[Service] Attempt to start the ZHPhoneService but it is already running !");
			return START_STICKY;
		}
		
		// Published before the context is started so code reached from start() can already use
		// instance().
		sInstance = this;

		// An owned context is started with the push flag; a context created elsewhere only
		// receives this service.
		if (misLinphoneContextOwned) {
			ZHPhoneContext.instance().start(restarting);
		} else {
			ZHPhoneContext.instance().updateContext(this);
		}

		Log.i(TAG, "[Service] Started");
		// START_STICKY asks the system to recreate the service after it is killed, which can
		// deliver the null intent handled above.
		return START_STICKY;
	}

	@Override
	public void onTaskRemoved(Intent rootIntent) {
		// The service keeps running while the notification preference is on; otherwise it stops
		// only if the kill_service_with_task_manager resource is true.
		boolean serviceNotificationVisibility = ZHPhonePreferences.instance().getServiceNotificationVisibility();
		if (serviceNotificationVisibility) {
			Log.i(TAG, "[Service] Service is running in foreground, don't stop it");
		} else if (getResources().getBoolean(R.bool.kill_service_with_task_manager)) {
			Log.i(TAG, "[Service] Task removed, stop service");
			Core core = ZHPhoneManager.getCore();
			if (core != null) {
				core.terminateAllCalls();
			}
			// Marks the network unreachable only when push notifications are enabled and a Core
			// exists.
			if (ZHPhonePreferences.instance().isPushNotificationEnabled() && core != null) {
				core.setNetworkReachable(false);
			}
			// stopSelf leads to onDestroy, which releases the callbacks and any owned context.
			stopSelf();
		}
		super.onTaskRemoved(rootIntent);
	}

	@Override
	public synchronized void onDestroy() {
		Log.i(TAG, "[Service] Destroying");

		// Unregistering here pairs with setupActivityMonitor and nulls the field so a later
		// registration is possible.
		if (mActivityCallbacks != null) {
			getApplication().unregisterActivityLifecycleCallbacks(mActivityCallbacks);
			mActivityCallbacks = null;
		}

		destroyOverlay();

		// 只销毁自身创建的 ZHPhoneContext
		if (misLinphoneContextOwned) {
			ZHPhoneContext.instance().destroy();
		}
		
		// Cleared after the owned context is destroyed, so isReady() stays true until teardown has
		// finished.
		sInstance = null;

		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means clients cannot bind; the service is used only through start
		// commands.
		return null;
	}

	public void createOverlay() {
	}

	public void destroyOverlay() {
	}

	private void setupActivityMonitor() {
		// The non-null field marks callbacks as registered, which makes this method safe to call
		// more than once.
		if (mActivityCallbacks != null) {
			return;
		}

		getApplication().registerActivityLifecycleCallbacks(mActivityCallbacks = new ActivityMonitor());
	}


}
