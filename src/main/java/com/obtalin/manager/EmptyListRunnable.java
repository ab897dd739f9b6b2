/*
 * Runnable telling a non-null listener that the request given by type finished with no items,
 * passed as a null list.
 */
package com.obtalin.manager;

public final class EmptyListRunnable implements Runnable {

    public final SongDataMgr.OnLoadDataListener listener;
    public final int type;

    public EmptyListRunnable(SongDataMgr.OnLoadDataListener listener, int type) {
        this.listener = listener;
        this.type = type;
    }

    @Override
    public final void run() {
        if (listener != null) {
            listener.onDataLoaded(type, null);
        }
    }

}
