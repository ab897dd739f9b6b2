/*
 * Turns an ordered list of media descriptions into a single concatenated ExoPlayer source. Each
 * item becomes one child source, built by MediaSourceBuilder from its media URI. Items are added
 * in list order, so window i of the result corresponds to list position i.
 */
package com.taldalio.dplayer;

import android.net.Uri;
import android.support.v4.media.MediaDescriptionCompat;

import com.google.android.exoplayer2.source.ConcatenatingMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.upstream.DataSource;

import java.util.ArrayList;

public class DMediaDescriptionExt {

    /**
     * An empty queue yields an empty concatenation. Both factories are handed to every
     * createMediaSource call.
     */
    public static ConcatenatingMediaSource toConcatenatedSource(ArrayList<MediaDescriptionCompat> queue,
                                                                DataSource.Factory cache, DataSource.Factory upstream) {
        ConcatenatingMediaSource source = new ConcatenatingMediaSource();
        for (MediaDescriptionCompat q : queue) {
            Uri uri = q.getMediaUri();
            MediaSource item = MediaSourceBuilder.createMediaSource(uri, cache, upstream);
            source.addMediaSource(item);
        }
        return source;
    }

}
