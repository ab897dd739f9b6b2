/*
 * Turns changes of the voice offset control into time shifts on the song-edit screen, and resets
 * playback a while after it completes.
 */
package com.obtalin.activity;

import com.obtalin.template.OnChangedListener;
import com.obtalin.template.OnCompletionListener;
import com.utils.LogUtils;

public final class VoiceProgressListener implements OnChangedListener<Integer, Integer>, OnCompletionListener<Long> {
    public final SongEditActivity activity;

    public VoiceProgressListener(SongEditActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onChanged(Integer oldValue, Integer newValue) {
        // Each unit step equals 10 ms: going from 20 to 35 gives (15*1000)/100 = 150 ms, and going
        // back gives -150 ms.
        int offset = ((newValue - oldValue) * 1000) / 100;
        this.activity.recordProgress = newValue;
        this.activity.moveVoice(offset);
        LogUtils.logPrint("SongEditActivity", "move voice progress=>" + newValue + ",move ms:" + offset);
    }

    @Override
    public void onCompletion(Number value) {
        // The reset is posted on the content view with a two-second delay, so it runs on the UI
        // thread.
        activity.getContentView().postDelayed(new DelayedRefreshRunnable(this), 2000);
    }

}
