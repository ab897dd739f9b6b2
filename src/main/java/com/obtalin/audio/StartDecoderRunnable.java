/*
 * Starts the decoder's secondary thread, but only when that thread exists and the decoder's
 * sourceReady flag is set; otherwise the call does nothing.
 */
package com.obtalin.audio;

public final class StartDecoderRunnable implements Runnable {
    public final MusicDecoder decoder;

    public StartDecoderRunnable(MusicDecoder decoder) {
        this.decoder = decoder;
    }

    @Override
    public final void run() {
        MusicDecoder decoder = this.decoder;
        Thread thread = decoder.secondaryThread;
        if (thread != null && decoder.sourceReady) {
            thread.start();
        }

    }
}
