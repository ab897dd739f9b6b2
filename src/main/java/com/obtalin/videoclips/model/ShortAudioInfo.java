/*
 * Holds display, download and playback state for one clip, with no logic of its own.
 */
package com.obtalin.videoclips.model;

/**
 * A music clip offered for a short video; downloadState 1 is downloading, 2 downloaded, and
 * duration is in seconds.
 */
public class ShortAudioInfo {
    public String name;
    public String singer;
    public String coverUrl;
    public int duration;
    public int downloadState;
    public int downloadProgress;
    public boolean isPlaying;
}
