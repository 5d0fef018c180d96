package com.zhy.http.okhttp.callback;

import android.text.TextUtils;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Stand-in for the okhttp-utils library: the result callback of a request. parseNetworkResponse
 * runs on a background thread, every other method on the main thread.
 */
public abstract class Callback<T> {

    /**
     * 请求发出前
     */
    public void onBefore(Request request, int id) {
    }

    /**
     * 下载进度，progress 取值 0..1
     */
    public void inProgress(float progress, long total, int id) {
    }

    /**
     * 在后台线程把 2xx 响应转成结果
     */
    public abstract T parseNetworkResponse(Response response, int id) throws Exception;

    /**
     * 网络异常、非 2xx 响应（response 不为 null）或解析失败
     */
    public abstract void onError(Call call, Response response, Exception e, int id);

    public abstract void onResponse(T response, int id);

    /**
     * 把失败原因转成提示文字：非 2xx 响应给出状态码和原因，其余给出异常信息。
     */
    public String validateError(Exception e, Response response) {
        if (response != null && !response.isSuccessful()) {
            if (TextUtils.isEmpty(response.message())) {
                return "请求异常：" + response.code();
            }
            return "请求异常：" + response.code() + ", " + response.message();
        }
        String message = e == null ? null : e.getMessage();
        if (TextUtils.isEmpty(message)) {
            message = String.valueOf(e);
        }
        return "请求异常：" + message;
    }
}
