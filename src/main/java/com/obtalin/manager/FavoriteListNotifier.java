/*
 * Runnable that gives a FavoriteList to an OnLoadDataListener with the type offset by 4073 rather
 * than 4047, so type 2 arrives as 4075; a null listener means no call.
 */
package com.obtalin.manager;

import com.obtalin.model.FavoriteList;

public final class FavoriteListNotifier implements Runnable {
    public final SongDataMgr.OnLoadDataListener listener;
    public final FavoriteList list;
    public final int type;

    public FavoriteListNotifier(SongDataMgr.OnLoadDataListener listener, FavoriteList list, int type) {
        this.listener = listener;
        this.list = list;
        this.type = type;
    }

    @Override
    public final void run() {
        if (this.listener != null) {
            this.listener.onDataLoaded(this.type + 4073, this.list);
        }
    }
}
