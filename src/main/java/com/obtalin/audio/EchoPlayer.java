/*
 * Plays audio chunks queued in taskPool through an AudioTrack on a PlaybackThread, applying
 * volume, reverb and a limiter. Producers queue bytes and call notifyWorker to wake the thread.
 * EventBus main-thread events change volume and reverb settings, which the thread reads through
 * volatile fields before each chunk. When the loop ends the thread closes its native processors
 * and tears the player down, unregistering from EventBus and releasing the track.
 */
package com.obtalin.audio;

import android.media.AudioTrack;

import com.obtalin.Configure;
import com.obtalin.event.EventData;
import com.obtalin.manager.ArrayPool;
import com.obtalin.model.ReverberSettingInfo;
import com.utils.BaseThread;
import com.utils.LogUtils;

import de.greenrobot.event.EventBus;

public class EchoPlayer {
    public final Object lock = new Object();
    /**
     * Set on the main thread together with reverbSettings; the worker applies the new options
     * before its next chunk and clears the flag.
     */
    public volatile boolean reverbChanged;
    /**
     * Starts true so the worker waits for the first notify; notifyWorker clears it.
     */
    public volatile boolean waiting = true;
    public volatile boolean muted;
    public int bufferSize;
    public int sampleRate;
    public ReverberSettingInfo reverbSettings;
    public float volume = 1;
    public AudioTrack audioTrack;
    public PlaybackThread playbackThread;
    public final AudioTaskPool taskPool = new AudioTaskPool();

    /**
     * Wakes the worker only if it is waiting, and clears waiting inside the same monitor the
     * worker checks, so a notify cannot slip between its check and its wait.
     */
    public final void notifyWorker() {
        synchronized(lock) {
            if(waiting) {
                LogUtils.logPrint("EchoPlayer", "notify");
                lock.notify();
                waiting = false;
            }
        }
    }

    @SuppressWarnings("unused")
    public void onEventMainThread(ReverberSettingInfo reverberSettingInfo) {
        // 混响变化
        LogUtils.logDebug("EchoPlayer", "ReverberSettingInfo CHANGED");
        reverbChanged = true;
        reverbSettings = reverberSettingInfo;
    }

    @SuppressWarnings("unused")
    public void onEventMainThread(EventData eventData) {
        switch(eventData.type) {
            case 2011:
                // Events of type 2011 carry the new playback volume as a Float; other types are
                // ignored.
                volume = (Float) eventData.data;
                break;
        }
    }

    public final class PlaybackThread extends BaseThread {
        @Override
        public final void onRun() {
            ReverberSettingInfo reverberSettingInfo = Reverber.getCurrentSettingInfo();
            reverbSettings = reverberSettingInfo;
            // Reverb and limiter are both built for sampleRate with a channel count of 1.
            Reverber reverber = new Reverber(sampleRate, 1);
            // Options are applied only when the setting is above its minimum; otherwise reverb is
            // skipped for every chunk.
            if(reverberSettingInfo.isAboveMinimum()) {
                reverber.setOptions(reverberSettingInfo.options);
            }
            Limiter limiter = new Limiter(sampleRate, 1);
            volume = Configure.getInstance().getRecordVoiceVolume();
            if(audioTrack != null) {
                // Spin until the track has started playing or was released
                while(audioTrack != null && audioTrack.getPlayState() != AudioTrack.PLAYSTATE_PLAYING) {
                }
                if(audioTrack == null) {
                    return;
                }
                while(isRunning) {
                    // waiting is rechecked after each wake or interrupt, and again inside the
                    // monitor so the thread does not wait after notifyWorker has already run.
                    while(waiting) {
                        try {
                            synchronized(lock) {
                                LogUtils.logPrint("EchoPlayer", "wait");
                                if(waiting) {
                                    lock.wait();
                                }
                            }
                        } catch(InterruptedException e) {
                            e.printStackTrace();
                        }
                    }

                    if(!taskPool.tasks.isEmpty()) {
                        float[] inSamples;
                        int count;
                        if(reverbChanged) {
                            LogUtils.logDebug("EchoPlayer", "ReverberSettingInfo mIsReverChanged=true");
                            reverberSettingInfo = reverbSettings;
                            if(reverberSettingInfo.isAboveMinimum()) {
                                reverber.setOptions(reverberSettingInfo.options);
                            }

                            reverbChanged = false;
                        }
                        // Muting forces volume 0, which also sends chunks through the float path
                        // since 0 differs from 1.
                        float volume = muted ? 0f : EchoPlayer.this.volume;
                        AudioTaskPool.AudioTask audioTask = taskPool.pollTask();
                        byte[] inBytes = audioTask.data;
                        int length = audioTask.length;
                        // At unit volume with no reverb the bytes are written unchanged, skipping
                        // conversion and the limiter.
                        if(volume != 1.0f || reverberSettingInfo.isAboveMinimum()) {
                            inSamples = AudioToolbox.bytesToFloatArray(inBytes);
                            // Two bytes per sample: a 4096-byte chunk gives 2048 samples and
                            // writes 4096 bytes back.
                            count = length / 2;
                            if(volume != 1.0f) {
                                AudioToolbox.adjustVolume(volume, inSamples, inSamples, count);
                            }

                            if(reverberSettingInfo.isAboveMinimum()) {
                                reverber.process(inSamples, inSamples, count);
                            }
                            inBytes = AudioToolbox.floatsToLimitedBytes(inSamples, limiter);
                            // Writes only to a track that is initialized and not stopped;
                            // otherwise the chunk is dropped but its arrays are still recycled.
                            if(audioTrack != null && audioTrack.getState() == AudioTrack.STATE_INITIALIZED && audioTrack.getPlayState() != AudioTrack.PLAYSTATE_STOPPED) {
                                audioTrack.write(inBytes, 0, count * 2);
                            }
                            // Both the converted bytes and the float samples came from ArrayPool
                            // and are returned once written.
                            ArrayPool.getInstance().recycleBytes(inBytes);
                            ArrayPool.getInstance().recycleFloats(inSamples);
                        } else {
                            if(audioTrack != null && audioTrack.getState() == AudioTrack.STATE_INITIALIZED && audioTrack.getPlayState() != AudioTrack.PLAYSTATE_STOPPED) {
                                audioTrack.write(inBytes, 0, length);
                            }
                        }
                        // The task and its data array go back to their pools on either path.
                        taskPool.recycleTask(audioTask);
                    }
                }
                reverber.close();
                limiter.close();
                EchoPlayer.this.close();
            }
        }
    }

    /**
     * Clears pending tasks, drops the thread reference, then stops and releases the track under
     * the instance monitor; release happens only for an initialized track, but the field is
     * cleared either way.
     */
    private void close(){
        EventBus.getDefault().unregister(this);
        taskPool.clearTasks();
        playbackThread = null;
        synchronized(this) {
            if(audioTrack != null) {
                if(audioTrack.getState() == AudioTrack.STATE_INITIALIZED) {
                    if(audioTrack.getPlayState() != AudioTrack.PLAYSTATE_STOPPED) {
                        audioTrack.stop();
                    }
                    audioTrack.release();
                }
                audioTrack = null;
            }
        }
    }
}
