/*
 * Base callback for OkHttp requests. It decodes the response body into a JsonResult with Gson and
 * routes the outcome. Transport errors and non-200 codes become short toasts. Code 1002 closes all
 * activities and opens the login screen. Only the data of a code-200 result reaches the subclass's
 * parseJsonData. onRequestComplete runs first on both the error path and the response path.
 */
package com.ixravan.command.net;

import android.content.Intent;
import android.text.TextUtils;

import com.ixravan.command.bean.JsonResult;
import com.ixravan.command.ui.activity.LoginActivity;
import com.ixravan.command.utils.ActivityUtils;
import com.ixravan.command.utils.GsonUtil;
import com.ixravan.command.utils.ToastUtils;
import com.ixravan.command.utils.Utils;
import com.zhy.http.okhttp.callback.Callback;

import okhttp3.Call;
import okhttp3.Response;

public abstract class JsonResultCallback extends Callback<JsonResult> {

    private static final String TAG = "JsonResultCallback";

    @Override
    public JsonResult parseNetworkResponse(Response response, int id) throws Exception {
        // A missing body yields a null result, and onResponse shows that as "数据异常！".
        String json = null;
        if (response.body() != null) {
            json = response.body().string();
        } else {
            return null;
        }
        return GsonUtil.fromJson(json, JsonResult.class);
    }

    @Override
    public void onError(Call call, Response response, Exception e, int id) {
        onRequestComplete();
        ToastUtils.showShort(validateError(e, response));
    }

    @Override
    public void onResponse(JsonResult result, int id) {

        onRequestComplete();
        if (result == null) {
            ToastUtils.showShort("数据异常！");
            return;
        }
        if (result.code != 200) {
            // 1002：登录失效，回到登录页
            if (result.code == 1002) {
                ActivityUtils.finishAll();

                Intent intent = new Intent(Utils.getApp(), LoginActivity.class);
                // FLAG_ACTIVITY_NEW_TASK is required because the activity is started from the
                // application context, not from an activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                Utils.getApp().startActivity(intent);
            } else {
                String showMsg;
                if (TextUtils.isEmpty(result.msg)) {
                    // Code 500 with no message shows "请求异常：500". With the message "busy" it shows
                    // "请求异常：500, busy".
                    showMsg = "请求异常：" + result.code + "";
                } else {
                    showMsg = "请求异常：" + result.code + ", " + result.msg;
                }
                ToastUtils.showShort(showMsg);
            }
            return;
        }
        parseJsonData(result.data);
    }

    /**
     * Empty hook that subclasses override to react when any request ends, whether it succeeded or
     * failed.
     */
    protected void onRequestComplete() {}

    /**
     * Receives result.data as an untyped Object, so each subclass must convert it to its own type.
     */
    public abstract void parseJsonData(Object jsonData);
}
