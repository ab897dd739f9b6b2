/*
 * Pair of a title and a song list; the second constructor keeps the list it is given, not a copy.
 */
package com.obtalin.model;

import java.util.ArrayList;
import java.util.List;

public class DailyDataInfo {
    public String title;
    public List<SongInfo> songs;

    public DailyDataInfo() {
    }

    public DailyDataInfo(String title, ArrayList<SongInfo> songs) {
        this.songs = songs;
        this.title = title;
    }
}
