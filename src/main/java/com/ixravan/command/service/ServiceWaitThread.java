/*
 * The thread is started once per wait. It polls with short sleeps rather than blocking on a
 * signal, so an interrupt during a sleep ends the wait silently.
 */
package com.ixravan.command.service;

import android.os.Handler;
import android.os.Looper;

/**
 * @brief 等待 ZhphoneService 就绪的线程：每 30 ms 检查一次 ZhphoneService.isReady()，就绪后在主线程回调
 * listener.onServiceReady()；被中断时结束，不再回调。
 */
public class ServiceWaitThread extends Thread {
	private static final long POLL_INTERVAL_MS = 30;

	private final ServiceWaitThreadListener mListener;

	public ServiceWaitThread(ServiceWaitThreadListener listener) {
		mListener = listener;
	}

	@Override
	public void run() {
		while (!ZhphoneService.isReady()) {
			try {
				sleep(POLL_INTERVAL_MS);
			} catch (InterruptedException e) {
				return;
			}
		}
		// Posting to the main looper lets the listener update UI even though the check ran on this
		// background thread.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				mListener.onServiceReady();
			}
		});
	}
}
