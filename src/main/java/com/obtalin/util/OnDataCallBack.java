/*
 * Callback pair keyed by a string id: onSuccess receives the response object and onFailure a
 * ResponseError, each with a string parameter map.
 */
package com.obtalin.util;

import com.http.volley.ResponseError;

import java.util.HashMap;

public interface OnDataCallBack {
    void onSuccess(String id, Object response, HashMap<String, String> param);

    void onFailure(String id, ResponseError error, HashMap<String, String> param);
}
