/*
 * Loads the native "auraj" library through ReLinker when the class initializes, and calls native
 * close when finalized.
 */
package com.obtalin.audio;

import com.obtalin.AppApplication;

public class Equalizer {
    private long context;
    static {
        com.getkeepsafe.relinker.ReLinker.loadLibrary(AppApplication.getAvalibleContext(), "auraj");
    }
    public native int close();

    @Override
    protected void finalize() throws Throwable {
        close();
        super.finalize();
    }
}
