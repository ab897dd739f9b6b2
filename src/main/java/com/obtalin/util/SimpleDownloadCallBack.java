/*
 * Implements every CallBack method of the multithread download library with an empty body, so
 * passing an instance as a download callback ignores all download events.
 */
package com.obtalin.util;

import com.aspsine.multithreaddownload.CallBack;
import com.aspsine.multithreaddownload.DownloadException;

/**
 * Every method is final, so a subclass cannot override any of them to react to events.
 */
public class SimpleDownloadCallBack implements CallBack {
    @Override
    public final void onStarted() {

    }

    @Override
    public final void onConnecting() {

    }

    @Override
    public final void onConnected(long l, boolean b) {

    }

    @Override
    public final void onProgress(long finished, long length, int speed) {

    }

    @Override
    public final void onCompleted() {

    }

    @Override
    public final void onDownloadPaused() {

    }

    @Override
    public final void onDownloadCanceled() {

    }

    @Override
    public final void onFailed(DownloadException e) {

    }
}
