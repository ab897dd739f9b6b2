/*
 * Runnable that hands a loaded BankList to an OnLoadDataListener and reports the type offset by
 * 4047, so type 3 arrives as 4050; with a null listener it does nothing.
 */
package com.obtalin.manager;

import com.obtalin.model.BankList;

public final class BankListNotifier implements Runnable {
    public final SongDataMgr.OnLoadDataListener listener;
    public final BankList bankList;
    public final int type;

    public BankListNotifier(SongDataMgr.OnLoadDataListener listener, BankList bankList, int type) {
        this.listener = listener;
        this.bankList = bankList;
        this.type = type;
    }

    @Override
    public final void run() {
        if (this.listener != null) {
            this.listener.onDataLoaded(this.type + 4047, this.bankList);
        }
    }
}
