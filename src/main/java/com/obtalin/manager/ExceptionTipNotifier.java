/*
 * Runnable that looks up the exception_tip string from the application's available context only
 * when it runs and hands it to an OnErrorListener, which must not be null.
 */
package com.obtalin.manager;

import android.content.res.Resources;

import com.obtalin.AppApplication;
import com.obtalin.R;

public final class ExceptionTipNotifier implements Runnable {
    public final SongDataMgr.OnErrorListener listener;

    public ExceptionTipNotifier(SongDataMgr.OnErrorListener listener) {
        this.listener = listener;
    }

    @Override
    public final void run() {
        Resources res = AppApplication.getAvalibleContext().getResources();
        String msg = res.getString(R.string.exception_tip);
        this.listener.onError(msg);
    }
}
