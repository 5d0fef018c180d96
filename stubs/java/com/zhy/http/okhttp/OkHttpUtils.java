package com.zhy.http.okhttp;

import com.zhy.http.okhttp.builder.GetBuilder;
import com.zhy.http.okhttp.builder.PostFormBuilder;

import okhttp3.OkHttpClient;

/**
 * Stand-in for the okhttp-utils library: entry point of the request builders. All requests share
 * one okhttp3 client.
 */
public class OkHttpUtils {

    private static OkHttpClient sOkHttpClient;

    /**
     * 表单 POST 请求
     */
    public static PostFormBuilder post() {
        return new PostFormBuilder();
    }

    /**
     * GET 请求
     */
    public static GetBuilder get() {
        return new GetBuilder();
    }

    public static synchronized OkHttpClient getOkHttpClient() {
        if (sOkHttpClient == null) {
            sOkHttpClient = new OkHttpClient();
        }
        return sOkHttpClient;
    }
}
