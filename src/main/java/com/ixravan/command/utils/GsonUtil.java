package com.ixravan.command.utils;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.ToNumberPolicy;
import com.google.gson.reflect.TypeToken;

/**
 * Gson 序列化/反序列化。
 * <p>
 * 回复先解析成 data 为 Object 的 JsonResult，再经 toJson 写回并读入各 bean，所以 Object 中的数字
 * 按 LONG_OR_DOUBLE 读取：整数保持整数（801 读入 String 字段得到 "801" 而不是 "801.0"）。
 */
public final class GsonUtil {

    private static final String TAG = "GsonUtil";

    private static final Gson GSON = new GsonBuilder()
            .setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE)
            .disableHtmlEscaping()
            .create();

    private GsonUtil() {
    }

    public static String toJson(Object object) {
        return GSON.toJson(object);
    }

    /**
     * @return 解析结果；json 为空或格式不符时返回 null
     */
    public static <T> T fromJson(String json, Class<T> classOfT) {
        if (json == null) {
            return null;
        }
        try {
            return GSON.fromJson(json, classOfT);
        } catch (RuntimeException e) {
            LogUtils.eTag(TAG, "fromJson: " + e);
            return null;
        }
    }

    /**
     * @param typeToken 如 {@code new TypeToken<List<Foo>>() {}}
     * @return 解析结果；json 为空或格式不符时返回 null
     */
    public static <T> T fromJson(String json, TypeToken<T> typeToken) {
        if (json == null) {
            return null;
        }
        try {
            return GSON.fromJson(json, typeToken.getType());
        } catch (RuntimeException e) {
            LogUtils.eTag(TAG, "fromJson: " + e);
            return null;
        }
    }

    /**
     * @return json 为 null、""、"null"、"[]" 或 "{}"（忽略首尾空白）时为 true
     */
    public static boolean isEmpty(String json) {
        if (TextUtils.isEmpty(json)) {
            return true;
        }
        String s = json.trim();
        return s.isEmpty() || "null".equals(s) || "[]".equals(s) || "{}".equals(s);
    }
}
