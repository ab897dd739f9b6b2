/*
 * Implements DMusicSource with an iterator() that never returns: throw null raises a
 * NullPointerException on every call.
 */
package com.taldalio.dplayer;

import android.support.v4.media.MediaDescriptionCompat;

import androidx.annotation.NonNull;

import java.util.Iterator;

public class TestMusicSource implements DMusicSource {

    @NonNull
    @Override
    public Iterator<MediaDescriptionCompat> iterator() {

        throw null;
    }
}
