/*
 * OkHttp callback for BaseVolleySource requests that moves outcomes to the main thread: failures
 * through FailureRunnable, and responses through ResponseRunnable with the body parsed as JSON.
 */
package com.obtalin.model.datasource;

import com.obtalin.AppApplication;
import com.obtalin.component.ultraptr.mvc.MVCHelper;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONObject;

public final class VolleyCallback
implements Callback {
    public final BaseVolleySource source;
    public final MVCHelper.DataResponseSender sender;
    public final int pageIndex;

    public VolleyCallback(BaseVolleySource volleySource, MVCHelper.DataResponseSender sender, int pageIndex) {
        this.source = volleySource;
        this.sender = sender;
        this.pageIndex = pageIndex;
    }

    @Override
    public final void onFailure(Call call, IOException exception) {
        AppApplication.runOnMainThread(new FailureRunnable(this, exception));
    }

    @Override
    public final void onResponse(Call call, Response response) throws IOException {
        JSONObject json = null;
        // A cancelled call is dropped without notifying the sender.
        if (call.isCanceled()) {
            return;
        }
        ResponseBody body = response.body();
        if (body != null) {
            try {
                String responseStr = body.string();
                json = new JSONObject(responseStr);
            }
            catch (Exception e) {
                // A missing or non-JSON body leaves json null, and ResponseRunnable still runs
                // with it.
                e.printStackTrace();
            }
        }
        AppApplication.runOnMainThread(new ResponseRunnable(this, json));
    }
}
