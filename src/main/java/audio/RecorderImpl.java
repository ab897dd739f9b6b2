/*
 * Adapts AudioRecorder4 to the sing screen by writing its fields and calling its steps under the
 * screen's names. Configuration comes first: setSavePath must precede open, which prepares the
 * microphone at that path. setMusicPlayer must precede startClip or setPitch, which both go
 * through the linked player. pause, resume, setRecordState and setSkipping all drive the same
 * seeking flag, so a pause also counts as a held read when setSkipping(false) follows.
 */
package audio;

import callback.BiConsumer;

import com.obtalin.audio.AudioRecorder4;

/**
 * The sing screen's recorder: AudioRecorder4 writing the voice to the save path in step with the
 * accompaniment player it is linked to.
 */
public class RecorderImpl extends AudioRecorder4 implements Recorder {
    /**
     * Typed link to the accompaniment, used for its clip start and key; the base class holds the
     * same player as musicPlayer.
     */
    public SimpleMusicPlayer player;

    public final void setSavePath(String path) {
        filePath = path;
    }

    public final void setMusicPlayer(SimpleMusicPlayer player) {
        this.player = player;
        musicPlayer = player;
    }

    public final void setRecorderListener(final RecorderListener listener) {
        // Wraps the listener so that it is always handed this RecorderImpl, whatever object the
        // base callback passes.
        recordStopListener = recorder -> listener.onRecordStop(RecorderImpl.this);
    }

    /**
     * The callback gets the previous and the new pitch, times 100.
     */
    public final void setPitchCallback(BiConsumer<Integer, Integer> callback) {
        pitchListener = callback;
    }

    /**
     * Without accompaniment the voice is written as it comes, not held until the music starts.
     */
    public final void setOperaMode(boolean opera) {
        directOutput = opera;
    }

    public final void setHeadsetOn(boolean on) {
        externalDevice = on;
    }

    /**
     * Opens the microphone; false when it could not be created.
     */
    public final boolean open() {
        // Must follow setSavePath, because filePath is passed as it stands at this moment.
        prepare(filePath);
        return recordCompat != null;
    }

    public final void start() {
        start3();
    }

    /**
     * Both save and discard end the take here; the screen deletes a discarded file itself.
     */
    public final void stopRecord(boolean save) {
        stop();
    }

    public final void release() {
        stop();
    }

    public final void pause() {
        seeking = true;
    }

    public final void resume() {
        seeking = false;
    }

    public final void seekTo(int ms) {
        seek(ms);
    }

    public final void skipTo(int seconds) {
        // Seconds become milliseconds; for example, skipTo(90) seeks to 90000.
        seek(seconds * 1000);
    }

    /**
     * While skipping, reading waits; when the player reports the jump done, reading resumes at
     * the sought position.
     */
    public final void setSkipping(boolean skipping) {
        // A pending jump is marked only when skipping ends while reading was held, whether by
        // setSkipping(true) or by pause().
        if (!skipping && seeking) {
            skipPending = true;
        }
        seeking = skipping;
    }

    /**
     * Moves player and recorder to the clip start.
     */
    public final void startClip() {
        // Needs setMusicPlayer first, because player is read here.
        seek(player.clipStartMs);
        player.seekTo(player.clipStartMs, true);
    }

    public final int getSampleRate() {
        // Falls back to 44100 until the base recorder has a positive rate, for example before
        // open.
        return sampleRate > 0 ? sampleRate : 44100;
    }

    /**
     * Samples held in the microphone buffer.
     */
    public final int getPendingSamples() {
        return bufferSize / 2;
    }

    /**
     * Milliseconds of lag the recorder already made up for when it lined the voice up.
     */
    public final int getStartOffset() {
        return paddedBytes;
    }

    /**
     * 0 holds the take, any other state lets it go on.
     */
    public final void setRecordState(int state) {
        if (state == 0) {
            pause();
        } else {
            resume();
        }
    }

    /**
     * Key of the accompaniment in semitones.
     */
    public final void setPitch(int semitones) {
        player.pitchSemitones = semitones;
    }

    public final void setVolume(float volume) {
        // Without an echo player the volume is dropped, not stored for later.
        if (echoPlayer != null) {
            echoPlayer.volume = volume;
        }
    }
}
