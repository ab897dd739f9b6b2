/*
 * Native MP3 decoder backed by the "auraj" library, which loads when the class initializes. The
 * constructor calls create, so native state exists before decode, decodeInterleaved or the header
 * getters are used; finalize calls close.
 */
package com.obtalin.audio;

import com.obtalin.AppApplication;

public class Mp3Decoder {
    private long context;

    static {
        com.getkeepsafe.relinker.ReLinker.loadLibrary(AppApplication.getAvalibleContext(), "auraj");
    }

    public native int create();
    public native int close();
    public native int decode(byte[] in, byte[] outLeft, byte[] outRight);
    public native int decodeInterleaved(byte[] in, byte[] outMixed);
    public native int headerParsed();

    public native int getChannels();
    public native int getSamplerate();
    public native int getFrameSize();
    public native int getBitrate();

    public Mp3Decoder() {
        create();
    }

    @Override
    protected void finalize() throws Throwable {
        close();
        super.finalize();
    }
}
