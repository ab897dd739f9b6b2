/*
 * Announces the summary only when it belongs to the song id given at construction.
 */
package callback;

import com.obtalin.event.ClientEvent;
import com.obtalin.model.SongSummary;
import com.taldalio.dplayer.DMusicServiceConnection;

import de.greenrobot.event.EventBus;

/**
 * When the player moves to another song, announces that song's summary (event 1049, as a song
 * load does) so an open player screen follows it.
 */
public final class SongLoadCallback implements DMusicServiceConnection.Callback<SongSummary> {
    public final long songId;

    public SongLoadCallback(long songId) {
        this.songId = songId;
    }

    @Override
    public final void onResult(SongSummary summary) {
        // A null summary, or one for another song, is ignored, so only the song this callback was
        // made for is announced.
        if (summary != null && summary.songId == songId) {
            EventBus.getDefault().post(new ClientEvent(1049, summary));
        }
    }
}
