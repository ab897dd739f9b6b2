/*
 * RequestCallback reports each outcome through one of these two methods.
 */
package com.obtalin.family.net.utils;

/**
 * Receives the reply of a family API request on the main thread.
 */
public interface OnResponseListener {
    void onSuccess(ResponseInfo response);

    void onError(ErrorInfo error);
}
