/*
 * Becomes the process-wide default uncaught exception handler once init is called. On a crash it
 * starts a thread that shows the stack trace in a long toast. It appends a timestamped report with
 * app and device details to a text file, then rebuilds URLConfig.BASE_URL from the stored server
 * IP. After a 3000 ms pause it relaunches the app. The handler that was the default before is
 * kept, but it is used only when handleException declines, which happens only for a null
 * throwable.
 */
package com.ixravan.command.crash;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.ixravan.command.constant.ConstantValue;
import com.ixravan.command.net.URLConfig;
import com.ixravan.command.utils.AppUtils;
import com.ixravan.command.utils.PathUtils;
import com.ixravan.command.utils.SPUtils;
import com.ixravan.command.view.ItvToast;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * @description: 错误异常日志
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    private static final String TAG = "CrashHandler";

    /**
     * true:输出崩溃日志
     */
    private static final boolean DEBUG = true;

    /**
     * Together with FILE_NAME_SUFFIX this gives the fixed name "_crash.txt". Every crash is
     * appended to that one file, so the file keeps growing.
     */
    private static final String FILE_NAME = "_crash";

    private static final String FILE_NAME_SUFFIX = ".txt";

    private Context mContext;

    /**
     * Captured in init before this object replaces it, so crashes can still be handed to the
     * earlier handler.
     */
    private Thread.UncaughtExceptionHandler mDefaultCrashHandler;

    private CrashHandler() {

    }

    /**
     * Each call returns a new object. Only the instance that init was called on is registered with
     * Thread.
     */
    public static CrashHandler getInstance() {
        return new CrashHandler();
    }

    /**
     * Must run before any crash is caught. The context stored here is later used for the toast,
     * the cache directory and the package lookup.
     */
    public void init(Context context) {
        mContext = context;
        mDefaultCrashHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        ex.printStackTrace();
        // handleException returns false only when ex is null. A non-null throwable therefore
        // always takes the else branch, and so does a null one when no earlier handler exists.
        if (!handleException(ex) && mDefaultCrashHandler != null) {
            //如果用户没有处理则让系统默认的异常处理器来处理
            mDefaultCrashHandler.uncaughtException(thread, ex);
        } else {
            String ip = SPUtils.getInstance().getString(ConstantValue.SERVER_IP);
            URLConfig.BASE_URL = TextUtils.isEmpty(ip) ? URLConfig.BASE_URL : ConstantValue.PROTOCOL_HTTP + ip;
            try {
                // The toast in the catch block appears only if this sleep is interrupted.
                // Otherwise the app relaunches right after the pause.
                Thread.sleep(3000);
            } catch (Exception e) {
                Toast.makeText(mContext, "抱歉，程序发生异常！请联系技术人员处理。\n" + ex.toString(), Toast.LENGTH_LONG).show();
            }
            //重启程序
            AppUtils.relaunchApp(true);
        }
    }

    /**
     * 自定义错误处理，收集错误信息。发送错误报告等操作均在此完成。
     *
     * @return true:如果处理了该异常信息；否则返回false.
     */
    private boolean handleException(Throwable ex) {
        if (null == ex) {
            return false;
        }
        String ip = SPUtils.getInstance().getString(ConstantValue.SERVER_IP);
        URLConfig.BASE_URL = TextUtils.isEmpty(ip) ? URLConfig.BASE_URL : ConstantValue.PROTOCOL_HTTP + ip;
        new Thread() {
            @Override
            public void run() {
                // A Looper is prepared on this new thread so the toast can be shown from it.
                // Looper.loop blocks, so relaunchApp below runs only if that loop quits.
                Looper.prepare();
                ItvToast toast = new ItvToast(mContext);
                toast.setDuration(Toast.LENGTH_LONG);
                toast.setText("抱歉，程序发生异常！请联系技术人员处理。\n" + Log.getStackTraceString(ex));
                toast.show();
                Looper.loop();
                AppUtils.relaunchApp(true);
            }
        }.start();
        // The report is written on the crashing thread while the toast thread runs alongside it.
        dumpException2Local(ex);
        return true;
    }

    /**
     * 将错误信息写入本地文件中
     *
     * @param ex 异常信息
     */
    private void dumpException2Local(Throwable ex) {
        File crashLogNameDir;
        String diskCachePath = getDiskCachePath(mContext);
        long current = System.currentTimeMillis();
        // Each entry opens with a timestamp in this pattern, for example "2020-01-02 13:04:05".
        @SuppressLint("SimpleDateFormat") SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String time = sdf.format(new Date(current));

        crashLogNameDir = new File(diskCachePath, "FusionCommandCrashLog");
        if (!crashLogNameDir.exists()) {
            crashLogNameDir.mkdirs();
        }
        File logFile = new File(crashLogNameDir, FILE_NAME + FILE_NAME_SUFFIX);
        if (!logFile.exists()) {
            try {
                boolean created = logFile.createNewFile();
                Log.d(TAG, "dumpException2Local: 创建崩溃日志文件是否成功：" + created + "");
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        PrintWriter pw = null;
        try {
            // FileWriter is opened with append set to true. Each entry is written as: time, device
            // info, a blank line, the stack trace, then two newlines.
            pw = new PrintWriter(new BufferedWriter(new FileWriter(logFile, true)));
            pw.println(time);
            dumpPhoneInfo(pw);
            pw.println();
            ex.printStackTrace(pw);
            pw.print("\n\n");
        } catch (Exception e) {
            Log.e(TAG, "dump crash info failed: " + e.toString());
            e.printStackTrace();
        } finally {
            if (pw != null) {
                pw.close();
            }
        }
    }

    //获取磁盘缓存路径，手机存储磁盘缓存路径和SD卡磁盘缓存路径
    public static String getDiskCachePath(Context context) {
        // The internal cache directory is chosen only when external storage is both unmounted and
        // removable. In every other case the external storage path is used.
        return !Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                && Environment.isExternalStorageRemovable() ? context.getCacheDir().getPath() : PathUtils.getExternalStoragePath();
    }

    /**
     * Writes lines of the form "App Version: name_code" and "OS Version: release_sdk", then the
     * vendor, the model and the CPU ABI. It throws if the app's own package cannot be found.
     */
    private void dumpPhoneInfo(PrintWriter pw) throws PackageManager.NameNotFoundException {
        PackageManager pm = mContext.getPackageManager();
        PackageInfo pi = pm.getPackageInfo(mContext.getPackageName(), PackageManager.GET_ACTIVITIES);
        pw.print("App Version: ");
        pw.print(pi.versionName);
        pw.print('_');
        pw.println(pi.versionCode);

        pw.print("OS Version: ");
        pw.print(Build.VERSION.RELEASE);
        pw.print("_");
        pw.println(Build.VERSION.SDK_INT);

        pw.print("Vendor: ");
        pw.println(Build.MANUFACTURER);

        pw.print("Model: ");
        pw.println(Build.MODEL);

        pw.print("CPU ABI: ");
        pw.println(Build.CPU_ABI);
    }
}
