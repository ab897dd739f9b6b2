/*
 * Adapts two different cancellation reactions to the Function3 callback shape, with the
 * constructor chosen fixing which one runs. For kind 0, invoke casts target to MutexImpl, sets its
 * value through MutexImpl.g to null and then calls its d with null. Otherwise it casts target to
 * the datastorage a_2 and passes it the cause.
 */
package app.coroutine;

import kotlin.Unit;
import kotlin.coroutines.CoroutineContext;
import kotlin.jvm.functions.Function3;

import kotlinx.coroutines.sync.MutexImpl;

/**
 * mutex internal
 */
public final class MutexCancelHandler implements Function3<Throwable, Object, CoroutineContext, Unit> {
    /**
     * Set only by the constructors and never changed; invoke picks target's cast from it, so it
     * must match target's real type.
     */
    public final int kind;// 0: MutexImpl, 1: cancellation callback
    /**
     * MutexImpl or the cancellation callback
     */
    public final Object target;

    public MutexCancelHandler(MutexImpl owner, MutexImpl.a_2 node) {
        this.kind = 0;
        this.target = owner;
    }

    public MutexCancelHandler(com.google.firebase.datastorage.a_2 block) {
        this.kind = 1;
        this.target = block;
    }

    @Override
    public final Unit invoke(Throwable cause, Object value, CoroutineContext coroutineContext) {
        switch (this.kind) {
            case 0:
                MutexImpl that = (MutexImpl) this.target;
                // The reset through g comes before d is called, so d runs after the value is
                // already null.
                MutexImpl.g.set(that, null);
                that.d(null);
                return Unit.INSTANCE;
            default:
                com.google.firebase.datastorage.a_2 theAction = (com.google.firebase.datastorage.a_2) this.target;
                theAction.invoke(cause);
                return Unit.INSTANCE;
        }
    }
}
