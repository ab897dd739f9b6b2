/*
 * Runnable that forwards the "message" field of an error response to an OnErrorListener; both the
 * listener and the response must be non-null when it runs.
 */
package com.obtalin.manager;

import org.json.JSONObject;

public final class ErrorMessageNotifier implements Runnable {
    public final SongDataMgr.OnErrorListener listener;
    public final JSONObject response;

    public ErrorMessageNotifier(SongDataMgr.OnErrorListener listener, int code, JSONObject response) {
        this.listener = listener;
        this.response = response;
    }

    @Override
    public final void run() {
        String msg = this.response.optString("message");
        this.listener.onError(msg);
    }
}
