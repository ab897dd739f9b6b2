package callback;

import android.os.Bundle;
import android.support.v4.media.MediaDescriptionCompat;

import com.obtalin.event.ClientEvent;
import com.obtalin.model.SongSummary;
import com.taldalio.dplayer.DMusicServiceConnection;

import de.greenrobot.event.EventBus;

/**
 * When the player moves to another song, announces that song's summary (event 1049, as a song
 * load does) so an open player screen follows it.
 */
public final class SongLoadCallback implements DMusicServiceConnection.Callback<MediaDescriptionCompat> {
    public final long songId;

    public SongLoadCallback(long songId) {
        this.songId = songId;
    }

    @Override
    public final void onResult(MediaDescriptionCompat description) {
        Bundle extras = description == null ? null : description.getExtras();
        if (extras == null) {
            return;
        }
        extras.setClassLoader(SongSummary.class.getClassLoader());
        SongSummary summary = extras.getParcelable("SongSummary");
        if (summary != null && summary.songId == songId) {
            EventBus.getDefault().post(new ClientEvent(1049, summary));
        }
    }
}
