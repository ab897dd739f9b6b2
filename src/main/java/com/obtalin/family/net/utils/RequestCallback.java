/*
 * OkHttp calls onFailure or onResponse off the main thread. Each builds exactly one result object
 * and passes it to OkhttpExecutor.deliverResponse together with the listener.
 */
package com.obtalin.family.net.utils;

import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * Turns an OkHttp outcome into a ResponseInfo (2xx) or an ErrorInfo and hands it to the listener
 * on the main thread.
 */
public class RequestCallback implements Callback {
    public final OkhttpExecutor executor;
    public final Map<String, String> params;
    public final OnResponseListener listener;

    public RequestCallback(OkhttpExecutor executor, String url, Map<String, String> params, OnResponseListener listener) {
        this.executor = executor;
        this.params = params;
        this.listener = listener;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        // Network failures carry code -2 and the request's params.
        OkhttpExecutor.deliverResponse(executor, listener, new ErrorInfo(-2, e.getMessage(), params));
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        Object result;
        // try-with-resources closes the response and its body on every path, including the
        // IOException one.
        try (Response r = response) {
            if (r.isSuccessful()) {
                // The body string must be read here, before the response closes; a null body
                // becomes "".
                result = new ResponseInfo(r.body() == null ? "" : r.body().string(), params);
            } else {
                result = new ErrorInfo(r.code(), r.message(), params);
            }
        } catch (IOException e) {
            // An IOException while reading the body is reported like a network failure, with -2.
            result = new ErrorInfo(-2, e.getMessage(), params);
        }
        // Delivery happens after the close, once per response.
        OkhttpExecutor.deliverResponse(executor, listener, result);
    }
}
