/*
 * Plays a stream of AAC packets pulled from an ISoundProvider through an AudioTrack on a dedicated
 * thread. startPlayThread flags the earlier PlayThread to stop and starts a new one, which waits
 * on the shared idle flag until the earlier thread has released its track and decoder. The thread
 * then loops: it takes a packet, decodes it into a pooled PCM buffer, builds the AudioTrack once
 * the decoder reports a format, writes the PCM, and hands the packet back to the provider.
 * Periodic position callbacks turn the playback head into milliseconds and report them to machine,
 * while other threads steer playback through muted and machine.
 */
package com.obtalin.ktv.sound;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Process;
import android.os.SystemClock;
import android.text.TextUtils;

import com.obtalin.audio.AacSoftDecoder;
import com.obtalin.audio.AudioHelper;
import com.obtalin.event.EventData;
import com.obtalin.ktv.KtvProtoController;
import com.obtalin.ktv.beans.UserVoice;
import com.obtalin.manager.ArrayPool;
import com.utils.LogUtils;

import de.greenrobot.event.EventBus;

public class KtvSoundPlayer {

    // 播放引擎。一个AudioTrack
    public PlayThread playThread;
    public final ISoundProvider provider;

    // true while no play thread is running; a new thread waits for it
    public volatile boolean idle = true;

    /**
     * Read by the play thread on every packet; a change reaches the track volume only once a track
     * exists.
     */
    public boolean muted = false;

    public KtvSoundPlayer(ISoundProvider provider) {
        this.provider = provider;
    }

    /**
     * Decoded PCM bytes per packet, reset to 4096 when a thread starts and possibly recalibrated
     * from decoder output; the progress callback multiplies the last request code by it.
     */
    public int pcmLength;
    /**
     * Receives playback progress in milliseconds; while null, periodic notifications report
     * nothing.
     */
    public KtvMachine machine;

    public final class PlayThread implements Runnable {
        public boolean stopRequested;

        @Override
        public final void run() {
            // Polls every 10 ms; the previous thread sets idle back to true only after stopping
            // its track and closing its decoder, so this thread starts playing after that cleanup.
            while (!idle) {
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                LogUtils.logPrint("KtvSoundPlayer", "PlayThread wait");
            }

            // Claimed before the loop so a thread started after this one waits in turn.
            idle = false;
            Process.setThreadPriority(Process.THREAD_PRIORITY_URGENT_AUDIO);

            long lastTime = System.currentTimeMillis();


            // 开始播放
            AacSoftDecoder aacDecoder = new AacSoftDecoder();
            // Output buffer for one decoded packet; at.write reads from it the byte count that
            // decode returns.
            byte[] pcmBuffer = ArrayPool.getInstance().obtainBytes(8192);      // pcm buffer
            pcmLength = 4096;

            // firstPlay gates a one-time event, the checked group calibrates pcmLength, and mute
            // mirrors the last volume applied to the track.
            boolean firstPlay = true;
            AudioTrack at = null;
            boolean checked = false;
            int checkedCount = 0;
            int checkedBufferSize = pcmLength;
            boolean mute = false;
            int count = 0;
            while (!stopRequested) {
                // A null packet means nothing is ready; the thread sleeps 85 ms and asks again,
                // checking stopRequested each time round.
                UserVoice voice = provider.nextVoice();
                if (voice == null) {
                    SystemClock.sleep(85);
                    continue;
                }
                // mute starts false, so a track is first silenced on the first packet after muted
                // becomes true; later toggles switch both channels between 0 and full volume.
                if (at != null && mute != muted) {
                    mute = muted;
                    if (mute) {
                        at.setStereoVolume(0f, 0f);
                    } else {
                        at.setStereoVolume(1f, 1f);
                    }
                }

                // Packets without data skip decoding and output but are still recycled below.
                if (voice.pcmData != null && voice.length > 0) {

                    if (firstPlay) {
                        firstPlay = false;
                        // Posted once per thread, on the first packet that carries data.
                        EventBus.getDefault().post(new EventData(2085));
                    }

                    int decodeInterleaved = aacDecoder.decode(voice.pcmData, voice.length, pcmBuffer);
                    // A decoded size other than pcmLength becomes the candidate, and once that
                    // size repeats on more than ten further packets it replaces pcmLength and
                    // checking stops. Example: pcmLength 4096 and output 2048 each time: the first
                    // 2048 sets the candidate, the next eleven raise checkedCount to 11, and
                    // pcmLength becomes 2048. Sizes equal to pcmLength leave the count as it is.
                    if (!checked) {
                        // Only when pcmLength is zero or below: the first decoded size is adopted
                        // at once as both length and candidate.
                        if (pcmLength <= 0) {
                            pcmLength = decodeInterleaved;
                            checkedBufferSize = pcmLength;
                            checkedCount = 0;
                            LogUtils.logPrint("KtvSoundPlayer", "pcmLength:" + pcmLength);
                        } else if (decodeInterleaved != pcmLength) {
                            if (decodeInterleaved == checkedBufferSize) {
                                checkedCount++;
                                if (checkedCount > 10) {
                                    checked = true;
                                    pcmLength = checkedBufferSize;
                                    LogUtils.logPrint("KtvSoundPlayer", "checked:" + pcmLength);
                                }
                            } else {
                                checkedBufferSize = decodeInterleaved;
                                checkedCount = 0;
                            }
                        }
                    }

                    // Channels and sample rate are read from the decoder after each decode, and
                    // the track is built on the first packet where both are positive.
                    if (at == null) {
                        int channel = aacDecoder.getChannel();
                        int samplerate = aacDecoder.getSamplerate();
                        if (channel > 0 && samplerate > 0) {
                            // One channel gives mono; any other positive count is played as
                            // stereo.
                            int channelConfig = channel == 1 ? AudioFormat.CHANNEL_OUT_MONO : AudioFormat.CHANNEL_OUT_STEREO;
                            int bufsize = AudioTrack.getMinBufferSize(samplerate, channelConfig, AudioFormat.ENCODING_PCM_16BIT);
                            LogUtils.logPrint("KtvSoundPlayer", "channels:" + channel + "sampleRate:::" + samplerate);
                            try {
                                at = new AudioTrack(AudioManager.STREAM_MUSIC,
                                        samplerate,
                                        channelConfig,
                                        AudioFormat.ENCODING_PCM_16BIT,
                                        bufsize * 4,
                                        AudioTrack.MODE_STREAM);
                                LogUtils.logInfo("KtvSoundPlayer", "channels:" + channel + "sampleRate:::" + samplerate
                                        + ",;minBufferSize * 4:" + bufsize * 4);
                            } catch (IllegalArgumentException e) {
                                String exceptionMessage = e.getMessage();
                                // Only this exact message triggers a second attempt with a
                                // frame-aligned size; any other IllegalArgumentException leaves at
                                // null until the next packet.
                                if (!TextUtils.isEmpty(exceptionMessage) && exceptionMessage.equals("Invalid audio buffer size.")) {
                                    try {
                                        int targetAudioBufferSize = bufsize * 4;
                                        int channelToBytes = channel * 2;
                                        // round the buffer size up to a whole number of frames
                                        if (targetAudioBufferSize % channelToBytes != 0 || targetAudioBufferSize < 1) {
                                            targetAudioBufferSize += channelToBytes - targetAudioBufferSize % channelToBytes;
                                        }
                                        // Reached when the minimum size came back negative: for
                                        // bufsize -1 in stereo, -4 is rounded up by 4 to 0.
                                        if (targetAudioBufferSize == 0) {
                                            targetAudioBufferSize = 20480;
                                        }
                                        LogUtils.logPrint("KtvSoundPlayer", "channels:" + channel + "sampleRate:::"
                                                + samplerate + ",;targetAudioBufferSize:" + targetAudioBufferSize);
                                        at = new AudioTrack(AudioManager.STREAM_MUSIC,
                                                samplerate,
                                                channelConfig,
                                                AudioFormat.ENCODING_PCM_16BIT,
                                                targetAudioBufferSize,
                                                AudioTrack.MODE_STREAM);
                                    } catch (Exception e2) {
                                        e2.printStackTrace();
                                    }
                                }
                            }
                            // A track that did not initialize is released; a later packet tries
                            // again.
                            if (at != null && at.getState() != AudioTrack.STATE_INITIALIZED) {
                                at.release();
                                at = null;
                            }
                            if (at != null) {
                                // The listener fires every 2646 frames of playback once play has
                                // started.
                                int psample = 2646;
                                at.setPositionNotificationPeriod(psample);
                                at.play();
                                // Captured for the listener, which converts frames to time with
                                // it.
                                final int playbackRate = samplerate;
                                at.setPlaybackPositionUpdateListener(new AudioTrack.OnPlaybackPositionUpdateListener() {

                                    @Override
                                    public void onMarkerReached(AudioTrack track) {
                                    }

                                    @Override
                                    public void onPeriodicNotification(AudioTrack track) {
                                        // Progress is the head position in frames divided by the
                                        // rate, in milliseconds: 88200 frames at 44100 Hz gives
                                        // 2000. If the controller's last request code is positive,
                                        // requestCode × pcmLength bytes, converted to milliseconds
                                        // for this rate and channel count, are added before
                                        // onProgress.
                                        if (machine != null && track != null && track.getPlayState() == AudioTrack.PLAYSTATE_PLAYING) {
                                            float f = (float) track.getPlaybackHeadPosition() / playbackRate * 1000;
                                            int planTimeMillis = (int) f;
                                            long requestCode = KtvProtoController.instance.lastRequestCode;
                                            if (requestCode > 0) {
                                                long planTime = requestCode * pcmLength;
                                                planTimeMillis += AudioHelper.bytesToMillis(playbackRate, channel, planTime);
                                            }
                                            machine.onProgress(planTimeMillis, 0);
                                        }
                                    }

                                });
                            }
                        }
                    }

                    // 播放
                    if (decodeInterleaved == 0 && at != null) {
                        LogUtils.logPrint("KtvSoundPlayer", "LLLL:" + ("decodeInterleaved:::" + voice.length + ",,," + decodeInterleaved + at.getChannelCount() + "::" + at.getSampleRate()
                                + ";;;" + muted));
                    }
                    if (at != null && decodeInterleaved > 0) {
                        // In streaming mode this write blocks until the bytes are queued, which
                        // paces the loop to playback speed.
                        at.write(pcmBuffer, 0, decodeInterleaved);
                    }
                    // Compressed input bytes received, logged when the thread ends.
                    count += voice.length;
                    long time = System.currentTimeMillis();
                    if ((time - lastTime) > 1000) {
                        lastTime = time;
                    }
                }
                // Every non-null packet returns to the provider here, whether or not it carried
                // data.
                provider.recycleVoice(voice);
            }
            LogUtils.logPrint("KtvSoundPlayer", "count:" + count);
            // Only an initialized track is stopped and released; one that failed to initialize was
            // already released when it was built.
            if (at != null && at.getState() == AudioTrack.STATE_INITIALIZED) {
                at.stop();
                at.release();
            }
            aacDecoder.close();
            // Set last, after the decoder is closed, so a waiting thread begins only after this
            // cleanup.
            idle = true;
        }
    }

    /**
     * Does not wait for the old thread: it flags it, and the new thread's idle loop holds off
     * until the old one sees the flag at the top of its loop and finishes.
     */
    public final void startPlayThread() {
        if (playThread != null) {
            playThread.stopRequested = true;
        }
        playThread = new PlayThread();
        new Thread(playThread).start();
    }

    /**
     * nextVoice returns null when no packet is ready, and each non-null packet is passed back
     * through recycleVoice after use on the play thread.
     */
    public interface ISoundProvider {
        UserVoice nextVoice();

        void recycleVoice(UserVoice voice);
    }
}
