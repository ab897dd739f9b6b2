/*
 * Runnable that calls the listener's onError with a null message; the listener must not be null.
 */
package com.obtalin.manager;

public final class ErrorRunnable implements Runnable {

    public final SongDataMgr.OnLoadDataListener listener;

    public ErrorRunnable(SongDataMgr.OnLoadDataListener listener) {
        this.listener = listener;
    }

    @Override
    public final void run() {
        this.listener.onError(null);
    }

}
