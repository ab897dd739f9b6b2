/*
 * Runnable reporting a finished request with no result: the listener, if non-null, receives the
 * request code and a null list.
 */
package com.obtalin.manager;

public final class NullResultRunnable implements Runnable {

    public final SongDataMgr.OnLoadDataListener listener;
    public final int type;

    public NullResultRunnable(SongDataMgr.OnLoadDataListener listener, int type) {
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
