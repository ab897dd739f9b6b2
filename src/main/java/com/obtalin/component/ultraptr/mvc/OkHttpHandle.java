/*
 * cancel does nothing until a data source stores its call in the public field.
 */
package com.obtalin.component.ultraptr.mvc;

import okhttp3.Call;

/** Cancels an OkHttp call. */
public class OkHttpHandle implements RequestHandle {
    public Call call;

    @Override
    public void cancel() {
        if (call != null) {
            call.cancel();
        }
    }
}
