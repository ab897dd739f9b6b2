/*
 * A Segment subclass whose slots array is sized by SemaphoreKt.f, the same number g reports, so
 * the two always agree. h writes the SemaphoreKt.e symbol into the given slot and then calls the
 * inherited i. toString labels field c as the id next to the hash code.
 */
package app.coroutine;

import java.util.concurrent.atomic.AtomicReferenceArray;

import kotlin.coroutines.CoroutineContext;

import kotlinx.coroutines.internal.Segment;
import kotlinx.coroutines.internal.Symbol;
import kotlinx.coroutines.sync.SemaphoreKt;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class SemaphoreSegment extends Segment<SemaphoreSegment> {
    public final AtomicReferenceArray slots;

    public SemaphoreSegment(long id, @Nullable SemaphoreSegment prev, int pointers) {
        super(id, prev, pointers);
        this.slots = new AtomicReferenceArray(SemaphoreKt.f);
    }

    @Override
    public final int g() {
        return SemaphoreKt.f;
    }

    @Override
    @NotNull
    public final String toString() {
        return "SemaphoreSegment[id=" + this.c + ", hashCode=" + hashCode() + "]";
    }

    @Override
    public final void h(int index, @NotNull CoroutineContext ctx) {
        Symbol symbol = SemaphoreKt.e;
        // The slot is overwritten before i is called, so i runs with the symbol already in place.
        this.slots.set(index, symbol);
        i();
    }
}
