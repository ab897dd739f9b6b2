/*
 * Contract for a music player exposing play state, start and position, with listener types for
 * output chunks and progress.
 */
package com.obtalin.audio;

public interface IMusicPlayer {

    int getPlayState();

    void start();

    long getPosition();

    interface OnMusicOutputListener {

        void onMusicOutput(int dataSize, byte[] szData);
    }

    interface OnPlaybackPositionUpdateListener {
    }

    interface OnProgressListener {

        void onProgress(int nCurrentTime, int nTotalTime);
    }
}
