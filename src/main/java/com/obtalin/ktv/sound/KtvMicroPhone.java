/*
 * Acts as the junction between audio sources and the mixer. Voice chunks from the recorder go into
 * voiceStream and decoded music into musicStream; both streams feed the KtvSoundHandler. Music
 * completion and recorder stop each flush their stream and set an off flag. powerOff stops the
 * recorder, releases the player and clears the running flags of the handler and its send thread.
 */
package com.obtalin.ktv.sound;

import com.obtalin.audio.AudioRecorder4;
import com.obtalin.audio.IAudioRecorder;
import com.obtalin.audio.IMusicPlayer;
import com.obtalin.audio.MusicPlayer;
import com.obtalin.template.OnCompletionListener;
import com.utils.LogUtils;

public class KtvMicroPhone implements IAudioRecorder.OnVoiceOutputListener,
        IMusicPlayer.OnMusicOutputListener, OnCompletionListener<Integer>,
        IAudioRecorder.OnRecordStopListener, IMusicPlayer.OnProgressListener {
    private static final String TAG = "KtvMicroPhone";

    public int skippedCount;//已跳过音频长度
    public int skipCount;//需要跳过的音频长度

    public PipedStreamer musicStream;
    public PipedStreamer voiceStream;

    public KtvSoundHandler soundHandler;
    public boolean musicOff = true;
    public boolean voiceOff = true;

    public AudioRecorder4 audioRecorder;
    public MusicPlayer musicPlayer;

    public KtvMachine machine;

    @Override
    public void onProgress(int totalTime, int currentTime) {
        if(machine != null) {
            machine.onProgress(totalTime, currentTime);
        }
    }

    @Override
    public void onCompletion(Number code) {
        LogUtils.logPrint(TAG, "Music onCompletion");
        // Flushing pushes the last buffered music to the handler before the music is marked off.
        musicStream.flush();
        musicOff = true;
        checkOffState();
    }

    @Override
    public void onVoiceOutput(int len, byte[] data) {
        // Skipping counts whole chunks. With skipCount 1000 and 640-byte chunks, two chunks are
        // dropped (640, then 1280), so 1280 bytes are skipped in all, and the third chunk is
        // written.
        if(skippedCount < skipCount) {
            skippedCount += len;
            return;
        }
        // Empty chunks and a missing stream are ignored. A write error is printed, and later
        // chunks are still tried.
        if (voiceStream != null && len > 0) {
            try {
                voiceStream.write(len, data);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    @Override
    public void onMusicOutput(int len, byte[] data) {
        if (musicStream != null && len > 0) {
            try {
                musicStream.write(len, data);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onRecordStop(IAudioRecorder recorder) {
        LogUtils.logPrint(TAG, "Record onRecordStop");
        voiceStream.flush();
        if (musicPlayer != null) {
            // Once the recorder stops, the music decoding threads are stopped too, so music cannot
            // outlast the voice.
            musicPlayer.stopThreads();
        }
        voiceOff = true;
        checkOffState();
    }

    /**
     * Only logs the two flags and takes no other action.
     */
    public void checkOffState() {
        LogUtils.logPrint(TAG, "checkOffState,isMusicOff:" + musicOff + ",isVoiceOff" + voiceOff);
    }

    public void powerOff() {
        LogUtils.logPrint(TAG, "powerOff");
        if (audioRecorder != null) {
            audioRecorder.stop();
        }
        if (musicPlayer != null) {
            musicPlayer.release();
            LogUtils.logPrint(TAG, "mMusicPlayer gc()");
        }
        checkOffState();

        // The handler is told to stop only after the recorder and player are shut down.
        if (soundHandler != null) {
            soundHandler.running = false;
            soundHandler.sendThread.running = false;
        }
    }

}
