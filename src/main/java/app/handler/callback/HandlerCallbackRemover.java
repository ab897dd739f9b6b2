/*
 * Acts as a one-argument Kotlin function that ignores its Throwable argument, removes every
 * pending post of the stored runnable from the Handler inside the given HandlerContext, and
 * returns Unit.
 */
package app.handler.callback;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import kotlinx.coroutines.android.HandlerContext;

/**
 * Removes the scheduled runnable from the handler when invoked with the cancellation cause.
 */
public final class HandlerCallbackRemover implements Function1 {

    public final HandlerContext handler;
    public final androidx.core.content.res.a_2 cleanupRunnable;

    public HandlerCallbackRemover(HandlerContext handler, androidx.core.content.res.a_2 cleanupRunnable) {
        this.handler = handler;
        this.cleanupRunnable = cleanupRunnable;
    }

    @Override
    public final Object invoke(Object obj) {
        // The argument only gets a cast check; a value that is neither null nor a Throwable throws
        // ClassCastException before removal.
        Throwable it = (Throwable) obj;
        handler.handler.removeCallbacks(cleanupRunnable);
        return Unit.INSTANCE;
    }
}
