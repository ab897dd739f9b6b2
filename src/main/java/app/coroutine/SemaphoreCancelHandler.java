/*
 * Adapts a SemaphoreAndMutexImpl to a Function3 callback: each invocation calls the semaphore's f
 * once and returns Unit, ignoring the cause, the value and the coroutine context.
 */
package app.coroutine;

import kotlin.Unit;
import kotlin.coroutines.CoroutineContext;
import kotlin.jvm.functions.Function3;

import kotlinx.coroutines.sync.SemaphoreAndMutexImpl;

/**
 * semaphore internal
 */
public final class SemaphoreCancelHandler implements Function3<Throwable, Unit, CoroutineContext, Unit> {
    public final SemaphoreAndMutexImpl semaphore;

    public SemaphoreCancelHandler(SemaphoreAndMutexImpl semaphore) {
        this.semaphore = semaphore;
    }

    @Override
    public final Unit invoke(Throwable cause, Unit u, CoroutineContext coroutineContext) {
        this.semaphore.f();
        return Unit.INSTANCE;
    }
}
