/*
 * Runs one JSON API request per task: doTask calls HttpJsonClient, stores the status and reply on
 * the task, and finishTask passes them to handleResponse. Cancellation is checked before the
 * request, after it, and once more on the main thread. The thread handler is called first,
 * synchronously; only then is the response handler's call posted.
 */
package com.task;

import android.os.Handler;
import android.os.Looper;

import com.http.HttpJsonClient;
import com.obtalin.url.URLConst;

import org.json.JSONObject;

/**
 * The app's API request: posts the encoded query (params) to the API url through HttpJsonClient
 * and hands (taskType, HTTP status, reply JSON or null) to its handlers: a thread handler right on
 * the worker thread, a response handler on the main thread (not when the task was cancelled).
 */
public class HttpJsonTask extends Task {

    /** Told on the main thread; implement the one of the three methods that suits. */
    public interface HttpResponseHandler {
        /**
         * The three defaults chain onResponse to onHttpResponse to onTaskResponse, so overriding
         * any one receives the call; overriding onResponse ends the chain there.
         */
        default void onResponse(int taskType, int responseCode, JSONObject result) {
            onHttpResponse(taskType, responseCode, result);
        }

        default void onHttpResponse(int taskType, int responseCode, JSONObject result) {
            onTaskResponse(taskType, responseCode, result);
        }

        default void onTaskResponse(int taskType, int responseCode, JSONObject result) {
        }
    }

    /** Told on the worker thread; implement onResponse or onThreadResponse. */
    public interface HttpThreadResponseHandler {
        default void onResponse(int taskType, int responseCode, JSONObject result) {
            onThreadResponse(taskType, responseCode, result);
        }

        default void onThreadResponse(int taskType, int responseCode, JSONObject result) {
        }
    }

    /**
     * Built from the main Looper when the class loads, so posting works from any thread.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public final HttpJsonClient client = new HttpJsonClient();
    /**
     * Defaults to the API url and POST; url, method and params can be changed before the task
     * runs.
     */
    public String url = URLConst.api();
    public String method = "POST";
    public String params;
    public String tag;
    /**
     * responseCode and result keep the last reply after the handlers run, for code that reads the
     * task later.
     */
    public int responseCode;
    public JSONObject result;
    public HttpResponseHandler responseHandler;
    public HttpThreadResponseHandler threadResponseHandler;

    public HttpJsonTask() {
    }

    public HttpJsonTask(int taskType) {
        super(taskType);
    }

    public HttpJsonTask(int taskType, String params) {
        super(taskType);
        this.params = params;
    }

    /** The last argument is the caller's sequence number; replies are keyed by taskType. */
    public HttpJsonTask(int taskType, String params, int seq) {
        // seq is not stored; the task is the same as with the two-argument constructor.
        this(taskType, params);
    }

    public final void setResponseHandler(HttpResponseHandler handler) {
        responseHandler = handler;
    }

    /**
     * Overloads are picked by the argument's static type, so an object implementing both
     * interfaces needs a cast or the call is ambiguous.
     */
    public final void setResponseHandler(HttpThreadResponseHandler handler) {
        threadResponseHandler = handler;
    }

    public final void setThreadResponseHandler(HttpThreadResponseHandler handler) {
        threadResponseHandler = handler;
    }

    public final void setHandler(HttpResponseHandler handler) {
        responseHandler = handler;
    }

    public final void setHandler(HttpThreadResponseHandler handler) {
        threadResponseHandler = handler;
    }

    public final void setListener(HttpResponseHandler handler) {
        responseHandler = handler;
    }

    public final void setListener(HttpThreadResponseHandler handler) {
        threadResponseHandler = handler;
    }

    public final void setCallback(HttpResponseHandler handler) {
        responseHandler = handler;
    }

    @Override
    public void doTask() {
        if (isCanceled()) {
            return;
        }
        // Blocks this worker thread until the client returns; the status is read from the client
        // afterwards.
        result = client.requestJson(method, url, params);
        responseCode = client.responseCode;
        finishTask();
    }

    /** Hands the reply on, unless the task was cancelled meanwhile. */
    public final void finishTask() {
        if (!isCanceled()) {
            handleResponse(taskType, responseCode, result);
        }
    }

    public void handleResponse(final int taskType, final int responseCode, final JSONObject result) {
        if (threadResponseHandler != null) {
            // Runs synchronously here, so it finishes before the main-thread call is even posted.
            threadResponseHandler.onResponse(taskType, responseCode, result);
        }
        // Copied to a final local so a handler set after this point does not change which one the
        // posted call reaches.
        final HttpResponseHandler handler = responseHandler;
        if (handler != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Checked again because the task can be cancelled between the post and its
                    // run.
                    if (!isCanceled()) {
                        handler.onResponse(taskType, responseCode, result);
                    }
                }
            });
        }
    }
}
