/*
 * Declares an iterable source of media descriptions, with an empty nested PerformAction interface.
 */
package com.taldalio.dplayer;

import android.support.v4.media.MediaDescriptionCompat;

public interface DMusicSource extends Iterable<MediaDescriptionCompat> {
    interface PerformAction {
    }
}
