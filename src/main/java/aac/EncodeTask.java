/*
 * Gives the StaticCachePool a new, empty MediaData each time it has to make an instance, so a
 * newly made packet starts with default contents.
 */
package aac;

import com.obtalin.media.AacAudioEncoder;
import com.obtalin.media.MediaData;
import com.obtalin.util.StaticCachePool;

/**
 * Pool of the MediaData packets an AacAudioEncoder passes between the record and encoder threads.
 */
public final class EncodeTask extends StaticCachePool<MediaData> {
    public EncodeTask(AacAudioEncoder encoder) {
    }

    @Override
    public final MediaData createInstance() {
        return new MediaData();
    }
}
