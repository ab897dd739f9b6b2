/*
 * Plays a music track's decoded PCM through an AudioTrack, applying pitch shift, volume and a
 * limiter, and can also pass the processed bytes to an output listener. prepare() builds a
 * MusicDecoder that decodes the music, and optionally an original-vocal track, into two cache PCM
 * files. It reuses those files when the same sources were decoded before, then sizes and creates
 * the AudioTrack. startDecodeThreads() launches decoding, and start() runs a PlaybackThread that
 * reads the growing PCM files. seekTo() turns milliseconds into a byte target that the playback
 * thread consumes through skipByteCount, and EventBus events on the main thread update settings
 * that the playback thread reads on each buffer.
 */
package com.obtalin.audio;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Handler;
import android.os.Message;
import android.os.Process;
import android.os.SystemClock;
import android.text.TextUtils;

import callback.ProgressCallback;

import codec.AudioCodec;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.obtalin.AppCacheDir;
import com.obtalin.Configure;
import com.obtalin.event.EventData;
import com.obtalin.manager.ArrayPool;
import com.obtalin.template.OnCompletionListener;
import com.obtalin.util.Util;
import com.utils.BaseThread;
import com.utils.LogUtils;

import de.greenrobot.event.EventBus;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Arrays;

public class MusicPlayer implements IMusicPlayer {
    public boolean playing = false;
    public MusicDecoder decoder = null;
    public AudioInfo audioInfo = null;
    public PlaybackThread playbackThread = null;

    public String musicPath = "";
    public String outputPath = "";
    public int sampleRate;
    public int bufferSize;
    public boolean mono;
    public boolean mixOriginal = false;
    /**
     * Set to the wall-clock time of the first write to the track, and reset to -1 when playback
     * completes.
     */
    public volatile long firstWriteTime = -1;
    public volatile long pausedTime = -1;
    public volatile long seekTime = -1;
    public OnCompletionListener<Integer> finishListener = null;
    public OnProgressListener progressListener = null;
    /**
     * Set by prepare() to the decoded duration divided by 1000. When there is no music, the
     * playback thread replaces a value that is not positive with 300 and uses it as the number of
     * one-second progress ticks.
     */
    public int durationSeconds;

    /**
     * Reset by prepare(); each skip adds AudioHelper.bytesToMillis of the skipped byte count.
     */
    public long totalSamples = 0;
    public int channelCount = 2;
    /**
     * Byte position the playback thread has reached in the music PCM file. Seeks compare against
     * it, and it caps how much the trim step copies.
     */
    public int byteOffset = 0;
    public boolean paused;
    /**
     * Set by seekTo() to !isEnd; while true, a pending skip jumps the readers at once instead of
     * reading through the data.
     */
    public boolean seeking;
    /**
     * Gain applied to each output buffer; a value of exactly 1.0 skips the volume pass.
     */
    public float volume;
    public int pitchSemitones;
    public int pitchType;
    public boolean muted;
    /**
     * The playback thread changes the track volume only when this differs from muted, then copies
     * it into muted, so each request is applied once.
     */
    public boolean muteRequested;
    /**
     * Passed to AudioHelper.millisToBytes after playback ends; when positive, the output file is
     * rewritten without that leading span.
     */
    public int trimByteCount;
    public OnMusicOutputListener outputListener;
    public OnPlaybackPositionUpdateListener positionListener;
    /**
     * Wall-clock milliseconds minus the time already played, so now minus this value gives the
     * elapsed playback time.
     */
    public long playStartTime;
    /**
     * Seeks to offsets at or below this value skip the check that the decoded data already reaches
     * the target.
     */
    public int skipThreshold;
    public AudioTrack audioTrack;
    public AudioRecorder4 recorder;
    /**
     * Frames skipped by seeks. It is added to the track's head position in getPlayState(), so the
     * reported count stays relative to the start of the music.
     */
    public long sampleOffset;
    public long writtenBytes;
    public int retryCount;

    /**
     * Registers with EventBus so onEventMainThread receives setting changes; release()
     * unregisters, so each instance must be released to stop receiving events.
     */
    public MusicPlayer() {
        EventBus.getDefault().register(this);
    }

    /**
     * A null argument is ignored, and an IOException from close() is printed, not thrown.
     */
    public static void closeQuietly(Closeable closeable) {
        if (null != closeable) {
            try {
               closeable.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns the frame count played: the track's head position plus sampleOffset. It does so only
     * when the track is initialized and playing or paused; in every other case it returns 0.
     */
    @Override
    public final int getPlayState() {
        AudioTrack track = audioTrack;
        if(null != track) {
            if (AudioTrack.STATE_INITIALIZED == track.getState()) {
                int state = track.getPlayState();
                if (AudioTrack.PLAYSTATE_PLAYING == state || AudioTrack.PLAYSTATE_PAUSED == state) {
                    return (int) (track.getPlaybackHeadPosition() + sampleOffset);
                }
            }
        }
        return 0;
    }

    /**
     * Returns playStartTime, the wall-clock time adjusted by what has already played, not a frame
     * count.
     */
    @Override
    public final long getPosition() {
        return playStartTime;
    }

    /**
     * Drops the finish listener, releases the decoder and unregisters from EventBus. The decoder
     * field itself keeps its reference.
     */
    public final void release() {
        LogUtils.logDebug("MusicPlayer", "onStop   gc");
        finishListener = null;
        MusicDecoder decoder = this.decoder;
        if (decoder != null) {
            decoder.release();
        }
        EventBus.getDefault().unregister(this);
    }

    /**
     * With a decoder present, its info is returned directly and the duration override below is
     * never reached. Without one, a default of 44100 Hz is built once, with the channel layout
     * taken from the mono flag.
     */
    public final AudioInfo getAudioInfo() {
        MusicDecoder d = decoder;
        if (d != null) {
            return d.audioInfo;
        } else if (audioInfo == null) {
            audioInfo = new AudioInfo();
            audioInfo.sampleRate = 44100;
            audioInfo.duration = 0;
            audioInfo.channels = (mono ? 1 : 2);
            audioInfo.channelConfig = (mono ? AudioFormat.CHANNEL_OUT_MONO : AudioFormat.CHANNEL_OUT_STEREO);
        }
        if(Util.isEmptyString(musicPath)) {
            // Without a music file the duration comes from the configured length in seconds
            audioInfo.duration = durationSeconds * 1000 * 1000;
        }
        return audioInfo;
    }

    /**
     * Sets up decoding and the output track for musicPath. It posts the success flag as an event
     * and, on failure, records a non-fatal report. An empty musicPath counts as success so the
     * player can run in progress-only mode.
     */
    public final void prepare(String musicPath, String originPath, String outPath, boolean mono, boolean saveOriginFile) {
        boolean ret = false;
        this.musicPath = musicPath;
        this.outputPath = outPath;
        this.mono = mono;

        sampleOffset = 0;
        totalSamples = 0;

        // No new decoder is built for an empty path or when a decoder already exists. If the
        // existing decoder had started, its read position and both PCM readers are rewound to byte
        // 0, so the next playback starts from the beginning of the cached data.
        if (musicPath == null || musicPath.length() <= 0 || decoder != null) {
            LogUtils.logPrint("MusicPlayer", "init error 1 music_path:" + musicPath);
            MusicDecoder current = decoder;
            if(current != null && current.decodeStarted) {
                current.position = 0;
                RandomAccessFile musicReader = current.writeFile;
                if(musicReader != null) {
                    try {
                        musicReader.seek(0);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                RandomAccessFile voiceReader = current.readFile;
                if(voiceReader != null) {
                    try {
                        voiceReader.seek(0);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        } else {
            boolean monoDecode = this.mono;
            MusicDecoder newDecoder = new MusicDecoder();
            newDecoder.primaryCodec = null;
            newDecoder.secondaryCodec = null;
            newDecoder.writeFile = null;
            newDecoder.readFile = null;
            newDecoder.primaryThread = null;
            newDecoder.secondaryThread = null;
            newDecoder.bytesWritten = 0;
            newDecoder.decodeStarted = false;
            newDecoder.sourceReady = false;
            newDecoder.audioInfo = null;
            newDecoder.completionCallback = null;
            newDecoder.firstDone = false;
            newDecoder.secondDone = false;
            // The decoder is stored in the field before decoding begins, so code that reads
            // this.decoder sees the new instance even if a later step fails.
            newDecoder.completionListener = new DecodeCompletionListener(newDecoder);
            newDecoder.position = 0;
            newDecoder.isStereo = monoDecode;
            // new Handler() binds to the calling thread's Looper, so prepare() must run on a
            // thread that has one; StartDecoderRunnable is posted to it later.
            newDecoder.handler = new Handler();
            decoder = newDecoder;
            // The completion callback is installed only if a finish listener already exists;
            // setFinishListener() installs it later otherwise.
            if(finishListener != null) {
                newDecoder.completionCallback = new ProgressCallback(this);
            }

            boolean decodeRet;
            if(!Util.isEmptyString(musicPath)) {
                newDecoder.outputPath = musicPath;
                newDecoder.secondaryOutputPath = originPath;
                newDecoder.pcmPath = AppCacheDir.getMediaDir("music.pcm");
                newDecoder.dataPath = AppCacheDir.getMediaDir("music2.pcm");
                File musicFile = new File(newDecoder.pcmPath);
                File voiceFile = new File(newDecoder.dataPath);
                // Reuse the PCM files of the previous decode when the sources did not change
                boolean bUseLastMusicPCM = !TextUtils.isEmpty(MusicDecoder.decodedMusicPath) && TextUtils.equals(MusicDecoder.decodedMusicPath, newDecoder.outputPath) && musicFile.exists();
                LogUtils.logPrint("MusicDecoder", "decode bUseLastMusicPCM 0:" + bUseLastMusicPCM);
                // When an original file exists, reuse also requires that the same original path
                // was decoded last time and that its PCM file is still there. For example, if the
                // music matches but the original path changed, both files are deleted and decoded
                // again.
                if(bUseLastMusicPCM && !TextUtils.isEmpty(newDecoder.secondaryOutputPath) && new File(newDecoder.secondaryOutputPath).exists()) {
                    if(!TextUtils.isEmpty(MusicDecoder.decodedVoicePath) && TextUtils.equals(MusicDecoder.decodedVoicePath, newDecoder.secondaryOutputPath)) {
                        bUseLastMusicPCM = voiceFile.exists();
                        LogUtils.logPrint("MusicDecoder", "decode bUseLastMusicPCM 1:" + bUseLastMusicPCM);
                    } else {
                        LogUtils.logPrint("MusicDecoder", "decode bUseLastMusicPCM 2:false");
                        bUseLastMusicPCM = false;
                    }
                }

                // The ready flag tells startDecodeThreads() to start no decode threads because the
                // cached PCM is complete.
                newDecoder.ready = bUseLastMusicPCM;
                // Stale files are deleted and recreated empty, so the playback thread reads fresh
                // files from byte 0 while the decoders append to them.
                if(!bUseLastMusicPCM) {
                    musicFile.delete();
                    voiceFile.delete();

                    try {
                        musicFile.createNewFile();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    try {
                        voiceFile.createNewFile();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                // A codec is opened even when the cached PCM is reused, because the audio info
                // comes from it.
                AudioCodec codec = MusicDecoder.newDecoder(newDecoder.outputPath, saveOriginFile, true);
                newDecoder.primaryCodec = codec;
                if(codec != null) {
                    codec.configureOutput();
                    // If the codec cannot open the source, the callback receives 0 and prepare()
                    // fails.
                    if(!(newDecoder.decodeStarted = newDecoder.primaryCodec.decode(newDecoder.outputPath))) {
                        LogUtils.logPrint("MusicDecoder", "codec.decode error, decoder:%s,uri:%s", newDecoder.primaryCodec.getName(), newDecoder.outputPath);
                        ProgressCallback callback = newDecoder.completionCallback;
                        if(callback != null) {
                            callback.onCompletion(0L);
                        }
                        decodeRet = newDecoder.decodeStarted;
                    } else {
                        AudioInfo info = newDecoder.primaryCodec.getAudioInfo();
                        newDecoder.audioInfo = info;
                        if(monoDecode) {
                            info.channels = 1;
                        } else {
                            info.channels = 2;
                        }

                        // The original track is decoded unless the DISABLED_MUSIC_ORIGINAL
                        // preference is set.
                        if(!Configure.getInstance().prefs.getBoolean("DISABLED_MUSIC_ORIGINAL", false)) {
                            AudioCodec secondaryCodec = MusicDecoder.newDecoder(newDecoder.secondaryOutputPath, saveOriginFile, false);
                            newDecoder.secondaryCodec = secondaryCodec;
                            if(secondaryCodec == null) {
                                newDecoder.sourceReady = false;
                            } else {
                                secondaryCodec.configureOutput();
                                newDecoder.sourceReady = newDecoder.secondaryCodec.decode(newDecoder.secondaryOutputPath);
                            }

                            // In mono mode, sourceReady follows the primary decode result,
                            // whatever the secondary codec returned.
                            if(monoDecode) {
                                newDecoder.sourceReady = newDecoder.decodeStarted;
                            }

                            // A secondary codec that did not become ready is released and cleared,
                            // so later code only checks for null.
                            if(!newDecoder.sourceReady) {
                                AudioCodec unused = newDecoder.secondaryCodec;
                                if(unused != null) {
                                    unused.release();
                                    newDecoder.secondaryCodec = null;
                                }
                            }
                        }

                        // With reused PCM, completion (1) is reported at once, and bytesWritten
                        // takes the existing file length so reads and seeks treat the whole file
                        // as decoded.
                        if(bUseLastMusicPCM) {
                            LogUtils.logDebug("MusicDecoder", "bNeedDecode => false");
                            ProgressCallback callback = newDecoder.completionCallback;
                            if(callback != null) {
                                callback.onCompletion(1L);
                            }

                            newDecoder.bytesWritten = musicFile.length();
                        }

                        decodeRet = newDecoder.decodeStarted;
                    }
                } else {
                    LogUtils.logPrint("MusicDecoder", "newDecoder return null,uri:%s", newDecoder.outputPath);
                    decodeRet = false;
                }
            } else {
                decodeRet = false;
            }

            LogUtils.logPrint("MusicPlayer", "codec.decode music_path:" + musicPath + ",origina_path:" + originPath + ",ret:" + decodeRet);
            AudioInfo audioInfo1;
            // Setup continues only when decoding started and audio info is present; otherwise the
            // decoder is discarded.
            if(decodeRet && (audioInfo1 = decoder.audioInfo) != null) {
                LogUtils.logPrint("MusicPlayer", "extract audioInfo:" + audioInfo1.toString());
                sampleRate = audioInfo1.sampleRate;
                int channelConfig = this.mono?AudioFormat.CHANNEL_OUT_MONO:AudioFormat.CHANNEL_OUT_STEREO;
                channelCount = this.mono?1:2;
                int min_buffer_size = AudioTrack.getMinBufferSize(sampleRate, channelConfig, AudioFormat.ENCODING_PCM_16BIT);
                // A negative result from getMinBufferSize is an error code, so 10240 bytes is used
                // in its place.
                if(min_buffer_size < 0) {
                    LogUtils.logPrint("MusicPlayer", "getMinBufferSize error -1, set to 10240");
                    min_buffer_size = 10240;
                }
                int swBufSize = 3;
                int bufferSize = 0;
                // Smallest multiple of 3528 bytes per channel that covers the minimum buffer size
                while(bufferSize < min_buffer_size) {
                    bufferSize = channelCount * 3528 * swBufSize;
                    swBufSize++;
                }

                LogUtils.logPrint("MusicPlayer", "getMinBufferSize::min_buffer_size:" + min_buffer_size + ";bufferSize:" + bufferSize);
                this.bufferSize = bufferSize;
                LogUtils.logPrint("MusicPlayer", "mAudioMinBufSize:" + this.bufferSize + "::" + AudioHelper.bytesToMillis(sampleRate, 2, this.bufferSize));
                if (this.bufferSize < 0) {
                    this.bufferSize = 10240;
                }
                // The track streams 16-bit PCM and is sized to bufferSize, the same chunk size the
                // playback thread reads per pass.
                audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, sampleRate, channelConfig, AudioFormat.ENCODING_PCM_16BIT, this.bufferSize, AudioTrack.MODE_STREAM);
                audioTrack.setPositionNotificationPeriod(1764);
                audioTrack.setNotificationMarkerPosition(1);
                // PlaybackPositionListener gets the track's periodic and marker callbacks.
                audioTrack.setPlaybackPositionUpdateListener(new PlaybackPositionListener(this));
                durationSeconds = (int) (audioInfo1.duration / 1000L);
                ret = decodeRet;
            } else {
                LogUtils.logPrint("MusicPlayer", "init error 0 music_path:" + musicPath);
                if(decodeRet) {
                    decoder.release();
                }
                decoder = null;
            }
        }

        if(TextUtils.isEmpty(musicPath)) {
            ret = true;
        }
        // The exception is thrown and caught only so Crashlytics records a stack trace, then sends
        // unsent reports at once; the caller sees no exception.
        if(!ret) {
            try {
                throw new IllegalStateException("error collection!");
            } catch (Exception ex) {
                FirebaseCrashlytics.getInstance().recordException(ex);
                FirebaseCrashlytics.getInstance().sendUnsentReports();
            }
        }

        // Posts the result with type 2003, so subscribers learn whether preparation succeeded.
        EventBus.getDefault().post(new EventData(2003, ret));
    }

    /**
     * Converts offset (in milliseconds) into a byte target for the playback thread. It returns 0
     * when the seek is accepted. It returns -1 when there is no decoder or info, or when the
     * decoded data does not reach the target yet. It returns -2 when decoding has stopped before
     * the target.
     */
    public final int seekTo(int offset, boolean isEnd) {
        MusicDecoder decoder = this.decoder;
        if (decoder != null && decoder.audioInfo != null) {
            long offsetLong = offset;
            // Bytes = sampleRate * ms * 2 bytes per sample * channels / 1000. For example, 44100
            // Hz stereo at 1500 ms gives 264600 bytes.
            long position = sampleRate * offsetLong * 2L * decoder.audioInfo.channels / 1000L;
            // Seeking forward past the decoded data is only allowed once decoding has caught up
            if (offset > skipThreshold && !isEnd) {
                File file;
                long fileSize;
                if (decoder.decodeStarted && decoder.pcmPath != null && (file = new File(decoder.pcmPath)).exists()) {
                    fileSize = file.length();
                } else {
                    fileSize = -1;
                }
                // The target lies beyond the decoded music. If reading has reached bytesWritten
                // and no primary thread is still running, more data will never come, so -2 is
                // returned; otherwise -1 asks the caller to retry.
                if (fileSize < position) {
                    MusicDecoder current = this.decoder;
                    boolean isFinished = false;
                    BaseThread primary = current.primaryThread;
                    if (primary != null) {
                        if (current.position > 0 && current.position >= current.bytesWritten && !primary.running) {
                            isFinished = true;
                        }
                    } else {
                        if (current.position > 0 && current.position >= current.bytesWritten) {
                            isFinished = true;
                        }
                    }
                    if (isFinished) {
                        return -2;
                    }
                    return -1;
                }
                long voiceSize = -1;
                MusicDecoder current = this.decoder;
                if (current.sourceReady && current.dataPath != null) {
                    File voiceFile = new File(current.dataPath);
                    if (voiceFile.exists()) {
                        voiceSize = voiceFile.length();
                    }
                }
                // A short original file blocks the seek only while its codec can still produce
                // data; once it reaches end of stream, the seek proceeds.
                if (voiceSize > 0 && voiceSize < position) {
                    AudioCodec secondaryCodec = this.decoder.secondaryCodec;
                    if (secondaryCodec != null && !secondaryCodec.isEndOfStream()) {
                        return -1;
                    }
                }
            }
            seeking = !isEnd;
            LogUtils.logPrint("MusicPlayer", "seekTo ::" + offset);
            PlaybackThread pt = this.playbackThread;
            if (null != pt) {
                MusicDecoder d = this.decoder;
                if (d != null) {
                    // Odd targets are rounded up to whole 16-bit samples. For example, 5 ms at
                    // 44100 Hz mono gives 441, which becomes 442. A target of 0 becomes 2 because
                    // runLoop treats skipByteCount 0 as no pending seek.
                    long skip = offsetLong * sampleRate * 2L * d.audioInfo.channels / 1000L;
                    pt.skipByteCount = skip;
                    if (skip % 2L != 0L) {
                        pt.skipByteCount = skip + 1L;
                    }
                    if (pt.skipByteCount == 0L) {
                        pt.skipByteCount = 2L;
                    }
                    LogUtils.logPrint("MusicPlayer", "mSkipByteCount: %d", pt.skipByteCount);
                }
            }
            return 0;
        }
        return -1;
    }

    /**
     * Also installs a ProgressCallback on an existing decoder, because prepare() only does so when
     * a listener was already set.
     */
    public final void setFinishListener(OnCompletionListener<Integer> listener) {
        finishListener = listener;
        MusicDecoder decoder = this.decoder;
        if(null != decoder) {
            decoder.completionCallback = new ProgressCallback(this);
        }
    }

    /**
     * Only logs the current sampleOffset and the given sample; it changes no state.
     */
    public final void setStartSample(int sample) {
        LogUtils.logPrint("MusicPlayer", "setStartSample:" + sampleOffset + ";;" + sample);
    }

    /**
     * Runs only when a decoder exists, its decode opened and the cached PCM is not being reused.
     * The primary thread starts at once; StartDecoderRunnable, posted on the decoder's handler,
     * runs 500 ms later. Both threads share the decoder's completion listener, and the done flags
     * are reset first.
     */
    public final void startDecodeThreads() {
        MusicDecoder decoder = this.decoder;
        if (decoder != null && !decoder.ready && decoder.decodeStarted) {
            decoder.firstDone = false;
            decoder.secondDone = false;
            decoder.primaryThread = decoder.new PrimaryDecodeThread();
            decoder.secondaryThread = decoder.new SecondaryDecodeThread();
            decoder.secondaryThread.completionListener = decoder.primaryThread.completionListener = decoder.completionListener;
            decoder.primaryThread.start();
            decoder.handler.postDelayed(new StartDecoderRunnable(decoder), 500L);
        }
    }

    /**
     * Stops the threads by clearing their running flags; it does not wait for them. The decoder's
     * thread references are cleared, the playback thread reference is kept, and the AudioTrack is
     * left as it is. Nothing happens unless playing is true.
     */
    public final void stopThreads() {
        if(playing) {
            playing = false;
            MusicDecoder decoder = this.decoder;
            if(decoder != null) {
                BaseThread primary = decoder.primaryThread;
                if (primary != null) {
                    primary.running = false;
                    decoder.primaryThread = null;
                }
                BaseThread secondary = decoder.secondaryThread;
                if (secondary != null) {
                    secondary.running = false;
                    decoder.secondaryThread = null;
                }
            }
            BaseThread pt = playbackThread;
            if(null != pt) {
                pt.running = false;
            }
        }
    }

    /**
     * Called by EventBus on the main thread. The payload is cast by type, so a mismatched payload
     * throws ClassCastException. The playback thread reads these fields on its next buffer.
     */
    public void onEventMainThread(EventData data) {
        int type = data.type;
        Object tmp = data.data;
        switch (type) {
            case 2012:
                volume = (Float) tmp;
                break;
            case 2014:
                pitchType = (Integer) tmp;
                break;
            case 2015:
                pitchSemitones = (Integer) tmp;
                break;
            default:
                break;
        }
    }

    /**
     * Ignored while playing. A new PlaybackThread is created on each start.
     */
    @Override
    public final void start() {
        if(playing)
            return;
        PlaybackThread thread = new PlaybackThread();
        playbackThread = thread;
        // Runs when the playback thread reports completion. It clears the playing state, releases
        // the decoder, stops and releases an initialized track, then tells the finish listener
        // with 1.
        thread.completionListener = new OnCompletionListener<Long>() {
            @Override
            public final void onCompletion(Number number) {
                Long value = (Long) number;
                LogUtils.logDebug("MusicPlayer", "onCompletion");
                playing = false;
                firstWriteTime = -1;
                pausedTime = -1;
                MusicDecoder decoder = MusicPlayer.this.decoder;
                if(decoder != null) {
                    decoder.release();
                }
                BaseThread pt = playbackThread;
                if (pt != null) {
                    pt.running = false;
                    playbackThread = null;
                }
                AudioTrack track = audioTrack;
                if (null != track && track.getState() == AudioTrack.STATE_INITIALIZED) {
                    if (audioTrack.getPlayState() != AudioTrack.PLAYSTATE_STOPPED) {
                        try {
                            audioTrack.stop();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    audioTrack.release();
                    audioTrack = null;
                }
                OnCompletionListener<Integer> listener = finishListener;
                if (null != listener) {
                    listener.onCompletion(1);
                }
                LogUtils.logDebug("MusicPlayer", "onStop   onStop");
            }
        };
        // playing is set only after the thread starts, so a second start() during this window
        // would create another thread.
        thread.start();
        playing = true;
    }

    /**
     * Reads the PCM files and drives the AudioTrack. skipByteCount is written by seekTo() on
     * another thread and consumed here.
     */
    public final class PlaybackThread extends BaseThread {
        public long skipByteCount;

        /**
         * Message 1000 carries elapsed milliseconds in arg1 and the total in arg2 for
         * progressListener; the sender checks for a listener before sending.
         */
        @Override
        public final void handleMessage(Message msg) {
            if (msg.what == 1000) {
                MusicPlayer.this.progressListener.onProgress(msg.arg1, msg.arg2);
                return;
            }
            super.handleMessage(msg);
        }

        /**
         * Runs at urgent-audio priority. Each pass either applies a pending skip, waits out the
         * settle time after a jump, or reads one buffer, processes it and writes it to the track
         * and output listener. It ends when running clears, the decoder disappears, or no data is
         * left and the primary decoder has stopped.
         */
        @Override
        public final void runLoop() {
            Process.setThreadPriority(Process.THREAD_PRIORITY_URGENT_AUDIO);
            if(null == decoder) {
                // No music: only report progress once a second for the configured duration
                LogUtils.logPrint("MusicPlayer", "runCantataMode before:" + durationSeconds);
                int duration = durationSeconds;
                durationSeconds = duration <= 0 ? 300 : duration;
                LogUtils.logPrint("MusicPlayer", "runCantataMode:" + durationSeconds);
                int ms = 1000;
                // With durationSeconds 3, ticks are sent at 1000, 2000 and 3000 ms; then ms
                // becomes 4000, which exceeds 3000 and ends the loop. Pausing stops the count.
                while (running) {
                    if (paused) {
                        SystemClock.sleep(20);
                        continue;
                    }
                    SystemClock.sleep(1000);
                    if (null != MusicPlayer.this.progressListener) {
                        AudioInfo audioInfo = getAudioInfo();
                        int max = (int) (audioInfo != null?audioInfo.duration / 1000L:durationSeconds * 1000);
                        BaseThread.MessageHandler mh = handler;
                        if (null != mh) {
                            Message message = Message.obtain(mh, 1000);
                            message.arg1 = ms;
                            message.arg2 = max;
                            message.sendToTarget();
                        }
                    }
                    ms += 1000;
                    if (ms > durationSeconds * 1000) {
                        break;
                    }
                }
                return;
            }

            // Starting settings come from Configure. Later EventBus changes reach the loop through
            // the shared fields and are compared against these local copies.
            int toneType = Configure.getInstance().getRecordMusicToneType();
            pitchType = toneType;
            int pitchSt = Configure.getInstance().getRecordMusicTone();
            pitchSemitones = pitchSt;
            volume = Configure.getInstance().getRecordMusicVolume();
            int channels = mono ? 1 : 2;
            PitchShifter pitchShiftFrequency = new PitchShifter(sampleRate, channels, pitchSt, toneType);
            Limiter limiter = new Limiter(sampleRate, channels);
            ArrayPool pool = ArrayPool.getInstance();
            int bufSize = bufferSize;
            // Working buffers come from ArrayPool and are returned after the loop; only originBuf
            // falls back to a new array when the pool returns null.
            byte[] mAudioByteBuf = pool.obtainBytes(bufSize);
            byte[] tmpStereoBuf = pool.obtainBytes(bufSize * 2);
            float[] tmpStereoFloats = pool.obtainFloats(bufSize);
            byte[] originBuf = pool.obtainBytes(bufSize);
            if(null == originBuf) {
                originBuf = new byte[bufSize];
            }
            // Holds one float per 16-bit sample, hence half the byte size.
            float[] mAudioFloatBuf = pool.obtainFloats(bufSize / 2);
            writtenBytes = 0;
            byteOffset = 0;
            AudioTrack track = audioTrack;
            if(track != null && track.getState() == AudioTrack.STATE_INITIALIZED && audioTrack.getPlayState() != AudioTrack.PLAYSTATE_PLAYING) {
                audioTrack.play();
            }

            // startTimeMs and remain time the 200 ms settle period after a jump. dropping marks
            // that a forward skip's accounting is done. first makes the 2085 event fire only once.
            long startTimeMs = System.currentTimeMillis();
            int dropping = 0;
            boolean first = true;
            int remain = 0;

            while (running) {
                if (paused) {
                    SystemClock.sleep(20);
                    continue;
                }
                // Clearing first means a short read leaves silence in the rest of the buffer.
                Arrays.fill(mAudioByteBuf, (byte)0);
                long skip = skipByteCount;
                long sleepTime = 10;
                boolean skipped;
                int readSize;
                if (skip > 0) {
                    // left is the distance from the current byte position to the target: negative
                    // for a backward seek, positive for a forward one.
                    long left = skip - byteOffset;
                    // A backward target, or any target while seeking is set, repositions the
                    // readers directly. A target equal to the current position just clears the
                    // request.
                    if (left <= 0 || seeking) {
                        if (left == 0) {
                            skipByteCount = 0;
                            SystemClock.sleep(20);
                            continue;
                        }
                        // Accounting moves by left, which may be negative. For example, going from
                        // byte 100000 back to 50000 in stereo subtracts 12500 frames from
                        // sampleOffset.
                        if (dropping == 0) {
                            writtenBytes += left;
                            int decodedChannels = decoder.audioInfo.channels;
                            sampleOffset += left / 2L / decodedChannels;
                            totalSamples += AudioHelper.bytesToMillis(sampleRate, decodedChannels, left);
                            // Move both PCM readers to the requested byte position
                            MusicDecoder musicDecoder = decoder;
                            RandomAccessFile musicReader = musicDecoder.writeFile;
                            if (musicReader == null) {
                                try {
                                    musicReader = new RandomAccessFile(musicDecoder.pcmPath, "r");
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    musicReader = null;
                                }
                                if (musicReader != null) {
                                    try {
                                        musicDecoder.bytesWritten = musicReader.length();
                                    } catch (IOException e) {
                                    }
                                    musicDecoder.writeFile = musicReader;
                                }
                            }
                            if (musicReader != null) {
                                try {
                                    // The music reader only seeks to a target inside the file, so
                                    // a target past its current length leaves the reader where it
                                    // was.
                                    if (skip <= musicReader.length()) {
                                        musicReader.seek(skip);
                                    }
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                            MusicDecoder voiceDecoder = decoder;
                            if (voiceDecoder.readFile == null && voiceDecoder.sourceReady) {
                                try {
                                    voiceDecoder.readFile = new RandomAccessFile(voiceDecoder.dataPath, "r");
                                } catch (FileNotFoundException e) {
                                    voiceDecoder.sourceReady = false;
                                }
                            }
                            if (voiceDecoder.readFile != null) {
                                try {
                                    voiceDecoder.readFile.seek(skip);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            LogUtils.logPrint("MusicPlayer", "mSkipSample:" + sampleOffset, new Object[0]);
                            SystemClock.sleep(50);
                            startTimeMs = System.currentTimeMillis();
                            // Holds output for about 200 ms from startTimeMs before posting 2039.
                            remain = 200;
                        }
                        byteOffset = (int) skip;
                        // The request is cleared only if seekTo() has not stored a new target
                        // since it was read, so a newer seek is not lost.
                        if (skip == skipByteCount) {
                            skipByteCount = 0;
                        }
                        LogUtils.logPrint("MusicPlayer", "left mSkipByteCount in:" + skip + ":::" + left + "::" + ",," + byteOffset);
                        continue;
                    }
                    // A forward skip while not seeking reads through the data and discards it. The
                    // skip accounting runs once, and dropping stays 1 until the last chunk.
                    if (dropping == 0) {
                        startTimeMs = System.currentTimeMillis();
                        totalSamples += AudioHelper.bytesToMillis(sampleRate, decoder.audioInfo.channels, left);
                        writtenBytes += left;
                        sampleOffset += left / 2L / decoder.audioInfo.channels;
                        remain = 200;
                        dropping = 1;
                    }
                    // For example, with left 50000 and a buffer of 21168, two full chunks are
                    // discarded, then the last 7664 bytes. The pending skip is cleared then, and
                    // the timing reset and event 2039 follow.
                    if (left <= bufSize) {
                        readSize = (int) left;
                        skipByteCount = 0;
                        long now = System.currentTimeMillis();
                        // getPlayState is a frame count, and * 1000 / sampleRate turns it into
                        // milliseconds. For example, 44100 frames at 44100 Hz gives 1000 ms, so
                        // playStartTime is "now minus what has played".
                        playStartTime = now - getPlayState() * 1000L / sampleRate;
                        SystemClock.sleep(500);
                        EventBus.getDefault().post(new EventData(2039));
                        LogUtils.logPrint("MusicPlayer", "time:" + now + ", playTime: " + (now - playStartTime) + "::;");
                        remain = 0;
                        dropping = 0;
                    } else {
                        readSize = bufSize;
                    }
                    skipped = true;
                } else {
                    // After a jump, the loop sleeps in steps of at most 10 ms until 200 ms have
                    // passed since startTimeMs, then posts 2039. For example, at 150 ms remain is
                    // 50, so it sleeps again.
                    if (remain > 0) {
                        if (remain <= 10) {
                            sleepTime = remain;
                        }
                        SystemClock.sleep(sleepTime);
                        remain = (int) (200L - (System.currentTimeMillis() - startTimeMs));
                        if (remain <= 5) {
                            EventBus.getDefault().post(new EventData(2039));
                            remain = 0;
                            continue;
                        }
                        SystemClock.sleep(20);
                        continue;
                    }
                    readSize = bufSize;
                    skipped = false;
                }

                MusicDecoder current = decoder;
                if (current == null) {
                    break;
                }
                int musicRead = 0;
                // The music reader is opened lazily, and bytesWritten takes the file's current
                // length when it is opened. Each read advances the decoder position used by
                // seekTo().
                if (current.decodeStarted) {
                    RandomAccessFile musicReader = current.writeFile;
                    if (musicReader == null) {
                        try {
                            musicReader = new RandomAccessFile(current.pcmPath, "r");
                        } catch (Exception e) {
                            e.printStackTrace();
                            musicReader = null;
                        }
                        if (musicReader != null) {
                            try {
                                current.bytesWritten = musicReader.length();
                            } catch (IOException e) {
                            }
                            current.writeFile = musicReader;
                        }
                    }
                    if (musicReader != null) {
                        try {
                            musicRead = musicReader.read(mAudioByteBuf, 0, readSize);
                            current.position += (long) musicRead;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                if (musicRead > 0) {
                    MusicDecoder decoderNow = decoder;
                    if (decoderNow == null) {
                        break;
                    }
                    // The original is read with the whole buffer's length. It replaces the music
                    // bytes only when exactly musicRead bytes come back.
                    if (mixOriginal && !skipped) {
                        int length = originBuf.length;
                        int voiceRead = 0;
                        if (decoderNow.readFile == null && decoderNow.sourceReady) {
                            try {
                                decoderNow.readFile = new RandomAccessFile(decoderNow.dataPath, "r");
                            } catch (FileNotFoundException e) {
                                decoderNow.sourceReady = false;
                            }
                        }
                        if (decoderNow.readFile != null) {
                            try {
                                voiceRead = decoderNow.readFile.read(originBuf, 0, length);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        if (voiceRead == musicRead) {
                            System.arraycopy(originBuf, 0, mAudioByteBuf, 0, musicRead);
                        }
                    } else {
                        // skipAvailable is called with the bytes just read. While it returns a
                        // non-negative count smaller than what is left, the thread sleeps 10 ms,
                        // subtracts that count and asks again. For example, 4000 read with 1500
                        // available leaves 2500 to ask for.
                        int available = decoderNow.skipAvailable(musicRead);
                        if (available >= 0) {
                            int tmp = musicRead;
                            while (available >= 0 && available < tmp) {
                                SystemClock.sleep(10);
                                tmp -= available;
                                MusicDecoder waiting = decoder;
                                if (waiting == null) {
                                    break;
                                }
                                available = waiting.skipAvailable(tmp);
                            }
                        }
                    }

                    byteOffset += musicRead;
                    // Skipped chunks only move byteOffset; they are never processed, played or
                    // sent to the listener.
                    if (!skipped) {
                        float newVolume = volume;
                        int newPitchType = pitchType;
                        // The pitch shifter is reconfigured only when the event-driven values
                        // differ from the last ones applied.
                        if (newPitchType != toneType) {
                            pitchShiftFrequency.setType(newPitchType);
                            toneType = newPitchType;
                        }

                        int newPitchValue = pitchSemitones;
                        if (newPitchValue != pitchSt) {
                            pitchShiftFrequency.setPitchSemiTones(newPitchValue);
                            pitchSt = newPitchValue;
                        }

                        // Counts 16-bit samples. For stereo, an odd count drops one sample to keep
                        // whole frames; for example, 10002 bytes gives 5001 samples, then 5000. A
                        // single stereo sample leaves nothing to process.
                        int sampleCount = musicRead / 2;
                        if (channels != 2 || sampleCount % channels == 0 || --sampleCount > 0) {
                            Arrays.fill(mAudioFloatBuf, 0.0F);
                            int nativeFlag = AudioToolbox.NATIVE_FLAG;
                            // The whole buffer is converted, not only sampleCount; its tail is
                            // zero from the earlier clear.
                            AudioToolbox.bytesToFloats(mAudioByteBuf, mAudioFloatBuf, mAudioByteBuf.length / 2);
                            if (pitchSt != 0) {
                                pitchShiftFrequency.offer(mAudioFloatBuf, sampleCount);
                                int available = pitchShiftFrequency.available();
                                // While the shifter has fewer samples ready than were offered,
                                // this buffer produces no output and the loop reads the next one.
                                if (available < sampleCount) {
                                    continue;
                                }

                                int min = Math.min(available, sampleCount);
                                pitchShiftFrequency.receive(mAudioFloatBuf, min);
                                if (sampleCount != min) {
                                    sampleCount = min;
                                }
                            }

                            if (sampleCount > 0 && newVolume != 1.0F) {
                                AudioToolbox.adjustVolume(newVolume, mAudioFloatBuf, mAudioFloatBuf, sampleCount);
                            }

                            Arrays.fill(mAudioByteBuf, (byte) 0);
                            // The limiter and the conversion back to bytes cover the whole buffer,
                            // so the track and listener always receive full buffer lengths.
                            limiter.process(mAudioFloatBuf, mAudioFloatBuf, mAudioFloatBuf.length);
                            AudioToolbox.floatsToBytes(mAudioFloatBuf, mAudioByteBuf, mAudioFloatBuf.length);
                            OnMusicOutputListener listener = outputListener;
                            if (listener != null) {
                                // The listener always gets stereo: mono output is upmixed into the
                                // temporary buffers and limited again before conversion.
                                if (mono) {
                                    AudioToolbox.monoToStereo(mAudioFloatBuf, tmpStereoFloats, sampleCount);
                                    limiter.process(tmpStereoFloats, tmpStereoFloats, tmpStereoFloats.length);
                                    AudioToolbox.floatsToBytes(tmpStereoFloats, tmpStereoBuf, tmpStereoFloats.length);
                                    outputListener.onMusicOutput(tmpStereoBuf.length, tmpStereoBuf);
                                } else {
                                    listener.onMusicOutput(mAudioByteBuf.length, mAudioByteBuf);
                                }

                                if (first) {
                                    EventBus.getDefault().post(new EventData(2085));
                                    first = false;
                                }
                            }

                            AudioTrack outTrack = audioTrack;
                            int audioSize = mAudioByteBuf.length;
                            // Writes only to an initialized track that is not stopped.
                            // playStartTime is refreshed on each write, and firstWriteTime is set
                            // only on the first.
                            if (outTrack != null && audioSize > 0 && outTrack.getState() == AudioTrack.STATE_INITIALIZED && outTrack.getPlayState() != AudioTrack.PLAYSTATE_STOPPED) {
                                playStartTime = System.currentTimeMillis() - getPlayState() * 1000L / sampleRate;
                                if (firstWriteTime == -1L) {
                                    firstWriteTime = System.currentTimeMillis();
                                }

                                boolean isMuted = muted;
                                boolean requested = muteRequested;
                                if (isMuted != requested) {
                                    if (requested) {
                                        outTrack.setStereoVolume(0.0F, 0.0F);
                                    } else {
                                        outTrack.setStereoVolume(1.0F, 1.0F);
                                    }

                                    muted = muteRequested;
                                }
                                // In streaming mode write blocks until the track accepts the data,
                                // which paces the loop; a negative result is an error code and is
                                // only logged.
                                int written = outTrack.write(mAudioByteBuf, 0, audioSize);
                                if (written < 0) {
                                    LogUtils.logPrint("MusicPlayer", "audioTrack.write ret::::" + written);
                                }
                            }
                        }
                    }
                } else {
                    MusicDecoder decoderNow = decoder;
                    if (decoderNow == null) {
                        break;
                    }

                    // No data was read. If the primary decode thread is missing or stopped,
                    // nothing more will arrive and playback ends, as it does with reused PCM at
                    // end of file; otherwise it waits 10 ms for the decoder to append.
                    BaseThread primary = decoderNow.primaryThread;
                    if (primary == null || !primary.running) {
                        break;
                    }

                    SystemClock.sleep(10);
                }
            }
            // Shifter, limiter and pooled buffers are released after the loop. mAudioByteBuf is
            // kept because the trim step uses it as its copy buffer.
            pitchShiftFrequency.close();
            limiter.close();
            pool.recycleBytes(originBuf);
            pool.recycleBytes(tmpStereoBuf);
            pool.recycleFloats(tmpStereoFloats);
            pool.recycleFloats(mAudioFloatBuf);
            if(trimByteCount > 0) {
                // Rewrite the output file without its leading part
                int byteOffset2 = byteOffset;
                FileInputStream fok = null;
                BufferedInputStream buffInput = null;
                FileOutputStream fos = null;
                BufferedOutputStream buffOutput = null;

                try {
                    fok = new FileInputStream(outputPath);
                    buffInput = new BufferedInputStream(fok);
                    String tempPath = outputPath + ".tmp";
                    File tempFile = new File(tempPath);
                    if(tempFile.exists()) {
                        tempFile.delete();
                    }
                    tempFile.createNewFile();
                    fos = new FileOutputStream(tempPath);
                    buffOutput = new BufferedOutputStream(fos);
                    int outChannels = mono ? 1 : 2;
                    // trimByteCount is treated as milliseconds and converted to bytes for the
                    // output layout, then skipped from the start of the output file.
                    long removeSavePath = AudioHelper.millisToBytes(sampleRate, outChannels, trimByteCount);
                    LogUtils.logPrint("MusicPlayer", "removeSavePath:::" + removeSavePath + ";;" + buffInput.skip(removeSavePath));

                    int copied = 0;
                    // Copies whole buffers until at least byteOffset bytes are copied or the input
                    // ends, so the result can exceed byteOffset by up to one buffer.
                    do {
                        int read = buffInput.read(mAudioByteBuf);
                        if(read <= 0) {
                            break;
                        }

                        buffOutput.write(mAudioByteBuf, 0, read);
                        copied += read;
                    } while(copied < byteOffset2);

                    buffOutput.flush();
                    File origFile = new File(outputPath);
                    LogUtils.logPrint("MusicPlayer", "fileL:::" + origFile.length() + ";;" + tempFile.length());
                    // The temp file is renamed over the output path. deleteOnExit only schedules
                    // removal of that path when the JVM exits.
                    origFile.deleteOnExit();
                    tempFile.renameTo(origFile);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    closeQuietly(fok);
                    closeQuietly(buffInput);
                    closeQuietly(fos);
                    closeQuietly(buffOutput);
                }
            }

            // Returned to the pool only now, after the trim step has finished using it.
            pool.recycleBytes(mAudioByteBuf);

            // Waits 500 ms after the loop ends, then logs the final play state and byte counters.
            SystemClock.sleep(500);
            LogUtils.logPrint("MusicPlayer", "ssss after:" + getPlayState() * 4 + "::" + byteOffset + ";;" + writtenBytes);
        }
    }
}
