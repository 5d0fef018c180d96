/*
 * A lazily created singleton that keeps video and notification switches as booleans in its own
 * private SharedPreferences file; every switch reads false until written. ZHPhoneContext's
 * constructor must call setContext before any other method, because prefs() and
 * getDefaultDynamicConfigFile both use mContext. Setters use apply(), so values are visible at
 * once and saved in the background. getDefaultDynamicConfigFile copies a raw resource into the
 * files directory on the first call and afterwards only returns its path.
 */
package com.ixravan.command.voip;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.ixravan.command.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * @brief 话机设置：视频与通知相关的开关（保存在自己的 SharedPreferences 中）及默认配置文件。
 * 由 ZHPhoneContext 构造时传入 Context。
 */
public class ZHPhonePreferences {
    private static final String TAG = "ZHPhonePreferences";

    private static final String PREFS_NAME = "zhphone_preferences";
    private static final String KEY_VIDEO_ENABLED = "video_enabled";
    private static final String KEY_INITIATE_VIDEO_CALL = "initiate_video_call";
    private static final String KEY_AUTO_ACCEPT_VIDEO = "automatically_accept_video_requests";
    private static final String KEY_SERVICE_NOTIFICATION = "service_notification_visibility";
    private static final String KEY_PUSH_NOTIFICATION = "push_notification_enabled";

    private static final String DEFAULT_CONFIG_FILE = "zhphone_default_config.xml";

    private static ZHPhonePreferences sInstance;

    private Context mContext;

    private ZHPhonePreferences() {
    }

    /**
     * Synchronized so that two threads calling first create only one instance.
     */
    public static synchronized ZHPhonePreferences instance() {
        if (sInstance == null) {
            sInstance = new ZHPhonePreferences();
        }
        return sInstance;
    }

    void setContext(Context context) {
        // Keeping the application context means the static singleton holds no Activity alive.
        mContext = context.getApplicationContext();
    }

    private SharedPreferences prefs() {
        return mContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public void enableVideo(boolean enable) {
        prefs().edit().putBoolean(KEY_VIDEO_ENABLED, enable).apply();
    }

    public boolean isVideoEnabled() {
        return prefs().getBoolean(KEY_VIDEO_ENABLED, false);
    }

    /** 去电时是否带视频。 */
    public void setInitiateVideoCall(boolean initiate) {
        prefs().edit().putBoolean(KEY_INITIATE_VIDEO_CALL, initiate).apply();
    }

    public boolean shouldInitiateVideoCall() {
        return prefs().getBoolean(KEY_INITIATE_VIDEO_CALL, false);
    }

    /** 是否自动接受对方的视频。 */
    public void setAutomaticallyAcceptVideoRequests(boolean accept) {
        prefs().edit().putBoolean(KEY_AUTO_ACCEPT_VIDEO, accept).apply();
    }

    public boolean shouldAutomaticallyAcceptVideoRequests() {
        return prefs().getBoolean(KEY_AUTO_ACCEPT_VIDEO, false);
    }

    /** 是否常驻通知栏（为 true 时划掉任务也不停止服务）。 */
    public boolean getServiceNotificationVisibility() {
        return prefs().getBoolean(KEY_SERVICE_NOTIFICATION, false);
    }

    public boolean isPushNotificationEnabled() {
        return prefs().getBoolean(KEY_PUSH_NOTIFICATION, false);
    }

    /**
     * 默认配置文件：首次使用时从 res/raw 复制到应用的 files 目录。
     *
     * @return 该文件的绝对路径
     */
    public String getDefaultDynamicConfigFile() {
        File file = new File(mContext.getFilesDir(), DEFAULT_CONFIG_FILE);
        // Existence is the only check, so a file already present is never copied again, even if
        // the raw resource differs.
        if (!file.exists()) {
            try (InputStream in = mContext.getResources().openRawResource(R.raw.zhphone_default_config);
                 OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[4096];
                int len;
                // Copies in 4 KB chunks until read() returns -1 at end of stream; both streams are
                // closed by try-with-resources.
                while ((len = in.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                }
            } catch (IOException e) {
                Log.e(TAG, "getDefaultDynamicConfigFile: copy failed: " + e);
                // A partial file is deleted so the next call retries the copy. The path is still
                // returned, so the file may not exist after a failure.
                file.delete();
            }
        }
        return file.getAbsolutePath();
    }
}
