/*
 * Counts completions of two decode passes on the shared MusicDecoder, setting firstDone and then
 * secondDone, and fires completionCallback with 1 once both are set.
 */
package com.obtalin.audio;

import com.obtalin.template.OnCompletionListener;

public final class DecodeCompletionListener implements OnCompletionListener<Long> {
    public final MusicDecoder decoder;

    public DecodeCompletionListener(MusicDecoder decoder) {
        this.decoder = decoder;
    }

    @Override
    public final void onCompletion(Number result) {
        MusicDecoder d = this.decoder;

        // Once both flags are set, later calls change neither flag and fire the callback again.
        if(!d.firstDone) {
            d.firstDone = true;
        } else if(!d.secondDone) {
            d.secondDone = true;
        }

        if(d.firstDone && d.secondDone && d.completionCallback != null) {
            d.completionCallback.onCompletion(1L);
        }
    }
}
