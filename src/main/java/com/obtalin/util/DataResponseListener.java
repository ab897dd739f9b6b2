/*
 * Passes SongDataMgr.DataListener results on to an OnDataCallBack. On each call it parses the
 * request url, so the callback receives the command and the full parameter map along with the data
 * or the error.
 */
package com.obtalin.util;

import com.http.volley.ResponseError;
import com.obtalin.manager.SongDataMgr;

import java.util.HashMap;

/**
 * Adapts SongDataMgr callbacks by passing along the "cmd" parameter and the key/value map parsed
 * from the request url.
 */
public class DataResponseListener implements SongDataMgr.DataListener {
    public OnDataCallBack callback;

    public DataResponseListener(OnDataCallBack callback) {
        this.callback = callback;
    }

    /**
     * Leaves callback null, so both result methods return without doing anything until the public
     * field is assigned.
     */
    public DataResponseListener() {

    }

    @Override
    public final void onError(String url, ResponseError error) {
        if (callback == null) {
            return;
        }
        // If the url gives no map, the callback still fires, with a null command and a null map.
        HashMap maps = SongDataMgr.parseKeyValues(url);
        if (maps == null) {
            callback.onFailure(null, error, null);
        } else {
            String cmd = (String) maps.get("cmd");
            callback.onFailure(cmd, error, maps);
        }
    }

    @Override
    public final void onSuccess(Object data, String url) {
        if (callback == null) {
            return;
        }
        HashMap maps = SongDataMgr.parseKeyValues(url);
        if (maps == null) {
            callback.onSuccess(null, data, null);
        } else {
            String cmd = (String) maps.get("cmd");
            callback.onSuccess(cmd, data, maps);
        }
    }
}
