/*
 * Runs a karaoke audio pipeline on two threads. The run() thread reads mono microphone chunks and
 * can shift them in time by padding with silence or dropping data. It then applies volume, the
 * Aquarius and reverb processors, converts to stereo, mixes in accompaniment chunks, limits the
 * result and queues the PCM. SendThread takes that queue and cuts it into fixed 1024-byte frames.
 * It AAC-encodes each frame, writes it to an m4a file and sends it over IMProto, then files the
 * recording in the local song table and tears down the shared streamers and pools. The two threads
 * stop each other: run() posts a negative-length task that ends SendThread, and SendThread nulls
 * encodeInfo, which makes run() break out of its loop.
 */
package com.obtalin.ktv.sound;

import android.media.AudioFormat;
import android.media.AudioTrack;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.os.SystemClock;

import com.database.DbHelper;
import com.database.model.LocalSongInfo;
import com.database.table.LocalSongTable;
import com.obtalin.AppApplication;
import com.obtalin.AppCacheDir;
import com.obtalin.Configure;
import com.obtalin.R;
import com.obtalin.audio.Aquarius;
import com.obtalin.audio.AudioHelper;
import com.obtalin.audio.AudioRecorder4;
import com.obtalin.audio.AudioTaskPool;
import com.obtalin.audio.AudioToolbox;
import com.obtalin.audio.Limiter;
import com.obtalin.audio.MusicPlayer;
import com.obtalin.audio.Resampler;
import com.obtalin.audio.Reverber;
import com.obtalin.event.EventData;
import com.obtalin.im.IMProto;
import com.obtalin.ktv.KtvDataManager;
import com.obtalin.ktv.KtvProtoController;
import com.obtalin.ktv.beans.EncodeInfo;
import com.obtalin.manager.ArrayPool;
import com.obtalin.manager.UserInfoManager;
import com.obtalin.model.ESoundSettingsInfo;
import com.obtalin.model.ReverberSettingInfo;
import com.obtalin.model.SongInfo;
import com.obtalin.video.AacEncoder;
import com.obtalin.video.Mp4Muxer;
import com.utils.FileUtils;
import com.utils.LogUtils;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Producer side of the pipeline; the inner SendThread is the consumer, and both share outputQueue,
 * encodeInfo and the two streamers.
 */
public class KtvSoundHandler implements Runnable {

    private static final String TAG = "KtvSoundHandler";
	public boolean running;// 是否在运行

    /**
     * Source of mono 16-bit microphone chunks; SendThread disables it and sets it to null during
     * teardown.
     */
    public PipedStreamer micStreamer;
    /**
     * Source of accompaniment chunks mixed into the microphone signal; read in buffers of up to
     * 4096 bytes.
     */
    public PipedStreamer musicStreamer;
    public MusicPlayer musicPlayer;
    public AudioRecorder4 recorder;

    public ESoundSettingsInfo soundSettings;
    public ReverberSettingInfo reverberSettings;
    /**
     * Set by the event handlers and cleared by the audio thread after it picks up soundSettings;
     * volatile so the audio thread sees the change.
     */
    public volatile boolean settingsChanged;
    public volatile boolean reverberChanged;

    public SendThread sendThread;
    /**
     * Unbounded queue from the processing loop to SendThread; a task with length at most 0 marks
     * the end of the stream.
     */
    public LinkedBlockingQueue<AudioTaskPool.AudioTask> outputQueue;
    public long lastPutTime = System.currentTimeMillis();
    public int songId;
    /**
     * Set from event type 2101 and stored as the recording's preludeSecond.
     */
    public int recordDelay;
    /**
     * Gain applied to the microphone samples before any effect; 1.0 skips the adjustment.
     */
    public float playbackVolume = 1.0f;
    /**
     * Time offsets in milliseconds queued by other threads; guarded by its own monitor and summed
     * into one byte offset by the audio loop.
     */
    public final LinkedList<Integer> pendingMoves = new LinkedList<>();
    /**
     * Byte offset left over from the last move, either the final part of a positive shift or the
     * unconsumed part of a negative one; it is added to the next drained offset.
     */
    public int pendingMoveBytes;
    /**
     * Non-null while recording; SendThread nulls it at teardown, and the processing loop breaks as
     * soon as it sees null.
     */
    public EncodeInfo encodeInfo = new EncodeInfo();
    public final KtvProtoController protoController = KtvProtoController.instance;

    /**
     * running starts false, so run() skips its loop unless running is set to true before it
     * starts; it then just releases the processors and posts the end marker.
     */
    public KtvSoundHandler(PipedStreamer mic, PipedStreamer music) {
        micStreamer = mic;
        musicStreamer = music;
        running = false;
        outputQueue = new LinkedBlockingQueue<>();
    }

    /**
     * Runs until running is cleared or encodeInfo becomes null. Each pass yields at most one
     * 2048-byte microphone block, which is 1024 mono samples and becomes 2048 stereo floats. That
     * block is paired with at most one accompaniment read of 4096 bytes, which is 2048 samples, so
     * the two sides match in length.
     */
    @Override
    public final void run() {
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
        playbackVolume = Configure.getInstance().getRecordVoiceVolume();
        LogUtils.logPrint(TAG, this + "::run");

        // The shared settings are created lazily so that sint below is never null.
        if (Aquarius.settings == null) {
            Aquarius.initDefaultSoundSettings();
        }

        ESoundSettingsInfo sint = Aquarius.settings;
        this.soundSettings = sint;

        Aquarius aquarius = new Aquarius();
        aquarius.updateSampleRate(44100.0f);
        if (sint.isAboveMinimum()) {
            aquarius.updateRetuneSpeed(sint.speed);
            aquarius.updateScaleNotes(sint.filters, sint.tone, sint.scale);
            aquarius.clearBuffer();
        }

        ReverberSettingInfo rInfo = Reverber.getCurrentSettingInfo();
        this.reverberSettings = rInfo;
        Reverber reverber = new Reverber(44100, 1);
        if (rInfo.isAboveMinimum()) {
            reverber.setOptions(rInfo.options);
        }

        Limiter limiter = new Limiter(44100, 2);

        Resampler resampler = new Resampler(44100, 44100, 2);

        // pendingMove is the byte shift still to apply in this pass: positive inserts silence,
        // negative discards microphone data.
        int bytesRead, pendingMove = 0;
        byte[] buffer = ArrayPool.getInstance().obtainBytes(2048);
        byte[] dataF = ArrayPool.getInstance().obtainBytes(4096);
        while (running) {
            // New offsets are drained only after the current shift is fully applied, so several
            // requests queued meanwhile collapse into one sum.
            if (pendingMove == 0) {
                synchronized (pendingMoves) {
                    if (pendingMoves.size() == 0) {
                        pendingMove = 0;
                    } else {
                        int moveSize = 0;
                        while (pendingMoves.size() > 0) {
                            moveSize += pendingMoves.poll();
                        }
                        // The sum is in milliseconds and is converted to bytes for 44100 Hz mono,
                        // then the carried-over remainder is added.
                        pendingMove = (int) AudioHelper.millisToBytes(44100, 1, moveSize);
                        pendingMove += pendingMoveBytes;
                        pendingMoveBytes = 0;
                    }
                }
            }
            // A positive shift emits whole 2048-byte blocks of silence in place of microphone
            // data. For example, 5000 gives silence, then 2952 gives silence, then 904 is left;
            // 904 fits in one buffer, so it is kept in pendingMoveBytes and real data is read.
            if (pendingMove > 0) {
                if (pendingMove > 2048) {
                    Arrays.fill(buffer, (byte) 0);
                    pendingMove -= 2048;
                    bytesRead = 2048;
                } else {
                    // The sub-buffer remainder is not inserted now; it is carried into the next
                    // drained offset instead.
                    pendingMoveBytes = pendingMove;
                    pendingMove = 0;
                    bytesRead = readStreamer(micStreamer, buffer, buffer.length);
                }
                LogUtils.logPrint(TAG, "lastMoveByte > 0:" + pendingMove);
            } else if (pendingMove < 0) {
                // 丢弃麦克风数据直到剩余偏移不超过一个缓冲区
                int remaining = -pendingMove;
                // Reads and discards microphone blocks while more than one buffer remains to drop.
                // For example, -5000 becomes -2952 and then -904 with 2048-byte reads; failed
                // reads sleep 10 ms and retry.
                while (remaining > 2048 && running) {
                    bytesRead = readStreamer(micStreamer, buffer, buffer.length);
                    if (bytesRead >= 0) {
                        pendingMove += bytesRead;
                        LogUtils.logPrint(TAG, "111 lastMoveByte < 0:" + pendingMove);
                        remaining = -pendingMove;
                    } else {
                        try {
                            Thread.sleep(10);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    LogUtils.logPrint(TAG, "lastMoveByte < 0:" + pendingMove);
                }
                // The final partial drop of at most 2048 bytes is carried forward as a negative
                // remainder rather than applied, and one fresh block is read for this pass.
                pendingMoveBytes = pendingMove;
                pendingMove = 0;
                bytesRead = readStreamer(micStreamer, buffer, buffer.length);
            } else {
                bytesRead = readStreamer(micStreamer, buffer, buffer.length);
            }

            if (bytesRead > 0) {
                // The samples are 16-bit, so the sample count is half the byte count; only this
                // many samples are processed even though the whole buffer is converted.
                int mDataSize = bytesRead / 2;
                float[] samples = AudioToolbox.bytesToFloatArray(buffer);
                if (playbackVolume != 1.0f) {
                    AudioToolbox.adjustVolume(playbackVolume, samples, samples, mDataSize);
                }
                // Switches to the settings delivered by the event. The Aquarius buffer is cleared
                // only when durationMs differs from the previous settings; speed and scale updates
                // alone keep it.
                if (settingsChanged) {
                    long oldVersion = sint.durationMs;
                    sint = soundSettings;
                    boolean modeChanged = oldVersion != sint.durationMs;
                    if (sint.isAboveMinimum()) {
                        aquarius.updateRetuneSpeed(sint.speed);
                        aquarius.updateScaleNotes(sint.filters, sint.tone, sint.scale);
                        if (modeChanged) {
                            aquarius.clearBuffer();
                        }
                    }
                    settingsChanged = false;
                }
                if (sint.isAboveMinimum()) {
                    aquarius.processAudio(samples, samples, mDataSize);
                }
                if (reverberChanged) {
                    LogUtils.logDebug(TAG, "ReverberSettingInfo mIsReverChanged=true");
                    rInfo = reverberSettings;
                    if (rInfo.isAboveMinimum()) {
                        reverber.setOptions(rInfo.options);
                    }
                    reverberChanged = false;
                }
                if (rInfo.isAboveMinimum()) {
                    reverber.process(samples, samples, mDataSize);
                }

                // A null encodeInfo means SendThread has finished and torn down the queues, so
                // nothing more can be sent.
                if (encodeInfo == null) {
                    break;
                }
                // Stereo output needs two floats per mono sample; the mono array is returned to
                // the pool once duplicated.
                int encodeFloatCount = mDataSize * 2;
                float[] dataFl = ArrayPool.getInstance().obtainFloats(encodeFloatCount);
                AudioToolbox.monoToStereo(samples, dataFl, mDataSize);// 单声道转立体声
                ArrayPool.getInstance().recycleFloats(samples);
                //取出另一个流的音乐数据
                int musicDataSize = readStreamer(musicStreamer, dataF, dataF.length);
                float[] dataMf;
                int musicDataSizeF = 0;
                float[] musicDataF = null;
                // Keeps the accompaniment sample count even so that it covers whole stereo pairs;
                // an odd count is logged and rounded down.
                if (musicDataSize > 0) {
                    musicDataSizeF = musicDataSize / 2;
                    if (musicDataSizeF % 2 != 0) {
                        musicDataSizeF--;
                        LogUtils.logPrint(TAG, "musicDataSizeF A error:" + musicDataSize);
                    }
                    if (musicDataSizeF > 0) {
                        musicDataF = AudioToolbox.bytesToFloatArray(dataF);
                    }
                }
                // Checked again because the accompaniment read can block for up to 50 ms, during
                // which SendThread may finish.
                if (encodeInfo == null) {
                    break;
                }
                if (musicDataSizeF > 0) {
                    dataMf = musicDataF;
                    // The mix runs over the full stereo microphone length. The limited bytes are
                    // copied into a new task, so every temporary array can go back to the pool
                    // right after.
                    float[] mixed = ArrayPool.getInstance().obtainFloats(dataFl.length);
                    AudioToolbox.mixAudio(dataFl, dataMf, mixed, dataFl.length);
                    if (mixed != null) {
                        byte[] dataO = AudioToolbox.floatsToLimitedBytes(mixed, limiter);
                        int writeSize = dataO.length;
                        putToSendQueue(writeSize, dataO);
                        ArrayPool.getInstance().recycleBytes(dataO);
                    }
                    ArrayPool.getInstance().recycleFloats(dataMf);
                    ArrayPool.getInstance().recycleFloats(mixed);
                    ArrayPool.getInstance().recycleFloats(dataFl);
                } else if (encodeFloatCount > 0) { //没取到音乐数据
                    if (dataFl != null) {
                        byte[] dataO = AudioToolbox.floatsToLimitedBytes(dataFl, limiter);
                        int writeSize = dataO.length;
                        putToSendQueue(writeSize, dataO);
                        ArrayPool.getInstance().recycleBytes(dataO);
                        ArrayPool.getInstance().recycleFloats(dataFl);
                    }
                }
            } else {
                SystemClock.sleep(10);
            }
        }

        // After the loop, the processors are released and the end marker is posted so that
        // SendThread leaves its loop.
        LogUtils.logPrint(TAG, "putToSendQueue close");
        resampler.close();
        limiter.close();
        reverber.close();
        aquarius.release();
        putToSendQueue(-1, null);
        running = false;

    }


    //读取需要混合的管道流
    public static int readStreamer(PipedStreamer str, byte[] buffer, int bufSize) {
        // Returns the number of bytes copied, or -1 when the streamer is missing, disabled, empty,
        // or yields nothing within 50 ms. A chunk longer than bufSize is cut to bufSize and the
        // rest is dropped.
        try {
            // An empty queue returns at once instead of waiting, so the caller's loop decides
            // whether to sleep.
            if (str == null || !str.enabled || str.chunkQueue == null || str.chunkQueue.size() == 0) {
                return -1;
            }
            int len = -1;
            try {
                PipedStreamer.Chunk chunk = str.chunkQueue.poll(50, TimeUnit.MILLISECONDS);
                if (chunk == null) {
                    return -1;
                }
                len = Math.min(chunk.length, bufSize);
                if (len > 0) {
                    System.arraycopy(chunk.data, 0, buffer, 0, len);
                }
                // The chunk goes back to the streamer's pool after copying, so its data must not
                // be used past this point.
                str.pool.release(chunk);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return len;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * Copies data into a pooled array of exactly length bytes, so the caller may recycle its own
     * array right away. Any length of 0 or less queues an empty task that SendThread treats as the
     * end of the stream.
     */
    public final void putToSendQueue(int length, byte[] data) {
        long current = System.currentTimeMillis();
        if (current - lastPutTime > 1000) {
            lastPutTime = current;
        }
        AudioTaskPool.AudioTask outTask = new AudioTaskPool.AudioTask();
        if (length > 0) {
            if (data != null && data.length > 0) {
                outTask.data = ArrayPool.getInstance().obtainBytes(length);
                System.arraycopy(data, 0, outTask.data, 0, length);
                outTask.length = length;
            }
        } else {
            outTask.length = length;
        }
        try {
            outputQueue.put(outTask);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes one encoded frame to the muxer, copies it into a pooled payload and sends it
     * asynchronously. The controller's counter is raised on every frame and sent as a small JSON
     * count, for example {"count":42}.
     */
    public static void sendEncodedAudio(KtvSoundHandler handler, byte[] encData, Mp4Muxer mp4Muxer, int dataSize, int mp4MuxerIndex) {
        //写入muxer
        mp4Muxer.writeAudio(mp4MuxerIndex, encData, dataSize, true);
        //生成音频数据
        byte[] payload = KtvDataManager.instance.byteArrayPool.obtain(dataSize);
        System.arraycopy(encData, 0, payload, 0, dataSize);
        //发送语音数据
        KtvProtoController controller = handler.protoController;
        controller.retryCount += 1;
        String target = "{\"count\":" + controller.retryCount + "}";
        IMProto.sendKtvVoiceAsync(1, controller.queueNumber, target, payload, dataSize, controller.dataManager.byteArrayPool);
    }


    /**
     * Consumer thread: encodes queued PCM into AAC for both the m4a file and the network. After
     * the end marker it saves the recording to the database and tears down the shared state.
     */
    public final class SendThread implements Runnable {
        public boolean running = false;

        @Override
        public final void run() {
            this.running = true;
            LogUtils.logPrint(TAG, "EncodeInfo1:" + encodeInfo.toString());
            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
            // 1024 bytes of 16-bit stereo are 256 frames per channel, which is the frame count
            // passed to each encode call.
            byte[] sBufData = new byte[1024];
            byte[] aacBuf = new byte[1024];
            final int channelCount = 2;
            final int sampleRate = 44100;
            LogUtils.logPrint(TAG, "channelConfig:" + channelCount);
            int iPVocieSpeakerMinBuff = AudioTrack.getMinBufferSize(sampleRate, AudioFormat.CHANNEL_OUT_STEREO, AudioFormat.ENCODING_PCM_16BIT);

            int bitrate = 64000;
            long startStamp = System.nanoTime();

            // The bitrate is 64000 by default and rises to 128000 when the DISABLED_HIGH_STEREO
            // preference is true.
            if (Configure.getInstance().prefs.getBoolean("DISABLED_HIGH_STEREO", false)) {
                bitrate = 128000;
            }
            //先录制保存到这个文件
            String path = AppCacheDir.ensureSubDir(AppCacheDir.cacheRootDir, "record");
            String file = path + "ktv_record.m4a";
            // A previous recording at the same fixed path is deleted before the muxer opens it.
            File afile = new File(file);
            if (afile.exists()) {
                afile.delete();
            }
            Mp4Muxer mp4Muxer = new Mp4Muxer(file, true);
            final int channel = channelCount;
            final int mp4MuxerIndex = mp4Muxer.addAudioTrack(sampleRate, channel);
            LogUtils.logPrint(TAG, "muxerIndex::" + mp4MuxerIndex + ":: rate" + sampleRate + ";channel:" + channel);
            final AacEncoder aacEncoder = new AacEncoder(sampleRate, bitrate, channel);
            //生成音频SpecificConfig数据
            byte[] header = ArrayPool.getInstance().obtainBytes(10);
            aacEncoder.getAudioSpecificConfig(header);
            mp4Muxer.addAudioSpecificConfig(mp4MuxerIndex, header);
            ArrayPool.getInstance().recycleBytes(header);

            byte[] buffer = sBufData;
            final int pcmLen = 1024;
            // currentlen counts bytes already staged in buffer; it carries partial frames from one
            // task to the next.
            int currentlen = 0;
            while (this.running) {
                try {
                    //取数据
                    AudioTaskPool.AudioTask outTask = outputQueue.poll(10, TimeUnit.SECONDS);
                    if(outputQueue.size() >= 5){
                        LogUtils.logPrint(TAG, "mOutputQueue is >= 5:" + outputQueue.size());
                    }
                    if (outTask == null) {
                        LogUtils.logPrint(TAG, "SendSoundThread no sounds after 10 seconds");
                        continue;
                    }
                    int dataLength = outTask.length;
                    int remain;
                    if (dataLength > 0) {
                        byte[] data = outTask.data;
                        int offset = 0;
                        // Fills and encodes whole frames while more data remains than the free
                        // space. For example, with currentlen 0 and 4096 bytes, three frames are
                        // encoded and the last 1024 bytes are staged. That full staged frame is
                        // encoded at the start of the next task or in the padding step.
                        while (dataLength > (remain = pcmLen - currentlen)) {
                            //把remain长度的数据复制到buffer中
                            System.arraycopy(data, offset, buffer, currentlen, remain);
                            offset += remain;
                            currentlen += remain;
                            dataLength -= remain;
                            if (currentlen == pcmLen) {
                                //编码并发送数据
                                int rc = aacEncoder.encodeInterleaved(buffer, 256, aacBuf);
                                if (rc > 0) {
                                    sendEncodedAudio(KtvSoundHandler.this, aacBuf, mp4Muxer, rc, mp4MuxerIndex);
                                }
                                currentlen = 0;
                            }
                        }
                        System.arraycopy(data, offset, buffer, currentlen, dataLength);
                        currentlen += dataLength;
                        // The task's pooled array is recycled only after all its bytes are staged.
                        ArrayPool.getInstance().recycleBytes(outTask.data);
                    } else {
                        // 长度不大于0代表结束
                        LogUtils.logPrint(TAG, "SendSoundThread end");
                        // The end marker stops the loop; any exception inside the loop is only
                        // printed, and reading continues.
                        break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            //补位
            byte[] left = new byte[pcmLen - currentlen];
            // Pads the last partial frame with zero bytes up to 1024 so it can be encoded; if the
            // frame is already full, nothing is added.
            System.arraycopy(left, 0, buffer, currentlen, pcmLen - currentlen);
            int rc = aacEncoder.encodeInterleaved(buffer, 256, aacBuf);
            if (rc > 0) {
                sendEncodedAudio(KtvSoundHandler.this, aacBuf, mp4Muxer, rc, mp4MuxerIndex);

            }
            // The flush writes the encoder's remaining output into a 7200-byte buffer and sends it
            // like any other frame.
            byte[] endBuf = ArrayPool.getInstance().obtainBytes(7200);
            rc = aacEncoder.flush(endBuf);
            if (rc > 0) {
                sendEncodedAudio(KtvSoundHandler.this, endBuf, mp4Muxer, rc, mp4MuxerIndex);
            }
            // The muxer file is closed before the copy below so that the copied m4a is complete.
            int closeResult = mp4Muxer.closeFile();
            LogUtils.logPrint(TAG, "mp4Muxer.closeFile() => " + closeResult);
            mp4Muxer.close();
            aacEncoder.close();
            //入库
            String inputFile = AppCacheDir.ensureSubDir(AppCacheDir.cacheRootDir, "record") + "ktv_record.m4a";
            File inputFile2 = new File(inputFile);
            // The recording is copied to a file named by the current time in milliseconds, so
            // every take gets its own file.
            if (false == inputFile2.exists()) {
                LogUtils.logPrint(TAG, "saveToDb, but file is not exist");
            } else {
                LogUtils.logPrint(TAG, "saveToDb begin");
                String savePath = AppCacheDir.getLocalDir(System.currentTimeMillis() + ".m4a");
                FileUtils.copyFile(inputFile, savePath);
                LogUtils.logPrint(TAG, "savePath:" + savePath);
                LocalSongInfo localSong = new LocalSongInfo();
                localSong.recordId = songId;
                localSong.path = savePath;

                //write record info to local data
                SongInfo songInfo = DbHelper.instance.getSongById(songId);
                if (songInfo != null) {
                    localSong.name = songInfo.name;
                    localSong.artist = songInfo.artist;
                    localSong.icon = songInfo.icon;
                    // Uses the catalogue song when found, with recordModel 2 for chorus songs and
                    // 0 otherwise. If it is missing, the take gets a generic localized name and
                    // the user's nickname.
                    localSong.recordModel = songInfo.chorus ? 2 : 0;
                } else {
                    localSong.name = AppApplication.getAvalibleContext().getString(R.string.cantata_mode_record);
                    if (UserInfoManager.getInstance().getMyInfo() != null) {
                        localSong.artist = UserInfoManager.getInstance().getMyInfo().nickname;
                    }
                    localSong.recordModel = 0;
                }

                long now = System.currentTimeMillis();
                Date date = new Date();
                date.setTime(now);

                Configure config = Configure.getInstance();
                // The player's skipThreshold divided by 1000 is the fallback duration. The first
                // track's duration in the saved file replaces it when it can be read; KEY_DURATION
                // is in microseconds, so 183500000 becomes 183 seconds.
                int duration = musicPlayer.skipThreshold / 1000;
                MediaExtractor ext = new MediaExtractor();
                try {
                    ext.setDataSource(savePath);
                    int trackCount = ext.getTrackCount();
                    if (trackCount > 0) {
                        MediaFormat format = ext.getTrackFormat(0);
                        duration = (int) (format.getLong(MediaFormat.KEY_DURATION) / 1000 / 1000);
                    }
                } catch (Exception e) {
                    // 读取失败时沿用播放器提供的时长
                }

                localSong.recordDate = date;
                localSong.duration = duration;
                localSong.recordScore = 0;
                // The headset flag comes from the recorder, which event type 2008 updates.
                localSong.headsetOn = recorder.externalDevice ? 1 : 0;
                localSong.reverbType = reverberSettings.getPresetType();
                localSong.recordVolume = config.getRecordVoiceVolume();
                localSong.musicVolume = config.getRecordMusicVolume();
                localSong.musicPitch = Configure.getInstance().getRecordMusicTone();
                localSong.lyricCutPath = "";
                localSong.createLyric = false;
                localSong.fromWhere = 1;
                localSong.uid = 0;
                localSong.preludeSecond = recordDelay;
                //插入到录音记录
                LocalSongTable.insert(localSong.toContentValues());
            }

            //onFinalStop
            running = false;
            // From here the handler cannot record again: the queue and streamers are set to null
            // and are not recreated anywhere in this class.
            LogUtils.logPrint(TAG, "onFinalStop:");
            //清空输出Queue
            outputQueue.clear();
            // Setting the queue to null after clearing it means anything still producing into it
            // must stop first; run() stops once it sees encodeInfo become null.
            outputQueue = null;

            // 录制数据通道
            PipedStreamer s = micStreamer;
            // Disabling the streamer first makes readStreamer return -1 at once, then its pool and
            // queue are emptied.
            if (s != null) {
                s.enabled = false;
                s.pool.clear();
                s.chunkQueue.clear();
                s.chunkQueue = null;
                micStreamer = null;
            }

            // 伴奏数据通道
            PipedStreamer s2 = musicStreamer;
            if (s2 != null) {
                s2.enabled = false;
                s2.pool.clear();
                s2.chunkQueue.clear();
                s2.chunkQueue = null;
                musicStreamer = null;
            }

            // This is the signal the run() loop checks to break out.
            encodeInfo = null;

            EventBus.getDefault().unregister(KtvSoundHandler.this);

            // The global byte pool is cleared under its lock so other threads using the pool do
            // not see it change mid-operation.
            ArrayPool.BytesManager bytesManager = ArrayPool.getInstance().bytePool;
            ReentrantLock lock = bytesManager.lock;
            lock.lock();
            bytesManager.buffers.clear();
            lock.unlock();
        }

    }


    /**
     * EventBus delivers these on the main thread, so the new settings are handed to the audio
     * thread through a volatile flag instead of being applied here.
     */
    public void onEventMainThread(ESoundSettingsInfo info) {
        LogUtils.logDebug(TAG, "ESoundSettingsInfo CHANGED");
        settingsChanged = true;
        soundSettings = info;
    }

    /**
     * Same handoff as for sound settings: the audio thread applies the new reverb options on its
     * next processed block.
     */
    public void onEventMainThread(ReverberSettingInfo info) {
        LogUtils.logDebug(TAG, "ReverberSettingInfo CHANGED");
        reverberChanged = true;
        reverberSettings = info;
    }

    /**
     * Event type 2011 carries the new microphone gain, 2008 carries 1 when an external device is
     * connected, and 2101 carries the record delay; other types are ignored.
     */
    public void onEventMainThread(EventData e) {
        switch (e.type) {
            case 2011:
                playbackVolume = (float) e.data;
                break;
            // Ignored until a recorder is assigned; any value other than 1 clears the flag.
            case 2008:
                if (recorder != null) {
                    int i = (int) e.data;
                    if (i == 1) {
                        recorder.externalDevice = true;
                    } else {
                        recorder.externalDevice = false;
                    }
                }
                break;
            case 2101:
                this.recordDelay = (int) e.data;
                break;
            default:
                break;
        }
    }
}
