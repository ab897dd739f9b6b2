/*
 * Decodes audio files into raw PCM files on background threads. PrimaryDecodeThread reads
 * primaryCodec into pcmPath. When isStereo is set, it splits 16-bit stereo frames so the second
 * channel goes to dataPath. SecondaryDecodeThread reads secondaryCodec into dataPath, and
 * skipAvailable lets a reader advance through dataPath while it may still be growing. A thread
 * that ends with its codec at end of stream publishes output paths through the static fields;
 * release stops both threads and closes the files, and newDecoder picks the codec class by probing
 * the file.
 */
package com.obtalin.audio;

import android.os.Handler;
import android.os.SystemClock;

import callback.ProgressCallback;
import codec.AudioCodec;
import com.alravex.ffde.AudioFileDecoder;
import com.utils.BaseThread;
import com.utils.FileUtils;
import com.utils.LogUtils;

import java.io.BufferedOutputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;

public class MusicDecoder {
    public RandomAccessFile writeFile;
    public RandomAccessFile readFile;
    public AudioInfo audioInfo;
    public AudioCodec primaryCodec;
    public AudioCodec secondaryCodec;
    public PrimaryDecodeThread primaryThread;
    public SecondaryDecodeThread secondaryThread;
    public long position;
    public boolean sourceReady;
    public boolean decodeStarted;
    /**
     * Shared by every instance and set by the decode threads when they end; empty means the last
     * run did not reach end of stream or was cancelled.
     */
    public static String decodedMusicPath = "";
    public static String decodedVoicePath = "";
    public boolean isStereo;
    public String dataPath;
    public String pcmPath;
    public String outputPath;
    public String secondaryOutputPath;
    public ProgressCallback completionCallback;
    public DecodeCompletionListener completionListener;
    /**
     * Set in turn by DecodeCompletionListener, first one and then the other; completionCallback
     * runs once both are true.
     */
    public boolean firstDone;
    public boolean secondDone;
    public Handler handler;
    public boolean cancelled;
    public boolean ready;
    /**
     * Counts bytes read from primaryCodec, including both channels when splitting stereo.
     */
    public long bytesWritten;

    /**
     * Only clears the running flags, so each thread leaves its loop at the next check and then
     * releases its own codec in onFinish; close failures are printed and the fields are nulled
     * anyway.
     */
    public final void release() {
        if(primaryThread != null) {
            primaryThread.running = false;
            primaryThread = null;
        }
        if(secondaryThread != null) {
            secondaryThread.running = false;
            secondaryThread = null;
        }

        try {
            if(writeFile != null) {
                writeFile.close();
            }
        }catch (IOException e) {
            e.printStackTrace();
        }
        writeFile = null;

        try {
            if(readFile != null) {
                readFile.close();
            }
        }catch (IOException e) {
            e.printStackTrace();
        }
        readFile = null;
    }

    /**
     * Advances a lazily opened reader of dataPath by n bytes. Returns -1 before sourceReady is
     * set, and 0 if the file cannot be opened or an I/O error occurs. With no secondary thread it
     * reports n, and while that thread runs it reports the bytes actually skipped. Once the thread
     * has stopped, it reports the actual count unless the reader sits at end of file, where n is
     * reported.
     */
    public final int skipAvailable(int n) {
        if(readFile == null) {
            if(!sourceReady) {
                return -1;
            }

            try {
                readFile = new RandomAccessFile(dataPath, "r");
            }catch (FileNotFoundException e) {
                return 0;
            }
        }

        try {
            // skipBytes stops at end of file, so skipped may be less than n, for example 0 when
            // the writer has not got further yet.
            int skipped = readFile.skipBytes(n);
            BaseThread thread = secondaryThread;
            if(thread != null && !thread.running) {
                if(readFile.length() != readFile.getFilePointer()) {
                    return skipped;
                }
            } else if(thread != null) {
                return skipped;
            }
            return n;
        }catch (IOException e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * Writes decoded PCM to pcmPath, and in stereo mode the second channel to dataPath, until
     * stopped or the codec signals end.
     */
    public final class PrimaryDecodeThread extends BaseThread {
        @Override
        public final void onFinish() {
            super.onFinish();
            if(primaryCodec != null) {
                primaryCodec.release();
                primaryCodec = null;
            }
        }

        @Override
        public final void doWork() {
            AudioCodec codec = primaryCodec;
            // isStereo is read once here, so the same split rule holds for the whole run.
            boolean hasSecond = isStereo;
            if(codec == null) {
                return;
            }
            BufferedOutputStream mainStream = null;
            BufferedOutputStream secondStream = null;

            try {
                mainStream = new BufferedOutputStream(new FileOutputStream(pcmPath));
                if(hasSecond) {
                    secondStream = new BufferedOutputStream(new FileOutputStream(dataPath));
                }
            }catch (FileNotFoundException e) {
                e.printStackTrace();
            }

            // Both streams must open before decoding; if only the main one did, it is closed and
            // the thread ends without reading the codec.
            if(mainStream == null || (hasSecond && secondStream == null)) {
                if(mainStream != null) {
                    try {
                        mainStream.close();
                    }catch (IOException ignored) {}
                }
                return;
            }

            long start = System.currentTimeMillis();
            // 2048 bytes per read, which holds 512 stereo frames of two 16-bit samples.
            byte[] buffer = new byte[2048];
            LogUtils.logPrint("MusicDecoder", "codec read begin");

            while(running) {
                AudioCodec current = primaryCodec;
                if(current == null) {
                    break;
                }
                int bytesRead = current.read(buffer);

                if(bytesRead > 0) {
                    try {
                        if(hasSecond) {
                            // split interleaved 16-bit stereo: first channel to the main file, second to the other
                            int i = 0;
                            // Each 4-byte frame sends bytes 0-1 to the main file and 2-3 to the
                            // second. With bytesRead 6 the pass writes 0-1 main, 2-3 second, then
                            // 4-5 main with no partner, so a trailing half frame goes only to the
                            // main file.
                            while(i < bytesRead) {
                                mainStream.write(buffer, i, 2);
                                int next = i + 4;
                                if(next <= bytesRead) {
                                    secondStream.write(buffer, i + 2, 2);
                                    i = next;
                                } else {
                                    i += 2;
                                }
                            }
                        } else {
                            mainStream.write(buffer, 0, bytesRead);
                        }

                        bytesWritten += bytesRead;
                    }catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                // A negative count ends decoding; a zero count loops and reads again.
                if(bytesRead < 0) {
                    break;
                }
            }

            try {
                mainStream.close();
            }catch (IOException ignored) {}

            if(secondStream != null) {
                try {
                    secondStream.close();
                }catch (IOException ignored) {}
            }

            long elapsed = System.currentTimeMillis() - start;
            StringBuilder sb = new StringBuilder();
            sb.append("decode music file use ");
            sb.append(elapsed);
            sb.append(" ms => ");
            sb.append(elapsed / 1000L);
            sb.append(" s ");
            sb.append(hasSecond);
            LogUtils.logPrint("MusicDecoder", sb.toString());

            AudioCodec finished = primaryCodec;
            // Paths are published only when the codec reached end of stream and the run was not
            // cancelled, so a stopped or failed decode leaves both empty for consumers.
            if(finished == null || !finished.isEndOfStream() || cancelled) {
                decodedMusicPath = "";
                decodedVoicePath = "";
            } else {
                decodedMusicPath = outputPath;
                LogUtils.logDebug("MusicDecoder", "codec.isOutputEnd()");
                if(hasSecond) {
                    decodedVoicePath = outputPath;
                }
            }
        }
    }

    /**
     * Copies secondaryCodec output unchanged into dataPath until stopped or the codec signals end.
     */
    public final class SecondaryDecodeThread extends BaseThread {
        @Override
        public final void onFinish() {
            super.onFinish();
            if(secondaryCodec != null) {
                secondaryCodec.release();
                secondaryCodec = null;
            }
        }

        @Override
        public final void doWork() {
            if(secondaryCodec == null) {
                return;
            }

            RandomAccessFile writer = null;
            try {
                // Mode rw opens dataPath without truncating it, so writing starts at offset 0 over
                // any bytes already there.
                writer = new RandomAccessFile(dataPath, "rw");
            }catch (FileNotFoundException e) {
                e.printStackTrace();
            }

            if(writer == null) {
                return;
            }

            long start = System.currentTimeMillis();
            byte[] buffer = new byte[2048];
            SystemClock.sleep(5L);
            LogUtils.logPrint("MusicDecoder", "codec2 read begin");

            while(running) {
                AudioCodec current = secondaryCodec;
                if(current == null) {
                    break;
                }
                int bytesRead = current.read(buffer);
                if(bytesRead > 0) {
                    try {
                        writer.write(buffer, 0, bytesRead);
                    }catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                if(bytesRead < 0) {
                    break;
                }
            }

            try {
                writer.close();
            }catch (IOException e1) {
                e1.printStackTrace();
            }

            long elapsed = System.currentTimeMillis() - start;
            LogUtils.logDebug("MusicDecoder", "decode music2 file use " + elapsed + " ms => " + elapsed / 1000L + " s");

            AudioCodec finished = secondaryCodec;
            // Only the voice path is touched here; the music path is set by the primary thread.
            if(finished == null || !finished.isEndOfStream() || cancelled) {
                decodedVoicePath = "";
            } else {
                decodedVoicePath = secondaryOutputPath;
                LogUtils.logDebug("MusicDecoder", "codec2.isOutputEnd()");
            }
        }
    }

    /**
     * Returns null when the file is missing. The file is opened with AudioFileDecoder only to
     * probe it. If openMediaFile returns 1 and a positive sample rate is reported, an
     * FfmpegDecoder is returned; otherwise an AudioDecoder is returned. useApi decides only
     * whether useFallback is copied into seekNotify, and without it seekNotify keeps its default.
     */
    public static AudioCodec newDecoder(String path, boolean useApi, boolean useFallback) {
        if(!FileUtils.exists(path)) {
            LogUtils.logPrint("MusicDecoder", "newDecoder file not exist :" + path);
            return null;
        }

        boolean useFfmpeg;
        AudioFileDecoder decoder;

        if(useApi) {
            decoder = new AudioFileDecoder();
            useFfmpeg = decoder.openMediaFile(path) == 1 && decoder.getMediaFileSampleRate() > 0;
            // The probe is closed in every case before the chosen codec is created.
            decoder.close();
            if(useFfmpeg) {
                FfmpegDecoder f = new FfmpegDecoder();
                f.seekNotify = useFallback;
                return f;
            }
            AudioDecoder a = new AudioDecoder();
            a.seekNotify = useFallback;
            return a;
        } else {
            decoder = new AudioFileDecoder();
            useFfmpeg = decoder.openMediaFile(path) == 1 && decoder.getMediaFileSampleRate() > 0;
            decoder.close();
            if(useFfmpeg) {
                return new FfmpegDecoder();
            }
            return new AudioDecoder();
        }
    }
}
