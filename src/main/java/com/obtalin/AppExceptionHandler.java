/*
 * Logs uncaught exceptions, whether from a thread or from an RxJava error callback, then flushes
 * the xlog appender so the entry reaches storage. The thread path always hands the exception to
 * the handler given at construction, in a finally block, so the normal crash handling still runs.
 * The Consumer path only logs and flushes.
 */
package com.obtalin;

import androidx.annotation.NonNull;

import com.tencent.mars.xlog.ILog;
import com.utils.LogUtils;

import io.reactivex.functions.Consumer;

public class AppExceptionHandler implements Thread.UncaughtExceptionHandler, Consumer<Throwable> {

    public final Thread.UncaughtExceptionHandler defaultHandler;

    public AppExceptionHandler(Thread.UncaughtExceptionHandler defaultHandler) {
        this.defaultHandler = defaultHandler;
    }

    @Override
    public void accept(@NonNull Throwable e) throws Exception {
        try {
            LogUtils.logError("AppUncaughtExceptionHandler", e);
            ILog xlog = LogUtils.xlog;
            if (xlog != null) {
                xlog.appenderFlush(0, true);
            }
        } catch (Exception exception) {
            // A failure while logging is only printed, so it cannot stop the hand-off in the
            // finally block.
            exception.printStackTrace();
        }
    }

    @Override
    public void uncaughtException(@NonNull Thread t, @NonNull Throwable e) {
        try {
            LogUtils.logError("AppUncaughtExceptionHandler", e);
            ILog xlog = LogUtils.xlog;
            if (xlog != null) {
                xlog.appenderFlush(0, true);
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        } finally {
            //最后,交给构造时传入的UncaughtExceptionHandler处理这个未捕获的异常
            defaultHandler.uncaughtException(t, e);
        }
    }


}
