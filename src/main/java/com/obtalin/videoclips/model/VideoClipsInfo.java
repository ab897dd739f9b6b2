/*
 * A plain holder; type decides whether a row uses title or summary.
 */
package com.obtalin.videoclips.model;

import com.obtalin.model.SongSummary;

/**
 * A row of the short-video list: type 0 is a clip with its work in summary, type 1 a title row.
 */
public class VideoClipsInfo {
    public int type;
    public String title;
    public SongSummary summary;
}
