/*
 * Status flags kept as a bit set, with one last-update timestamp per type and the type used as the
 * bit mask. Newer updates set or clear those bits and can notify subclasses through onChanged.
 */
package com.obtalin.model;

import android.util.SparseArray;

/**
 * Base StatusInfo.
 */
public class BaseStatusInfo implements IStatusInfo {

    public final SparseArray<Long> timestamps = new SparseArray<>();

    public int state;
    public int flags;

    /**
     * Example: with type 4 stored at time 100, an update at 90 or 100 is ignored and one at 101
     * applies. The state field takes mode either way.
     */
    public final void update(int type, int state, int mode, long timestamp, boolean raiseEvent) {
        if (timestamps.indexOfKey(type) >=0) {
            if (timestamps.get(type) < timestamp) {
                applyStatus(type, state, timestamp, raiseEvent);
            }
        } else {
            applyStatus(type, state, timestamp, raiseEvent);
        }
        this.state = mode;
    }

    public void onChanged() {
    }

    public final void applyStatus(int type, int state, long timestamp, boolean raiseEvent) {
        timestamps.put(type, timestamp);
        if (state > 0) {
            flags |= type;
        } else {
            // This expression clears only the bits of type.
            flags &= ~type;
        }
        if (raiseEvent) {
            onChanged();
        }
    }
}
