/*
 * One shared instance reads and writes the private preferences file named by SP_NAME. Every call
 * fetches the SharedPreferences from the Application held by Utils, so Utils.init must run before
 * first use. Writes use apply(), which updates memory at once and writes to disk in the
 * background, so a get right after a put sees the new value. remove deletes the key, so the
 * getters return their defaults again. Reading a key with a different type than it was stored with
 * throws ClassCastException.
 */
package com.ixravan.command.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 应用配置的 SharedPreferences 读写。getString 对不存在的 key 返回 ""（值会直接用于请求头和界面文字）。
 */
public final class SPUtils {

    private static final String SP_NAME = "command_config";

    private static final SPUtils INSTANCE = new SPUtils();

    private SPUtils() {
    }

    public static SPUtils getInstance() {
        return INSTANCE;
    }

    /**
     * 每次从当前 Application 取（系统会缓存同名的 SharedPreferences）。
     */
    private SharedPreferences sp() {
        return Utils.getApp().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    public void put(String key, String value) {
        sp().edit().putString(key, value).apply();
    }

    public void put(String key, boolean value) {
        sp().edit().putBoolean(key, value).apply();
    }

    public void put(String key, int value) {
        sp().edit().putInt(key, value).apply();
    }

    /**
     * @return 保存的值；不存在时返回 ""
     */
    public String getString(String key) {
        // With this overload, a missing key and a key stored as "" read the same.
        return getString(key, "");
    }

    public String getString(String key, String defaultValue) {
        return sp().getString(key, defaultValue);
    }

    public int getInt(String key, int defaultValue) {
        return sp().getInt(key, defaultValue);
    }

    /**
     * @return 保存的值；不存在时返回 false
     */
    public boolean getBoolean(String key) {
        return getBoolean(key, false);
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return sp().getBoolean(key, defaultValue);
    }

    public void remove(String key) {
        sp().edit().remove(key).apply();
    }
}
