package com.zhy.http.okhttp.callback;

import okhttp3.Response;

/**
 * Stand-in for the okhttp-utils library: delivers the response body as a String.
 */
public abstract class StringCallback extends Callback<String> {

    @Override
    public String parseNetworkResponse(Response response, int id) throws Exception {
        return response.body().string();
    }
}
