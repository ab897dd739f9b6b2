/*
 * Runnable that passes a list of user ids to a SongDataMgr.OnLoadDataListener under the type
 * requestId plus type. The listener must not be null, because run calls it without checking.
 */
package com.obtalin.manager;

import java.util.ArrayList;

/**
 * Posts a list of user ids to the listener, with the result type offset by the request id.
 */
public final class UserIdListNotifier implements Runnable {
    public final SongDataMgr.OnLoadDataListener listener;
    public final ArrayList<Integer> ids;
    public final int type;
    public final int requestId;

    public UserIdListNotifier(SongDataMgr.OnLoadDataListener listener, ArrayList<Integer> ids, int type, int requestId) {
        this.listener = listener;
        this.ids = ids;
        this.type = type;
        this.requestId = requestId;
    }

    @Override
    public final void run() {
        // For example, requestId 200 with type 1 reaches the listener as 201, along with the same
        // list object.
        this.listener.onDataLoaded(this.requestId + this.type, this.ids);
    }
}
