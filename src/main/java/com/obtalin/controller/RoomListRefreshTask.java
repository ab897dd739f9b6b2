/*
 * Runnable that requests one page of rooms from SongDataMgr with the room._getAllRoom command and
 * a fixed page size of 20. The presenter argument is not kept; only page and type are stored.
 */
package com.obtalin.controller;

import com.obtalin.manager.SongDataMgr;

public final class RoomListRefreshTask implements Runnable {
    public final int page;
    public final int type;

    public RoomListRefreshTask(KtvRoomListPresenter presenter, int page, int type) {
        this.page = page;
        this.type = type;
    }

    @Override // java.lang.Runnable
    public void run() {
        int page = this.page;
        int type = this.type;
        KtvRoomListPresenter.log("Refresh :  Qty20  Page : " + page + "   Type: " + type);
        SongDataMgr instance = SongDataMgr.getInstance();
        // Flat key-value array: even slots hold keys and the odd slot after each holds its value.
        String[] params = new String[10];
        params[0] = "cmd";
        params[1] = "room._getAllRoom";
        params[2] = "qty";
        params[3] = String.valueOf(20);
        params[4] = "page";
        params[5] = String.valueOf(page);
        params[6] = "type";
        params[7] = String.valueOf(type);
        params[8] = "startTime";
        // Current milliseconds divided by 2000, so calls in the same two-second window send the
        // same value; for example, 4000 and 5999 both give 2.
        params[9] = String.valueOf(System.currentTimeMillis() / 2000);
        instance.request(null, "room._getAllRoom", params);
    }
}
