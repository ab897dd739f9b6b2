/*
 * Runnable that hands a list and its request code to the listener on the thread it is posted to,
 * doing nothing when the listener is null.
 */
package com.obtalin.manager;

import java.util.ArrayList;

public final class ListResultRunnable implements Runnable {

    public final SongDataMgr.OnLoadDataListener listener;
    public final ArrayList list;
    public final int type;

    public ListResultRunnable(SongDataMgr.OnLoadDataListener listener, ArrayList list, int type) {
        this.listener = listener;
        this.list = list;
        this.type = type;
    }

    @Override
    public final void run() {
        if (listener != null) {
            listener.onDataLoaded(type, list);
        }
    }

}
