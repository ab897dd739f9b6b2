package com.obtalin.manager;

import com.obtalin.model.EvaluateList;

/**
 * Runnable that passes an EvaluateList to an OnLoadDataListener under the type offset by 4047, the
 * same offset BankListNotifier uses; a null listener makes it a no-op.
 */
public final class EvaluateListNotifier implements Runnable {
    public final SongDataMgr.OnLoadDataListener listener;
    public final EvaluateList evaluateList;
    public final int type;

    public EvaluateListNotifier(SongDataMgr.OnLoadDataListener listener, EvaluateList evaluateList, int type) {
        this.listener = listener;
        this.evaluateList = evaluateList;
        this.type = type;
    }

    @Override
    public final void run() {
        if (this.listener != null) {
            this.listener.onDataLoaded(this.type + 4047, this.evaluateList);
        }
    }
}
