/*
 * Runnable that passes an invite list to a SongDataMgr.OnLoadDataListener. The result type is the
 * request id plus the type. A null listener makes run do nothing.
 */
package com.obtalin.manager;

import java.util.ArrayList;

/**
 * Posts the invite list (the user found by uid first) to the listener, with the result type offset
 * by the request id.
 */
public final class InviteListNotifier implements Runnable {
    public final SongDataMgr.OnLoadDataListener listener;
    /**
     * The same list object given to the constructor is passed on unchanged.
     */
    public final ArrayList list;
    public final int type;
    public final int requestId;

    public InviteListNotifier(SongDataMgr.OnLoadDataListener listener, ArrayList list, int type, int requestId) {
        this.listener = listener;
        this.list = list;
        this.type = type;
        this.requestId = requestId;
    }

    @Override
    public final void run() {
        if (this.listener != null) {
            // For example, requestId 100 with type 3 reaches the listener as 103.
            this.listener.onDataLoaded(this.requestId + this.type, this.list);
        }
    }
}
