/*
 * Wraps a native context handle, obtained from create when each instance is built, and forwards
 * every public call to a matching native method along with that handle. After close releases the
 * handle and sets it to 0, every other public method returns 0 without calling native code. The
 * static block loads the native library before any instance exists.
 */
package com.alravex.ffde;

public class AudioFileDecoder {

    // Handle to the native decoder context; 0 once closed.
    private long _context = create();

    public AudioFileDecoder() {
    }

    /**
     * The zero check means only the first close reaches native code; clearing the handle
     * afterwards stops later calls from passing a released handle.
     */
    public void close() {
        if (_context != 0) {
            close(_context);
            _context = 0;
        }
    }

    public int getFileCurrentPosition() {
        // Returning 0 here means a closed instance looks the same to callers as a native result of
        // 0.
        if (_context == 0) return 0;
        return getFileCurrentPosition(_context);
    }

    public int getMediaFileChannelCount() {
        if (_context == 0) return 0;
        return getMediaFileChannelCount(_context);
    }

    public int getMediaFileLengthMs() {
        if (_context == 0) return 0;
        return getMediaFileLengthMs(_context);
    }

    public int getMediaFileSampleRate() {
        if (_context == 0) return 0;
        return getMediaFileSampleRate(_context);
    }

    public int openMediaFile(String pathName) {
        if (_context == 0) return 0;
        return openMediaFile(_context, pathName);
    }

    public int readMediaFileBytes(byte[] readBuffer, int size) {
        if (_context == 0) return 0;
        return readMediaFileBytes(_context, readBuffer, size);
    }

    public int readMediaFileSamples(byte[] readBuffer) {
        if (_context == 0) return 0;
        return readMediaFileSamples(_context, readBuffer);
    }

    public int releaseMediaFile() {
        if (_context == 0) return 0;
        return releaseMediaFile(_context);
    }

    public int rewindMediaFile() {
        if (_context == 0) return 0;
        return rewindMediaFile(_context);
    }

    public int setFileCurrentPosition(int byteOffset) {
        if (_context == 0) return 0;
        return setFileCurrentPosition(_context, byteOffset);
    }

    /**
     * Called from the field initializer, so the handle is set before the constructor body runs.
     */
    private native long create();

    private native int close(long ctx);

    private native int getFileCurrentPosition(long ctx);

    private native int getMediaFileChannelCount(long ctx);

    private native int getMediaFileLengthMs(long ctx);

    private native int getMediaFileSampleRate(long ctx);

    private native int openMediaFile(long ctx, String pathName);

    private native int readMediaFileBytes(long ctx, byte[] readBuffer, int size);

    private native int readMediaFileSamples(long ctx, byte[] readBuffer);

    private native int releaseMediaFile(long ctx);

    private native int rewindMediaFile(long ctx);

    private native int setFileCurrentPosition(long ctx, int byteOffset);

    static {
        // Runs once at class initialization, ahead of the first create call.
        System.loadLibrary("ffdej");
    }
}
