/*
 * Adds no behaviour: its constructor only forwards every argument to RequestCallback.
 */
package com.obtalin.family.net.utils;

import java.util.Map;

/**
 * The callback of form (non-upload) requests; it reports like RequestCallback.
 */
public class RequestCallbackAlt extends RequestCallback {
    public RequestCallbackAlt(OkhttpExecutor executor, String url, Map<String, String> params, OnResponseListener listener) {
        super(executor, url, params, listener);
    }
}
