/*
 * A lazily created single daemon thread runs SimpleTask instances at a fixed rate. Each run calls
 * doInBackground on that thread and posts the result to the main thread for onSuccess. Cancelling
 * sets a volatile flag, which is checked before each run and again on the main thread before
 * delivery, and also cancels the ScheduledFuture. Because all tasks share one thread, a slow
 * doInBackground delays every other task. Runs of the same task never overlap.
 */
package com.ixravan.command.utils;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * 后台定时任务：doInBackground 在单个后台线程执行，结果在主线程交给 onSuccess。
 */
public final class ThreadUtils {

    private static final String TAG = "ThreadUtils";

    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());

    private static ScheduledExecutorService sSinglePool;

    private ThreadUtils() {
    }

    /**
     * Synchronized so concurrent first callers create only one executor. The daemon thread doesn't
     * keep the process alive on its own.
     */
    private static synchronized ScheduledExecutorService getSinglePool() {
        if (sSinglePool == null) {
            sSinglePool = Executors.newSingleThreadScheduledExecutor(r -> {
                Thread thread = new Thread(r, "ThreadUtils-single");
                thread.setDaemon(true);
                return thread;
            });
        }
        return sSinglePool;
    }

    /**
     * 在单线程池中立即执行一次 task，之后每隔 period 执行一次，直到 task.cancel()。
     */
    public static <T> void executeBySingleAtFixRate(final SimpleTask<T> task, long period, TimeUnit unit) {
        // An initial delay of 0 makes the first run start at once. The future is attached after
        // scheduling, so setFuture must handle a cancel that came earlier.
        task.setFuture(getSinglePool().scheduleAtFixedRate(task, 0, period, unit));
    }

    /**
     * 一个后台任务。取消后不再执行，已在途的结果也不再交给 onSuccess。
     */
    public abstract static class SimpleTask<T> implements Runnable {

        /**
         * Volatile because it is written on the caller's thread and read on the pool thread and
         * the main thread.
         */
        private volatile boolean mCanceled;
        private ScheduledFuture<?> mFuture;

        /**
         * 在后台线程执行。
         */
        public abstract T doInBackground() throws Throwable;

        /**
         * 在主线程接收 doInBackground 的结果。
         */
        public abstract void onSuccess(T result);

        public void cancel() {
            mCanceled = true;
            synchronized (this) {
                if (mFuture != null) {
                    // cancel(false) doesn't interrupt a run in progress; that run's result is
                    // dropped by the flag check in the posted delivery.
                    mFuture.cancel(false);
                }
            }
        }

        public boolean isCanceled() {
            return mCanceled;
        }

        /**
         * Synchronized with cancel(), so a cancel racing with scheduling either sees the future or
         * is seen here.
         */
        private synchronized void setFuture(ScheduledFuture<?> future) {
            mFuture = future;
            // Covers a cancel() that happened before scheduleAtFixedRate returned.
            if (mCanceled) {
                future.cancel(false);
            }
        }

        @Override
        public final void run() {
            // Skips a run that was already due when the task was cancelled.
            if (mCanceled) {
                return;
            }
            final T result;
            try {
                result = doInBackground();
            } catch (Throwable t) {
                // 吞掉异常，否则 scheduleAtFixedRate 会停止后续执行
                LogUtils.eTag(TAG, "doInBackground: " + t);
                return;
            }
            // The flag is checked again on the main thread because cancel may come between posting
            // and delivery.
            MAIN_HANDLER.post(() -> {
                if (!mCanceled) {
                    onSuccess(result);
                }
            });
        }
    }
}
