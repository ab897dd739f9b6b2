/*
 * Plays a mono voice PCM file mixed with an optional accompaniment PCM file through an AudioTrack.
 * MixThread reads both files in blocks and runs the voice through volume, Aquarius and Reverber
 * and the accompaniment through pitch shifting and volume. It then mixes the two, limits the
 * result to bytes and queues it in audioTaskPool, which OutputThread drains into audioTrack.
 * Seeks, voice moves, volumes and effect settings are written on the main thread by the event
 * handlers and picked up by MixThread at the next block. stop clears both threads' running flags,
 * and MixThread also ends when the voice runs out.
 */
package com.obtalin.audio;

import android.media.AudioTrack;
import android.os.Message;
import android.os.SystemClock;

import com.obtalin.Configure;
import com.obtalin.activity.VoiceProgressListener;
import com.obtalin.event.EventData;
import com.obtalin.manager.ArrayPool;
import com.obtalin.model.ESoundSettingsInfo;
import com.obtalin.model.ReverberSettingInfo;
import com.utils.BaseThread;
import com.utils.LogUtils;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.LinkedList;

public class PCMPlayer {
    public String voicePath;
    public String accompanimentPath;
    public FileInputStream voiceStream;
    public FileInputStream accompanimentStream;
    public int sampleRate;
    public int bitsPerSample;
    public int channels;
    public boolean isStarted;
    public AudioTrack audioTrack;
    public MixThread mixThread;
    public OutputThread outputThread;
    public boolean playing;
    public boolean paused;
    /**
     * Byte offsets for the next seek; -1 means none, and MixThread acts only when both are set,
     * reopening both files.
     */
    public int accompanimentSeekPos;
    public int voiceSeekPos;
    /**
     * Requested shift of the voice against the accompaniment in bytes: negative skips the voice
     * ahead, positive inserts silence before it. MixThread takes it only after the previous move
     * is finished.
     */
    public int pendingMoveBytes;
    public float voiceVolume;
    public float accompanimentVolume;
    public int pitchSemitones;
    public int shiftType;
    /**
     * Volatile flags set by the event handlers and cleared by MixThread once it has applied the
     * new settings object.
     */
    public volatile boolean effectSettingsChanged;
    public volatile boolean reverbChanged;
    public ESoundSettingsInfo soundSettings;
    public ReverberSettingInfo reverbSettings;
    public final AudioTaskPool audioTaskPool;
    public IMusicPlayer.OnProgressListener progressListener;
    public VoiceProgressListener playbackListener;
    /**
     * Adjusted by voice moves and reset to 0 on each seek.
     */
    public long bytePosition;

    public PCMPlayer() {
       new LinkedList<>();
        this.accompanimentVolume = 1.0F;
        // Pitch shifting of the accompaniment is applied only while the pitch value is nonzero.
        this.pitchSemitones = 1;
        this.shiftType = 1;
        this.voicePath = "";
        this.accompanimentPath = "";
        this.voiceStream = null;
        this.accompanimentStream = null;
        this.isStarted = false;
        this.audioTrack = null;
        this.playing = false;
        this.paused = false;
        this.accompanimentSeekPos = -1;
        this.voiceSeekPos = -1;
        this.pendingMoveBytes = 0;
        this.voiceVolume = 1.0F;
        this.progressListener = null;
        this.playbackListener = null;
        this.bytePosition = 0L;
        this.audioTaskPool = new AudioTaskPool();
    }

    /**
     * Does nothing unless playing; clearing paused as well lets MixThread leave its pause wait and
     * see running cleared.
     */
    public final void stop() {
        if(this.playing) {
            this.playing = false;
            this.paused = false;
            if(this.mixThread != null) {
                this.mixThread.running = false;
            }

            if(this.outputThread != null) {
                this.outputThread.running = false;
            }
        }
    }

    /**
     * Event data must be a Float for the two volume types and an Integer for shift type and pitch,
     * or the cast throws.
     */
    public void onEventMainThread(EventData event) {
        switch(event.type) {
            case 2011: {
                this.voiceVolume = ((Float)(event.data));
                break;
            }
            case 2012: {
                this.accompanimentVolume = ((Float)(event.data));
                break;
            }
            case 2014: {
                this.shiftType = ((Integer)event.data);
                break;
            }
            case 2015: {
                this.pitchSemitones = ((Integer)event.data);
                break;
            }
        }
    }

    public void onEventMainThread(ESoundSettingsInfo settings) {
        LogUtils.logDebug("PCMPlayer", "ESoundSettingsInfo CHANGED");
        this.effectSettingsChanged = true;
        this.soundSettings = settings;
    }

    public void onEventMainThread(ReverberSettingInfo settings) {
        LogUtils.logDebug("PCMPlayer", "ReverberSettingInfo CHANGED");
        this.reverbChanged = true;
        this.reverbSettings = settings;
    }

    /**
     * Producer side: builds one mixed block per pass and hands it to audioTaskPool, keeping at
     * most two blocks queued ahead of OutputThread.
     */
    public final class MixThread extends BaseThread {
        @Override
        public final void doWork() {
            // Values from Configure and the reverb and Aquarius defaults overwrite whatever events
            // set before the thread started.
            Configure configure = Configure.getInstance();
            int recordMusicToneType = configure.getRecordMusicToneType();
            int recordMusicTone = configure.getRecordMusicTone();
            ReverberSettingInfo recordMusicReverberSettingInfo = Reverber.getCurrentSettingInfo();
            reverbSettings = recordMusicReverberSettingInfo;
            shiftType = recordMusicToneType;
            pitchSemitones = recordMusicTone;
            accompanimentVolume = configure.getRecordMusicVolume();
            voiceVolume = configure.getRecordVoiceVolume();
            if (Aquarius.settings == null) {
                Aquarius.initDefaultSoundSettings();
            }
            soundSettings = Aquarius.settings;

            ESoundSettingsInfo currentSettingsInfo = soundSettings;
            final Aquarius aquarius = new Aquarius();
            aquarius.updateSampleRate(sampleRate);
            final Reverber reverber = new Reverber(sampleRate, 1);
            if(recordMusicReverberSettingInfo.isAboveMinimum()) {
                reverber.setOptions(recordMusicReverberSettingInfo.options);
            }
            final int channelCount = channels;
            final PitchShifter pitchShifter = new PitchShifter(sampleRate, channelCount, recordMusicTone, recordMusicToneType);
            final Limiter limiter = new Limiter(sampleRate, channelCount);
            int av = 0;
            try {
                // The voice file's available byte count at start serves as the total length
                // reported with progress.
                av = voiceStream.available();
            } catch (IOException e1) {
                e1.printStackTrace();
            }

            LogUtils.logDebug("PCMPlayer", "fisVoice.available() => " + av);

            byte[] voiceData = ArrayPool.getInstance().obtainBytes(2048);
            // Voice is mono and becomes stereo after processing when channelCount is 2, so 2048
            // voice bytes (1024 samples) pair with 4096 accompaniment bytes (2048 samples, 1024
            // frames).
            byte[] musicData = ArrayPool.getInstance().obtainBytes(channelCount == 2 ? 4096 : 2048);
            int playTime = 0;
            int lastMoveByte = 0;

            while (running) {
                // take a pending move only when the previous one is done
                if (lastMoveByte == 0 && pendingMoveBytes != 0) {
                    lastMoveByte = pendingMoveBytes;
                    pendingMoveBytes = 0;
                }

                // Clearing both buffers means a short read leaves zeros, so an incomplete last
                // block or a positive move plays as silence rather than stale data.
                Arrays.fill(voiceData, (byte) 0);
                Arrays.fill(musicData, (byte) 0);

                // A seek reopens both files from the start and skips to the requested offsets,
                // then drops queued blocks so nothing from the old position is still played.
                if(voiceSeekPos >= 0 && accompanimentSeekPos >= 0) {
                    bytePosition = 0;
                    try {
                        if(voiceStream != null) {
                            voiceStream.close();
                        }
                        voiceStream = null;
                        voiceStream = new FileInputStream(voicePath);
                    }catch (Exception e) {
                        e.printStackTrace();
                    }

                    try {
                        if(accompanimentStream != null) {
                            accompanimentStream.close();
                        }
                        accompanimentStream = null;
                        if(accompanimentPath != null && accompanimentPath.length() > 0) {
                            accompanimentStream = new FileInputStream(accompanimentPath);
                        }
                    }catch (Exception e) {
                        e.printStackTrace();
                    }

                    try {
                        voiceStream.skip(voiceSeekPos);
                        if(accompanimentStream != null) {
                            accompanimentStream.skip(accompanimentSeekPos);
                        }
                        // playTime restarts at the voice offset so progress matches the new
                        // position.
                        playTime = voiceSeekPos;
                        LogUtils.logPrint("PCMPlayer", "SeekTo:" + playTime);
                    }catch (Exception e) {
                        e.printStackTrace();
                    }

                    voiceSeekPos = -1;
                    accompanimentSeekPos = -1;
                    audioTaskPool.clearTasks();
                }

                // Progress is posted before each block with the voice bytes played so far and the
                // starting available count.
                postProgress(playTime, av);

                int voiceSize;

                if(lastMoveByte != 0) {
                    // Negative move: whole voice blocks are read until the deficit is passed, then
                    // the tail of the last block is kept and topped up to a full block. With -3000
                    // and 2048-byte blocks, the first read leaves -952 and the second +1096. Bytes
                    // 952 to 2047 of that block start the new buffer and 952 more bytes are read
                    // after them, so the voice resumes 3000 bytes further on.
                    if(lastMoveByte < 0) {
                        LogUtils.logPrint("PCMPlayer", "lastMoveByte => " + lastMoveByte);
                        voiceSize = 0;
                        while(lastMoveByte < 0) {
                            voiceSize = readFully(voiceStream, voiceData, voiceData.length);
                            if(voiceSize <= 0) {
                                break;
                            }
                            lastMoveByte += voiceSize;
                            bytePosition -= voiceSize;

                            if(lastMoveByte > 0) {
                                byte[] newBuffer = ArrayPool.getInstance().obtainBytes(voiceData.length);

                                System.arraycopy(voiceData, voiceSize - lastMoveByte, newBuffer, 0, lastMoveByte);
                                int remaining = voiceData.length - lastMoveByte;
                                bytePosition += remaining;
                                byte[] tempBuffer = ArrayPool.getInstance().obtainBytes(remaining);

                                readFully(voiceStream, tempBuffer, tempBuffer.length);
                                System.arraycopy(tempBuffer, 0, newBuffer, lastMoveByte, tempBuffer.length);
                                ArrayPool.getInstance().recycleBytes(tempBuffer);
                                // The old voice buffer goes back to the pool, and newBuffer, of
                                // the same length, replaces it for the rest of the loop.
                                ArrayPool.getInstance().recycleBytes(voiceData);
                                voiceData = newBuffer;
                                lastMoveByte = 0;
                            }
                        }
                    } else if(lastMoveByte > 0) {
                        LogUtils.logPrint("PCMPlayer", ">lastMoveByte => " + lastMoveByte);
                        lastMoveByte -= (voiceSize = voiceData.length);
                        bytePosition += voiceSize;
                        if(lastMoveByte < 0) {
                            byte[] tempBuffer = ArrayPool.getInstance().obtainBytes(0 - lastMoveByte);
                            bytePosition += 0 - lastMoveByte;
                            readFully(voiceStream, tempBuffer, tempBuffer.length);
                            System.arraycopy(tempBuffer, 0, voiceData, voiceSize - (0 - lastMoveByte), tempBuffer.length);
                            ArrayPool.getInstance().recycleBytes(tempBuffer);
                            lastMoveByte = 0;
                        }
                        LogUtils.logPrint("PCMPlayer", ">lastMoveByte a => " + lastMoveByte);
                    } else {
                        voiceSize = 0;
                    }
                } else {
                    // Normal path; near end of file a short count gives a partial block, and 0
                    // ends playback below.
                    voiceSize = readFully(voiceStream, voiceData, voiceData.length);
                }

                float[] vocalOutFloatdata;
                if(voiceSize > 0) {
                    playTime += voiceSize;
                    float vocolSize = voiceVolume;

                    // Reverb changes apply only when a voice block is processed; if the new
                    // settings are not above minimum, reverb is skipped from then on.
                    if(reverbChanged) {
                        LogUtils.logDebug("PCMPlayer", "ReverberSettingInfo mIsReverChanged=true");
                        recordMusicReverberSettingInfo = reverbSettings;
                        if(recordMusicReverberSettingInfo.isAboveMinimum()) {
                            reverber.setOptions(recordMusicReverberSettingInfo.options);
                        }
                        reverbChanged = false;
                    }

                    // Sample count of 16-bit mono voice, for example 2048 bytes gives 1024
                    // samples.
                    int voicOutSize = voiceSize / 2;

                    vocalOutFloatdata = AudioToolbox.bytesToFloatArray(voiceData);
                    if(vocolSize != 1.0F) {
                        AudioToolbox.adjustVolume(vocolSize, vocalOutFloatdata, vocalOutFloatdata, voicOutSize);
                    }

                    // durationMs of the old and new settings is compared, and Aquarius's buffer is
                    // cleared only when it differs, so updated values of the same settings keep
                    // the buffered state.
                    if(effectSettingsChanged) {
                        long lastSettingsId = currentSettingsInfo.durationMs;
                        currentSettingsInfo = soundSettings;
                        boolean settingsReplaced = lastSettingsId != currentSettingsInfo.durationMs;
                        if (currentSettingsInfo.isAboveMinimum()) {
                            aquarius.updateRetuneSpeed(currentSettingsInfo.speed);
                            aquarius.updateScaleNotes(currentSettingsInfo.filters, currentSettingsInfo.tone, currentSettingsInfo.scale);
                            if (settingsReplaced) {
                                aquarius.clearBuffer();
                            }
                        }
                        effectSettingsChanged = false;
                    }

                    if(currentSettingsInfo.isAboveMinimum()) {
                        aquarius.processAudio(vocalOutFloatdata, vocalOutFloatdata, voicOutSize);
                    }
                    if(recordMusicReverberSettingInfo.isAboveMinimum()) {
                        reverber.process(vocalOutFloatdata, vocalOutFloatdata, voicOutSize);
                    }

                    // In stereo the processed voice is expanded by monoToStereo into a float
                    // buffer of twice its sample count, and the mono buffer goes back to the pool.
                    if(channelCount == 2) {
                        float[] stereoOutput = ArrayPool.getInstance().obtainFloats(voicOutSize * 2);
                        AudioToolbox.monoToStereo(vocalOutFloatdata, stereoOutput, voicOutSize);

                        ArrayPool.getInstance().recycleFloats(vocalOutFloatdata);
                        vocalOutFloatdata = stereoOutput;
                    }
                } else {
                    vocalOutFloatdata = null;
                }

                // With no accompaniment file, readFully returns 0 and the voice is played alone.
                int musicSize = readFully(accompanimentStream, musicData, musicData.length);
                float[] musicFloatData = null;

                int musicDataSizeF;

                if(musicSize > 0) {
                    musicDataSizeF = musicSize / 2;
                    // In stereo the sample count is rounded down to whole frames, for example 4094
                    // bytes gives 2047 samples, trimmed to 2046.
                    if(channelCount == 2 && musicDataSizeF % channelCount != 0) {
                        --musicDataSizeF;
                    }
                    if(musicDataSizeF > 0) {
                        musicFloatData = AudioToolbox.bytesToFloatArray(musicData);
                        float musicVolume = accompanimentVolume;
                        int newToneType = shiftType;
                        // Shift type and pitch changes from events are applied to the shifter
                        // here, at most once per block.
                        if(newToneType != recordMusicToneType) {
                            pitchShifter.setType(newToneType);
                            recordMusicToneType = newToneType;
                        }
                        int newTone = pitchSemitones;
                        if(newTone != recordMusicTone) {
                            pitchShifter.setPitchSemiTones(newTone);
                            recordMusicTone = newTone;
                        }

                        // The shifter may return fewer samples than it was given, so more
                        // accompaniment is read and offered until a full block is available or the
                        // file ends. Then at most musicDataSizeF samples are received into
                        // musicFloatData.
                        if(recordMusicTone != 0) {
                            pitchShifter.offer(musicFloatData, musicDataSizeF);
                            int availableSize = pitchShifter.available();
                            // keep feeding the shifter until it can return a full block
                            while(availableSize < musicDataSizeF) {
                                musicSize = readFully(accompanimentStream, musicData, musicData.length);
                                if(musicSize <= 0) {
                                    availableSize = pitchShifter.available();
                                    break;
                                }

                                musicDataSizeF = musicSize / 2;
                                if(channelCount == 2 && musicDataSizeF % channelCount != 0) {
                                    --musicDataSizeF;
                                }
                                if(musicDataSizeF <= 0) {
                                    break;
                                }

                                musicFloatData = AudioToolbox.bytesToFloatArray(musicData);
                                pitchShifter.offer(musicFloatData, musicDataSizeF);
                                availableSize = pitchShifter.available();
                            }
                            if(availableSize > 0) {
                                int minSize = Math.min(musicDataSizeF, availableSize);
                                pitchShifter.receive(musicFloatData, minSize);
                                if(availableSize < musicDataSizeF) {
                                    LogUtils.logPrint("PCMPlayer", "pitchShifter.receive available != musicDataSizeF");
                                }
                            }
                        }
                        if(musicVolume != 1.0F) {
                            AudioToolbox.adjustVolume(musicVolume, musicFloatData, musicFloatData, musicDataSizeF);
                        }
                    }
                }

                // Playback ends when the voice runs out, even if accompaniment remains.
                if(voiceSize <= 0) {
                    break;
                }

                if(musicSize > 0) {
                    // The mix length follows the voice buffer, which in stereo holds twice the
                    // voice sample count.
                    float[] mixres = ArrayPool.getInstance().obtainFloats(vocalOutFloatdata.length);
                    Arrays.fill(mixres, 0.0F);
                    AudioToolbox.mixAudio(vocalOutFloatdata, musicFloatData, mixres, vocalOutFloatdata.length);
                    byte result[] = AudioToolbox.floatsToLimitedBytes(mixres, limiter);
                    // Waits while more than one block is queued, so at most two blocks wait in the
                    // pool; the wait ends early when running is cleared.
                    while (this.running) {
                        if(audioTaskPool.size() <= 1) {
                            break;
                        }
                        SystemClock.sleep(1L);
                    }

                    // result is handed to the pool and then returned to ArrayPool straight away,
                    // along with the mix and music float buffers.
                    audioTaskPool.obtainTask(result.length, result);
                    ArrayPool.getInstance().recycleBytes(result);
                    ArrayPool.getInstance().recycleFloats(mixres);
                    ArrayPool.getInstance().recycleFloats(musicFloatData);
                } else {
                    byte result[] = AudioToolbox.floatsToLimitedBytes(vocalOutFloatdata, limiter);
                    while (this.running) {
                        if(audioTaskPool.size() <= 1) {
                            break;
                        }
                        SystemClock.sleep(1L);
                    }
                    audioTaskPool.obtainTask(result.length, result);
                    ArrayPool.getInstance().recycleBytes(result);
                }

                ArrayPool.getInstance().recycleFloats(vocalOutFloatdata);
                // The pause wait does not check running; stop clears paused so the loop can end.
                while (paused) {
                    SystemClock.sleep(10L);
                }
            }

            // Teardown closes the streams, releases the processors and pooled buffers, and drops
            // queued blocks that were not played.
            try {
                voiceStream.close();
            }catch (Exception e) {
                e.printStackTrace();
            }

            try {
                accompanimentStream.close();
            }catch (Exception e) {
                e.printStackTrace();
            }
            voiceStream = null;
            accompanimentStream = null;
            pitchShifter.close();
            aquarius.release();
            limiter.close();
            reverber.close();
            ArrayPool.getInstance().recycleBytes(voiceData);
            ArrayPool.getInstance().recycleBytes(musicData);
            audioTaskPool.clearTasks();
        }

        /**
         * Reads until length bytes are in the buffer, the stream ends or an I/O error occurs, and
         * returns how many bytes arrived; a null stream gives 0. For example, asking for 2048 with
         * 1000 left in the file returns 1000.
         */
        public final int readFully(FileInputStream stream, byte[] buffer, int length) {
            if(stream == null) {
                return 0;
            }

            int offset = 0;
            int totalRead = 0;
            int readResult = 0;

            while(readResult >= 0 && length > 0) {
                try {
                    readResult = stream.read(buffer, offset, length);
                    length -= readResult;
                    offset += readResult;
                    if(readResult > 0) {
                        totalRead += readResult;
                        continue;
                    }
                }catch(IOException e) {
                    e.printStackTrace();
                }
                break;
            }

            return totalRead;
        }

        @Override
        public final void handleMessage(Message message) {
            // Messages with what 2 carry two progress values in arg1 and arg2 for
            // progressListener; anything else goes to BaseThread.
            if(message.what == 2 && PCMPlayer.this.progressListener != null) {
                PCMPlayer.this.progressListener.onProgress(message.arg1, message.arg2);
            } else {
                super.handleMessage(message);
            }
        }
    }

    /**
     * Consumer side: starts the track, then writes each queued block in order and returns it to
     * the pool, sleeping 1 ms when the queue is empty.
     */
    public final class OutputThread extends BaseThread {
        @Override
        public final void doWork() {
            AudioTaskPool pool = audioTaskPool;
            // Blocks are only written while not stopped.
            if(audioTrack != null && audioTrack.getState() == AudioTrack.STATE_INITIALIZED) {
                audioTrack.play();
            }

            while (running) {
                // A polled task is recycled even when it is not written, so blocks arriving while
                // the track is stopped or not initialized are dropped.
                if(!pool.tasks.isEmpty()) {
                    AudioTaskPool.AudioTask task = pool.pollTask();
                    if(audioTrack != null
                            && audioTrack.getState() == AudioTrack.STATE_INITIALIZED
                            && audioTrack.getPlayState() != AudioTrack.PLAYSTATE_STOPPED
                            && task != null) {
                        audioTrack.write(task.data, 0, task.length);
                    }
                    pool.recycleTask(task);
                } else {
                    SystemClock.sleep(1L);
                }
            }

            // Leftover blocks are cleared once running is false.
            pool.clearTasks();
        }
    }

}
