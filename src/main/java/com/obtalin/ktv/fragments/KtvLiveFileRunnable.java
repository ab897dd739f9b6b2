/*
 * Runnable that, when run, queues the listener's file by its absolute path on the listener's
 * presenter, and does nothing if that presenter is null.
 */
package com.obtalin.ktv.fragments;

import com.obtalin.ktv.KtvLiveContact;

public final class KtvLiveFileRunnable implements Runnable {
    public final KtvLiveFragment.AudioSyncListener target;

    public KtvLiveFileRunnable(KtvLiveFragment.AudioSyncListener target) {
        this.target = target;
    }

    @Override
    public final void run() {
        KtvLiveFragment.AudioSyncListener listener = target;
        KtvLiveContact.Presenter presenter = listener.presenter;
        if (presenter != null) {
            presenter.addToQueue(listener.file.getAbsolutePath());
        }
    }
}
