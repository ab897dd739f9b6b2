/*
 * Handles HTTP replies by logging each non-null body under the ReportManager tag; request and
 * status codes are ignored.
 */
package com.obtalin.manager;

import com.task.HttpJsonTask;
import com.utils.LogUtils;

import org.json.JSONObject;

public class ReportManager implements HttpJsonTask.HttpResponseHandler {
    public static ReportManager instance = null;

    @Override
    public final void onResponse(int reqCode, int responseCode, JSONObject response) {
        if (response != null) {
            LogUtils.logDebug("ReportManager", response.toString());
        }
    }
}
