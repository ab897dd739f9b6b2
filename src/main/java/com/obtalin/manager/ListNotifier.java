/*
 * Runnable that delivers a plain ArrayList to an OnLoadDataListener with the given type unchanged,
 * unlike the notifiers that add an offset; nothing is delivered when the listener is null.
 */
package com.obtalin.manager;

import java.util.ArrayList;

public final class ListNotifier implements Runnable {
    public final SongDataMgr.OnLoadDataListener listener;
    public final ArrayList list;
    public final int type;

    public ListNotifier(SongDataMgr.OnLoadDataListener listener, ArrayList list, int type) {
        this.listener = listener;
        this.list = list;
        this.type = type;
    }

    @Override
    public final void run() {
        if (this.listener != null) {
            ArrayList list = this.list;
            this.listener.onDataLoaded(this.type, list);
        }
    }
}
