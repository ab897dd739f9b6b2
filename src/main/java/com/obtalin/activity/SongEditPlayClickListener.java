/*
 * Toggles playback of the recorded song on the edit screen. A playing player is paused and a
 * paused one resumes; both only flip the playing and paused flags and swap the button icon.
 * Otherwise a new PCMPlayer is built from the activity's recordData: it opens the voice and
 * accompaniment files, sizes an AudioTrack and creates the mix and output threads. It then starts
 * those threads, registers on EventBus and shifts the voice by the current offset.
 */
package com.obtalin.activity;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.view.View;

import com.obtalin.R;
import com.obtalin.audio.AudioHelper;
import com.obtalin.audio.PCMPlayer;
import com.obtalin.model.SingRecordData;

import de.greenrobot.event.EventBus;

import java.io.FileInputStream;

public final class SongEditPlayClickListener implements View.OnClickListener {

    public final SongEditActivity activity;

    public SongEditPlayClickListener(SongEditActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        boolean needRecreatePlayer = true;
        if (this.activity.player != null) {
            if (this.activity.player.playing) {
                // Pausing only changes flags; no thread is stopped or created, so a later resume
                // goes on with the same streams.
                this.activity.player.playing = false;
                this.activity.player.paused = true;
                this.activity.playButton.setImageResource(R.drawable.singedit_play_ic);
                needRecreatePlayer = false;
            } else if (this.activity.player.paused) {
                this.activity.player.playing = true;
                this.activity.player.paused = false;
                this.activity.playButton.setImageResource(R.drawable.singedit_pause_ic);
                needRecreatePlayer = false;
            }
        }

        // neither playing nor paused: build a new player from the recorded data
        if (needRecreatePlayer) {
            // The value -1 means no position or second has yet been reported for the new player.
            this.activity.lastPositionMs = -1;
            this.activity.lastSecond = -1;

            this.activity.videoPreviewView.setVisibility(View.GONE);
            activity.playButton.setImageResource(R.drawable.singedit_pause_ic);
            // The old player's listeners are detached, so it can no longer drive the activity's
            // progress or completion handling.
            if (this.activity.player != null) {
                this.activity.player.progressListener = null;
                this.activity.player.playbackListener = null;
            }

            this.activity.player = new PCMPlayer();
            // Played bytes are turned into milliseconds with the player's sample rate. The third
            // argument is !isSeeking, and SongEditSeekBarListener sets isSeeking during a drag.
            this.activity.player.progressListener = (played, total) -> this.activity.updateProgress(
                    (int) AudioHelper.bytesToMillis(this.activity.player.sampleRate, 1, played), true, !this.activity.isSeeking, true);
            this.activity.player.playbackListener = new VoiceProgressListener(this.activity);
            PCMPlayer target = this.activity.player;
            SingRecordData recordData = this.activity.recordData;
            int sampleRate = recordData.recordSampleRate;
            int channel = recordData.channel;
            String voicePath = recordData.recordSavePath;
            String accompanimentPath = recordData.musicSavePath;
            target.isStarted = true;
            target.voicePath = voicePath;
            target.accompanimentPath = accompanimentPath;
            target.channels = channel;
            try {
                // If the voice file cannot be opened, isStarted is cleared and no AudioTrack or
                // threads are built below. The accompaniment is optional and is opened only when
                // its path is non-empty.
                target.voiceStream = new FileInputStream(voicePath);
            } catch (Exception e) {
                e.printStackTrace();
                target.isStarted = false;
            }

            try {
                if (accompanimentPath != null && accompanimentPath.length() > 0) {
                    target.accompanimentStream = new FileInputStream(accompanimentPath);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (target.isStarted) {
                target.sampleRate = sampleRate;
                int channelConfig = target.channels == 2 ? AudioFormat.CHANNEL_OUT_STEREO : AudioFormat.CHANNEL_OUT_MONO;
                // bitsPerSample holds the minimum buffer size in bytes from getMinBufferSize,
                // which is negative on error, in which case 10240 is used. The value becomes the
                // AudioTrack's buffer size.
                target.bitsPerSample = AudioTrack.getMinBufferSize(target.sampleRate, channelConfig, AudioFormat.ENCODING_PCM_16BIT);
                if (target.bitsPerSample < 0) {
                    target.bitsPerSample = 10240;
                }

                target.audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, target.sampleRate, channelConfig, AudioFormat.ENCODING_PCM_16BIT, target.bitsPerSample, AudioTrack.MODE_STREAM);
                target.mixThread = target.new MixThread();
                // When mixing completes, the player stops itself before it notifies the
                // VoiceProgressListener set above.
                target.mixThread.completionListener = result -> {
                    target.stop();
                    if (target.playbackListener != null) {
                        target.playbackListener.onCompletion(result);
                    }
                };
                target.outputThread = target.new OutputThread();
            }
            // playing is forced to false, so the block below always runs and starts whichever
            // threads exist; when isStarted is false, both threads are null.
            target.playing = false;
            PCMPlayer player = this.activity.player;
            if (!player.playing) {
                player.playing = true;
                player.paused = false;
                if (player.mixThread != null) {
                    player.mixThread.start();
                }
                if (player.outputThread != null) {
                    player.outputThread.start();
                }
                // 注册事件 响应关于音频处理的事件
                EventBus.getDefault().register(player);
            }

            // The shift is recordProgress * 1000 / 100 minus offsetMs; with integer values, 37 and
            // 120 give 370 - 120 = 250.
            this.activity.moveVoice((this.activity.recordProgress * 1000 / 100) - this.activity.offsetMs);
        }
    }
}
