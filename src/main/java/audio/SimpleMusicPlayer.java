/*
 * Wraps MusicPlayer for the sing screen. A caller stores the paths and flags with setDataSource,
 * and prepare then passes them on and starts decoding. setRecorder links the recorder that follows
 * this player, and RecorderImpl reads clipStartMs from here when it starts a clip. Progress is
 * shifted so the clip start reads as zero, completion results are filtered, and pause, resume and
 * stop each notify the player listener.
 */
package audio;

import callback.Consumer;

import com.obtalin.audio.AudioHelper;
import com.obtalin.audio.MusicPlayer;

/**
 * The accompaniment player of the sing screen: MusicPlayer driven through a data source set
 * before prepare, an optional clip range, and listeners in the screen's terms.
 */
public class SimpleMusicPlayer extends MusicPlayer {
    public interface PlayerListener {
        void onStateChanged();
    }

    public interface PlayerProgressListener extends OnProgressListener {
    }

    /**
     * These fields are filled by setDataSource and handed to the base player only in prepare, so
     * changing them afterwards does not affect a player that is already prepared.
     */
    public String sourcePath;
    public String originalPath;
    public String savePath;
    public boolean monoSource;
    public boolean clipMode;
    /**
     * Start of the clip in ms; it stays 0 unless setClipRange was called.
     */
    public int clipStartMs;
    public PlayerListener playerListener;

    public final void setDataSource(String musicPath, String originalPath, String savePath, boolean mono, boolean clip) {
        this.sourcePath = musicPath;
        this.originalPath = originalPath;
        this.savePath = savePath;
        this.monoSource = mono;
        this.clipMode = clip;
    }

    /**
     * Opens the source and starts decoding it to PCM for playback; the result arrives as event
     * 2003.
     */
    public final void prepare() {
        // Uses whatever setDataSource stored last; calling prepare before it passes null paths.
        prepare(sourcePath, originalPath, savePath, monoSource, clipMode);
        startDecodeThreads();
    }

    /**
     * Playback starts at start ms (applied by the recorder's startClip); progress is reported
     * relative to it. The end is left to the screen.
     */
    public final void setClipRange(int start, int end) {
        clipStartMs = start;
    }

    public final void setOriginalMode(boolean original) {
        mixOriginal = original;
    }

    public final void setProgressListener(final PlayerProgressListener listener) {
        progressListener = new OnProgressListener() {
            @Override
            public void onProgress(int current, int total) {
                // The current position is made clip-relative while the total stays absolute; for
                // example, clip start 30000 and position 45000 report 15000.
                listener.onProgress(current - clipStartMs, total);
            }
        };
    }

    /**
     * The consumer gets 0 when decoding failed and 1 when playback is over; the end of decoding
     * while the music plays is not passed on.
     */
    public final void setCompletionListener(final Consumer<Integer> consumer) {
        setFinishListener(result -> {
            // Result 0 always passes. Result 1 passes only once playback is no longer running, so
            // decoding that finishes during playback is not reported.
            if (result.intValue() == 0 || !playing) {
                consumer.accept(result.intValue());
            }
        });
    }

    public final void setPlayerListener(PlayerListener listener) {
        playerListener = listener;
    }

    public final void setRecorder(RecorderImpl recorder) {
        this.recorder = recorder;
    }

    public final int getBufferSize() {
        return bufferSize;
    }

    public final int getBytesPerSample() {
        // Two bytes per sample for each channel, so 4 for stereo.
        return 2 * channelCount;
    }

    public final boolean isPlaying() {
        return playing;
    }

    public final void pause() {
        paused = true;
        notifyState();
    }

    public final void resume() {
        paused = false;
        notifyState();
    }

    public final int seekTo(int ms) {
        // The false flag is the ordinary seek, as opposed to skipTo's jump past decoded data.
        return seekTo(ms, false);
    }

    /**
     * Fast-forwards to the given second, also past what is decoded so far.
     */
    public final void skipTo(int seconds) {
        seekTo(seconds * 1000, true);
    }

    /**
     * Moves the read position of the accompaniment to ms, as the decoder reported after a seek.
     */
    public final void setOffset(int ms) {
        // Converts ms to a byte position for the current rate and channel count, truncated to int.
        byteOffset = (int) AudioHelper.millisToBytes(sampleRate, channelCount, ms);
    }

    public final void stop() {
        // The listener is told after the threads are asked to stop.
        stopThreads();
        notifyState();
    }

    public final void notifyState() {
        if (playerListener != null) {
            playerListener.onStateChanged();
        }
    }
}
