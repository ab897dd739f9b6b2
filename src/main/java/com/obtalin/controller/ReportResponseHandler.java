/*
 * Shows a short toast for the outcome of a song report. Success or failure is judged only by
 * ServerReply.succeeded on the reply body, and the error and status codes are not read.
 */
package com.obtalin.controller;

import android.widget.Toast;

import com.obtalin.R;
import com.obtalin.util.ServerReply;
import com.obtalin.util.TipHelper;
import com.task.HttpJsonTask;

import org.json.JSONObject;

public final class ReportResponseHandler implements HttpJsonTask.HttpResponseHandler {

    @Override
    public final void onResponse(int errorCode, int statusCode, JSONObject body) {
        if (ServerReply.succeeded(body)) {
            TipHelper.showStringRes(R.string.report_success, Toast.LENGTH_SHORT);
        } else {
            TipHelper.showStringRes(R.string.report_fail, Toast.LENGTH_SHORT);
        }
    }
}
