/*
 * Mixes a recorded mono voice PCM stream with an accompaniment PCM stream into a stereo AAC track
 * written to an MP4 file, on a worker thread. The caller fills the public fields (streams,
 * recordData, paths, flags, lastMoveByte, sampleRate) before MixThread.runTask runs. The task
 * reads both streams block by block, passes the voice through volume, Aquarius and Reverber and
 * the music through PitchShifter and volume, then mixes, limits, encodes and muxes each block. A
 * half-rate raw voice M4A and a debug AAC dump are optional side outputs, and pooled ArrayPool
 * buffers are handed back at the end.
 */
package com.obtalin.audio;

import android.os.SystemClock;
import android.text.TextUtils;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.obtalin.Configure;
import com.obtalin.manager.ArrayPool;
import com.obtalin.model.ESoundSettingsInfo;
import com.obtalin.model.ReverberSettingInfo;
import com.obtalin.model.SingRecordData;
import com.obtalin.util.ExceptionLogUtil;
import com.obtalin.video.AacEncoder;
import com.obtalin.video.Mp4Muxer;
import com.utils.BaseThread;
import com.utils.FileUtils;
import com.utils.LogUtils;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class MP3Builder {
    private static final String TAG = "MP3Builder";
    /**
     * Raw 16-bit mono voice PCM; runTask calls available() on it directly, so it has to be
     * non-null before the task starts.
     */
    public FileInputStream voiceStream = null;
    /**
     * Accompaniment PCM, mono or stereo per recordData.channel; when null, readFully yields 0 and
     * every block is encoded from the voice alone.
     */
    public FileInputStream accompanimentStream = null;
    /**
     * Only its channel field is read here: 1 marks mono accompaniment, and any other value is
     * treated as interleaved stereo.
     */
    public SingRecordData recordData;
    public boolean running = false;
    public boolean enabled = false;
    public int offset = 0;
    /**
     * Voice alignment in bytes, cast to int in runTask: a negative value drops that many voice
     * bytes from the start, and a positive one prepends that many bytes of silence.
     */
    public long lastMoveByte = 0;

    public String outputPath = "";
    public String finalOutputPath = "";
    public boolean renameOutput = false;
    public boolean debugMode = false;  //测录音缺陷以及调试用的录音模式
    public MixThread mixThread;

    public final List<Object> syncList = Collections.synchronizedList(new ArrayList<Object>());
    /**
     * When true, the voice is also written, downsampled to half rate, to outputPath minus its last
     * four characters plus _raw.m4a.
     */
    public boolean saveRawM4a = false;
    /**
     * Shared by every effect and the main encoder; the raw voice track uses half of it.
     */
    public int sampleRate = 44100;

    /**
     * Runs one full mix pass: the block loop repeats while isRunning holds and breaks at voice end
     * of stream, after which the encoders are flushed and all processors and buffers released.
     */
    public final class MixThread extends BaseThread {
        @Override
        public final void runTask() {
            SystemClock.sleep(100);
            int voiceSize = 0;
            try {
                // The byte count available now is the base of the progress denominator; if the
                // call throws, progress is measured against 7200 alone.
                voiceSize = voiceStream.available();
            } catch (IOException e) {
                e.printStackTrace();
                voiceSize = 0;
            }
            int total = voiceSize + 7200;  //录音时长， 单声道
            float voiceVolume = Configure.getInstance().getRecordVoiceVolume();
            float musicVolume = Configure.getInstance().getRecordMusicVolume();
            // Builds default settings on demand so the static Aquarius.settings read next is
            // non-null.
            if (Aquarius.settings == null) {
                Aquarius.initDefaultSoundSettings();
            }
            ESoundSettingsInfo settings = Aquarius.settings;
            Aquarius aquarius = new Aquarius();
            // Aquarius is configured and cleared only when isAboveMinimum holds; otherwise the
            // instance still exists and is released at the end, but processAudio is skipped in the
            // loop.
            boolean aquariusEnabled = settings.isAboveMinimum();
            if (aquariusEnabled) {
                aquarius.updateSampleRate(sampleRate);
                aquarius.updateRetuneSpeed(settings.speed);
                aquarius.updateScaleNotes(settings.filters, settings.tone, settings.scale);
                aquarius.clearBuffer();
            }
            int pitchShiftType = Configure.getInstance().getRecordMusicToneType();
            int pitchShiftSemi = Configure.getInstance().getRecordMusicTone();
            ReverberSettingInfo reverberSettingInfo = Reverber.getCurrentSettingInfo();
            Reverber reverber = new Reverber(sampleRate, 1);
            boolean reverberEnabled = reverberSettingInfo.isAboveMinimum();
            if (reverberEnabled) {
                reverber.setOptions(reverberSettingInfo.options);
            }
            // Constructed even when pitchShiftSemi is 0; the loop feeds it only for a non-zero
            // semitone value.
            PitchShifter pitchShifter = new PitchShifter(sampleRate, 2, pitchShiftSemi, pitchShiftType);
            AacEncoder rawVoiceEncoder = null;
            Mp4Muxer rawMp4Muxer = null;
            int rawTrackId = 0;
            // Raw voice track: mono AAC at half the sample rate in its own M4A, fed by the
            // downsampling step in the loop.
            if (saveRawM4a) {
                int voiceSamplerate = sampleRate / 2;
                rawVoiceEncoder = new AacEncoder(voiceSamplerate, 16000, 1);
                // Drops the last four characters, e.g. song.m4a becomes song_raw.m4a; an
                // outputPath shorter than four characters throws StringIndexOutOfBoundsException.
                String rawPath = outputPath.substring(0, outputPath.length() - 4) + "_raw.m4a";
                rawMp4Muxer = new Mp4Muxer(rawPath, true);
                rawTrackId = rawMp4Muxer.addAudioTrack(voiceSamplerate, 1);
                byte[] audioSpecificConfig = ArrayPool.getInstance().obtainBytes(10);
                rawVoiceEncoder.getAudioSpecificConfig(audioSpecificConfig);
                rawMp4Muxer.addAudioSpecificConfig(rawTrackId, audioSpecificConfig);
                ArrayPool.getInstance().recycleBytes(audioSpecificConfig);
            }

            FileOutputStream debugRawAacStream = null;
            String debugRawPath = null;
            if (debugMode) {
                try {
                    debugRawPath = outputPath.substring(0, outputPath.length() - 4) + "_raw.aac";
                    debugRawAacStream = new FileOutputStream(debugRawPath);
                } catch (Exception e) {
                    debugRawAacStream = null;
                    e.printStackTrace();
                }
            }
            //开始编码
            AacEncoder audioEncoder = new AacEncoder(sampleRate, 128000, 2);
            Mp4Muxer mp4Muxer;
            // With renameOutput the muxer writes straight to finalOutputPath and outputPath is
            // overwritten with it, so later readers of outputPath see the final path.
            if (renameOutput) {
                mp4Muxer = new Mp4Muxer(finalOutputPath, false);
                outputPath = finalOutputPath;
            } else {
                mp4Muxer = new Mp4Muxer(outputPath, true);
            }
            int trackId = mp4Muxer.addAudioTrack(sampleRate, 2);
            // The encoder's AudioSpecificConfig is attached to the track before any samples are
            // written; the temporary buffer goes straight back to the pool.
            byte[] audioSpecificConfig = ArrayPool.getInstance().obtainBytes(10);
            audioEncoder.getAudioSpecificConfig(audioSpecificConfig);
            mp4Muxer.addAudioSpecificConfig(trackId, audioSpecificConfig);
            ArrayPool.getInstance().recycleBytes(audioSpecificConfig);

            // Applied when mixed floats are turned back into 16-bit stereo bytes, so the summed
            // voice and music are limited before encoding.
            Limiter limiter = new Limiter(sampleRate, 2);
            byte[] voiceData = ArrayPool.getInstance().obtainBytes(2048);
            byte[] musicData = ArrayPool.getInstance().obtainBytes(4096);
            byte[] aacData = ArrayPool.getInstance().obtainBytes(27680);
            byte[] voiceDataSt = ArrayPool.getInstance().obtainBytes(1024);
            // The voice block size comes from the pooled buffer's length: with 2048 bytes a block
            // holds 1024 mono samples, and musicData is sized so one music block also yields 2048
            // stereo floats.
            final int PCM_BYTE_SIZE = voiceData.length;
            int len = 0;
            int totalLen = 0;
            // Negative offsets are used up here, before the loop, by reading and discarding voice
            // bytes in block-sized chunks; e.g. -3000 with a 2048 block reads 2048, then 952, and
            // stops at 0, or sooner if the voice runs out.
            int moveByte = (int) lastMoveByte;
            if (moveByte != 0) {
                LogUtils.log(TAG, "moveVoice lastMoveByte => " + moveByte);
                int skipByte = moveByte;
                while (skipByte < 0) {
                    int length = -skipByte;
                    if (length > PCM_BYTE_SIZE) {
                        length = PCM_BYTE_SIZE;
                    }
                    int readLen = readFully(voiceStream, voiceData, 0, length);
                    if (readLen <= 0) { //录音数据不足，停止跳过
                        break;
                    }
                    skipByte += readLen;
                    LogUtils.log(TAG, "moveVoice lastMoveByte => " + skipByte);
                }
            }

            while (isRunning) {
                Arrays.fill(voiceData, (byte) 0);
                Arrays.fill(musicData, (byte) 0);

                // Positive offsets insert silence: the zeroed head of voiceData is kept and only
                // the rest is filled. E.g. 3000 with a 2048 block gives one fully silent block
                // (moveByte becomes 952), then a block whose first 952 bytes are silent and whose
                // last 1096 come from the stream.
                if (moveByte > 0) {
                    //前 len 字节保持为静音
                    if (moveByte > PCM_BYTE_SIZE) {
                        len = PCM_BYTE_SIZE;
                    } else {
                        len = moveByte;
                    }

                    if (len < PCM_BYTE_SIZE) {
                        int readed = readFully(voiceStream, voiceData, len, PCM_BYTE_SIZE - len);
                        len += readed;
                        moveByte = 0;
                    } else {
                        moveByte -= len;
                    }
                    LogUtils.log(TAG, "moveVoice lastMoveByte => " + moveByte + "," + len + ",,");
                } else {
                    len = readFully(voiceStream, voiceData, 0, PCM_BYTE_SIZE);
                }
                // During leading silence len stays positive, so silent blocks are never taken for
                // end of stream; only a voice read of 0 ends the loop.
                if (len <= 0) { //eof
                    break;
                }

                // Sample count of valid voice data; bytes past len stay zero from the fill above.
                final int voiceDataLenF = len / 2;
                float[] voiceDataF = AudioToolbox.bytesToFloatArray(voiceData);
                if (voiceVolume != 1.0f) {
                    AudioToolbox.adjustVolume(voiceVolume, voiceDataF, voiceDataF, voiceDataLenF);
                }
                if (aquariusEnabled) {
                    aquarius.processAudio(voiceDataF, voiceDataF, voiceDataLenF);
                }
                if (reverberEnabled) {
                    reverber.process(voiceDataF, voiceDataF, voiceDataLenF);
                }
                // Mono voice is duplicated into interleaved stereo, doubling the float count;
                // voiceDataF goes back to the pool once copied.
                float[] voiceDataSf = ArrayPool.getInstance().obtainFloats(voiceDataLenF * 2);
                AudioToolbox.monoToStereo(voiceDataF, voiceDataSf, voiceDataLenF);
                ArrayPool.getInstance().recycleFloats(voiceDataF);

                if (rawVoiceEncoder != null) {
                    //隔一个采样取一个，降为一半采样率
                    for (int i = 0, j = 0; i < voiceDataSt.length; ) {
                        voiceDataSt[i++] = voiceData[j];
                        voiceDataSt[i++] = voiceData[j + 1];
                        j += 4;
                    }
                    // The size argument is in samples, half the byte length; the output lands in
                    // the shared aacData buffer, which the main encoder overwrites later in the
                    // same iteration.
                    int rawDataSize = rawVoiceEncoder.encodeInterleaved(voiceDataSt, voiceDataSt.length / 2, aacData);
                    if (rawDataSize > 0)
                        rawMp4Muxer.writeAudio(rawTrackId, aacData, rawDataSize, true);
                }

                // Mono music reads half the buffer so that, once doubled to stereo, its float
                // count matches stereo music read into the full buffer: 2048 mono bytes and 4096
                // stereo bytes both give 2048 floats.
                int buffSizeForReadF = recordData.channel == 1 ? musicData.length / 2 : musicData.length;
                int musicBytesRead = readFully(accompanimentStream, musicData, 0, buffSizeForReadF);
                int musicDataSizeF = 0;
                float[] musicDataF = null;
                if (musicBytesRead > 0) {
                    musicDataSizeF = musicBytesRead / 2;
                    // The float count is forced even so a stereo frame is never split, e.g. 4095
                    // bytes gives 2047 floats, trimmed to 2046.
                    if (musicDataSizeF % 2 != 0) {
                        musicDataSizeF--;
                    }
                    if (musicDataSizeF > 0) {
                        musicDataF = AudioToolbox.bytesToFloatArray(musicData);
                        if (pitchShiftSemi != 0) {
                            pitchShifter.offer(musicDataF, musicDataSizeF);
                            int avaiableSize = pitchShifter.available();
                            // The shifter may hold back output, so more blocks are pushed in until
                            // at least one block's worth is ready or the accompaniment ends.
                            while (avaiableSize < musicDataSizeF) {
                                // These refills read the same block size as the first read, so
                                // mono input keeps the size match used when mixing.
                                musicBytesRead = readFully(accompanimentStream, musicData, 0, buffSizeForReadF);
                                if (musicBytesRead > 0) {
                                    musicDataSizeF = musicBytesRead / 2;
                                    if (musicDataSizeF % 2 != 0) {
                                        musicDataSizeF--;
                                    }
                                    if (musicDataSizeF > 0) {
                                        musicDataF = AudioToolbox.bytesToFloatArray(musicData);
                                        pitchShifter.offer(musicDataF, musicDataSizeF);
                                        avaiableSize = pitchShifter.available();
                                    } else {
                                        break;
                                    }
                                } else {
                                    avaiableSize = pitchShifter.available();
                                    break;
                                }
                            }
                            if (avaiableSize > 0) {
                                // Takes at most one block's worth from the shifter into
                                // musicDataF.
                                int avaiableSizeF = Math.min(musicDataSizeF, avaiableSize);
                                pitchShifter.receive(musicDataF, avaiableSizeF);
                                if (avaiableSize < musicDataSizeF) {
                                    LogUtils.log(TAG, "pitchShifter.receive available != musicDataSizeF");
                                }
                            }
                        }
                        //单声道则复制为双声道
                        if (recordData.channel == 1) {
                            // After doubling, the stereo float count equals musicBytesRead, the mono
                            // byte count, because each 2-byte sample becomes two floats.
                            float[] musicDataSf = ArrayPool.getInstance().obtainFloats(Math.max(musicBytesRead, voiceDataSf.length));
                            AudioToolbox.monoToStereo(musicDataF, musicDataSf, musicDataSizeF);
                            ArrayPool.getInstance().recycleFloats(musicDataF);
                            musicDataF = musicDataSf;
                            musicDataSizeF = musicBytesRead;
                        }
                    }
                }
                // Music volume is applied only when this block has music samples.
                if (musicDataSizeF > 0) {
                    if (musicVolume != 1.0f) {
                        AudioToolbox.adjustVolume(musicVolume, musicDataF, musicDataF, musicDataSizeF);
                    }
                }

                // Progress counts voice bytes, inserted silence included, against the denominator
                // set before the loop.
                totalLen += len;
                int mp3Size = 0;
                if (musicDataSizeF > 0) {
                    //左右声道
                    float[] mergedF = ArrayPool.getInstance().obtainFloats(voiceDataSf.length);
                    // The mix length is the voice stereo length; the mono branch above asks the
                    // pool for at least that many floats.
                    AudioToolbox.mixAudio(voiceDataSf, musicDataF, mergedF, voiceDataSf.length);
                    byte[] mergedData = AudioToolbox.floatsToLimitedBytes(mergedF, limiter);
                    // The frame count is bytes / 2 bytes per sample / 2 channels, e.g. 2048 stereo
                    // floats become 4096 bytes and 1024 frames; the result is the number of
                    // encoded bytes placed in aacData.
                    mp3Size = audioEncoder.encodeInterleaved(mergedData, mergedData.length / 2 / 2, aacData);
                    ArrayPool.getInstance().recycleFloats(musicDataF);
                    ArrayPool.getInstance().recycleFloats(mergedF);
                    ArrayPool.getInstance().recycleBytes(mergedData);
                } else {
                    byte[] voiceDataS = AudioToolbox.floatsToLimitedBytes(voiceDataSf, limiter);
                    mp3Size = audioEncoder.encodeInterleaved(voiceDataS, voiceDataS.length / 2 / 2, aacData);
                    ArrayPool.getInstance().recycleBytes(voiceDataS);
                }
                // Only positive sizes reach the muxer and, in debug mode, the raw AAC dump.
                if (mp3Size > 0) {
                    if (debugMode) {
                        writeBytes(debugRawAacStream, aacData, mp3Size, false);
                    }
                    mp4Muxer.writeAudio(trackId, aacData, mp3Size, true);
                } else {
                    LogUtils.log(TAG, "mp3size => is less than 0");
                }
                ArrayPool.getInstance().recycleFloats(voiceDataSf);
                updateProgress(totalLen, total);
            }

            //清理工作
            byte[] flushData = ArrayPool.getInstance().obtainBytes(7200);
            int flushedSize = audioEncoder.flush(flushData);
            if (flushedSize > 0) {
                if (debugMode) {
                    // Passing true flushes and closes the debug dump after this last write.
                    writeBytes(debugRawAacStream, flushData, flushedSize, true);
                }
                int rst = mp4Muxer.writeAudio(trackId, flushData, flushedSize, true);
                LogUtils.log(TAG, "mp4Muxer.writeAudio1 ,remain:%d,ret:%d", flushedSize, rst);
            }
            if (rawVoiceEncoder != null) {
                flushedSize = rawVoiceEncoder.flush(flushData);
                if (flushedSize > 0)
                    rawMp4Muxer.writeAudio(rawTrackId, flushData, flushedSize, true);
                rawVoiceEncoder.close();
                rawMp4Muxer.closeFile();
                rawMp4Muxer.close();
            }
            ArrayPool.getInstance().recycleBytes(flushData);
            audioEncoder.close();
            // closeFile and then close finish and release the muxer; both results are only logged.
            int ret = mp4Muxer.closeFile();
            LogUtils.log(TAG, "mp4Muxer.closeFile() => " + ret);
            ret = mp4Muxer.close();
            LogUtils.log(TAG, "mp4Muxer.close() => " + ret);
            pitchShifter.close();
            aquarius.release();
            limiter.close();
            reverber.close();

            ArrayPool.getInstance().recycleBytes(voiceData);
            ArrayPool.getInstance().recycleBytes(musicData);
            ArrayPool.getInstance().recycleBytes(aacData);

            // In debug mode the dump is uploaded and then deleted locally.
            if (debugMode) {
                if (!TextUtils.isEmpty(debugRawPath)) {
                    String message = ExceptionLogUtil.uploadLogToServer(debugRawPath, "aac");
                    LogUtils.log(TAG, "上傳結果:" + message);
                    FileUtils.deleteFile(debugRawPath);
                }

                //只要有录音就上传loginfo
                try {
                    // The exception is thrown on purpose, so Crashlytics has an event to record
                    // for each debug recording, and sendUnsentReports pushes it right away.
                    throw new IllegalStateException("mp3builder error collection!");
                } catch (Exception e) {
                    e.printStackTrace();
                    FirebaseCrashlytics.getInstance().recordException(e);
                    FirebaseCrashlytics.getInstance().sendUnsentReports();
                }
            }
        }

        /**
         * Reads until len bytes arrive or read returns 0 or -1, and returns the bytes gathered;
         * e.g. asking for 2048 with 1500 left returns 1500. A null stream gives 0, and an
         * IOException ends reading with whatever was already copied.
         */
        public final int readFully(FileInputStream is, byte[] data, int offset, int len) {
            if (is == null) return 0;
            int readCount = 0;
            int result = 0;
            try {
                while (readCount >= 0 && len > 0) {
                    readCount = is.read(data, offset, len);
                    len -= readCount;
                    offset += readCount;
                    if (readCount > 0) {
                        result += readCount;
                    } else {
                        break;
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            return result;
        }

        /**
         * A null stream or non-positive len returns at once without closing; otherwise the bytes
         * are written, and close true then flushes and closes, each IOException only printed.
         */
        public static void writeBytes(FileOutputStream output, byte[] data, int len, boolean close) {
            if (output == null || len <= 0) {
                return;
            }
            try {
                output.write(data, 0, len);
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (close) {
                try {
                    output.flush();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                try {
                    output.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
