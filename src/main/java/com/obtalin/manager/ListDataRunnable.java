/*
 * Runnable that delivers a list and its request code to the listener; the listener is called
 * without a null check, so it must be set.
 */
package com.obtalin.manager;

import java.util.ArrayList;

public final class ListDataRunnable implements Runnable {

    public final SongDataMgr.OnLoadDataListener listener;
    public final ArrayList list;
    public final int type;

    public ListDataRunnable(SongDataMgr.OnLoadDataListener listener, ArrayList list, int type) {
        this.listener = listener;
        this.list = list;
        this.type = type;
    }

    @Override
    public final void run() {
        this.listener.onDataLoaded(this.type, this.list);
    }

}
