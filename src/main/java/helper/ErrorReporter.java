/*
 * Uploads content as a "feedback" entry through ExceptionLogUtil, and the given handler receives
 * the reply.
 */
package helper;

import com.obtalin.util.ExceptionLogUtil;
import com.task.HttpJsonTask;

/**
 * Sends a problem the user met to the server as feedback.
 */
public class ErrorReporter {

    public static void report(String content, HttpJsonTask.HttpResponseHandler handler) {
        ExceptionLogUtil.uploadException("feedback", content, handler);
    }
}
