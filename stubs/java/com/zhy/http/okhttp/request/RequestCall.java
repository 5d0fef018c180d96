/*
 * Sends a built request through the shared client and posts every callback to the main thread.
 */
package com.zhy.http.okhttp.request;

import android.os.Handler;
import android.os.Looper;

import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Stand-in for the okhttp-utils library: a built request. execute() runs it on okhttp's own
 * threads and hands every callback to the Android main thread.
 */
public class RequestCall {

    private final String url;
    private final Request.Builder builder;

    public RequestCall(String url, Request.Builder builder) {
        this.url = url;
        this.builder = builder;
    }

    /**
     * 异步执行请求。onBefore、inProgress、onError、onResponse 都在主线程回调；
     * 非 2xx 的响应交给 onError（带上 response），无法解析的 URL 也交给 onError。
     */
    public <T> void execute(final Callback<T> callback) {
        final Handler handler = new Handler(Looper.getMainLooper());
        // The id is always 0 in this stub, whereas okhttp-utils passes the id set on the builder.
        final int id = 0;
        final Request request;
        try {
            request = builder.url(url).build();
        } catch (IllegalArgumentException e) {
            handler.post(() -> callback.onError(null, null, e, id));
            return;
        }
        handler.post(() -> callback.onBefore(request, id));
        OkHttpUtils.getOkHttpClient().newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                handler.post(() -> callback.onError(call, null, e, id));
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    if (!response.isSuccessful()) {
                        IOException e = new IOException("HTTP " + response.code() + " " + response.message());
                        handler.post(() -> callback.onError(call, response, e, id));
                        return;
                    }
                    T result = callback.parseNetworkResponse(response, id);
                    handler.post(() -> callback.onResponse(result, id));
                } catch (Exception e) {
                    handler.post(() -> callback.onError(call, response, e, id));
                } finally {
                    if (response.body() != null) {
                        response.body().close();
                    }
                }
            }
        });
    }
}
