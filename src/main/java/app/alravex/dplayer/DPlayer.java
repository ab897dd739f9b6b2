/*
 * Wraps a media-browser connection to the music service behind a lazily created shared instance
 * and turns the service's state into app-wide events. The constructor builds the connection and
 * registers three LiveData observers that stay registered for the life of the instance. On connect
 * it sends setup commands; on playback-state changes it caches the state and posts one of two
 * EventBus events; on metadata changes it records the new media id and asks the service for that
 * queue item. The play methods clear the service queue by command, add items through the media
 * controller, then start playback by media id from position zero.
 */
package app.alravex.dplayer;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.media.MediaDescriptionCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;

import app.alravex.R;

import callback.CallbackWrapper;
import callback.SongLoadCallback;

import com.taldalio.dplayer.DMusicService;
import com.taldalio.dplayer.DMusicServiceConnection;
import com.taldalio.dplayer.MediaItemResultCallback;
import com.obtalin.AppApplication;
import com.obtalin.activity.WorkActivity;
import com.obtalin.event.EventData;
import com.obtalin.model.SongSummary;

import de.greenrobot.event.EventBus;

import java.util.List;

public class DPlayer {

    /**
     * Shared instance assigned by getInstance on first use.
     */
    public static DPlayer instance;

    public final DMusicServiceConnection connection;

    /**
     * Last state seen by the playback observer, compared against each update so events are posted
     * only on transitions.
     */
    public int playbackState = PlaybackStateCompat.STATE_NONE;

    /**
     * Numeric id of the last song whose metadata triggered a queue-item fetch; 0 means none yet.
     */
    public long currentMediaId = 0;

    // empty states provided by the service connection
    public static final PlaybackStateCompat defaultPlaybackState = DMusicServiceConnection.EMPTY_PLAYBACK_STATE;
    public static final MediaMetadataCompat defaultMetadata = DMusicServiceConnection.EMPTY_METADATA;

    /**
     * Synchronized so two threads calling at once on first use still create a single instance.
     */
    public static synchronized DPlayer getInstance() {
        if (instance == null) {
            instance = new DPlayer();
        }
        return instance;
    }

    public DPlayer() {
        // Connect to the music service to send commands and observe its state.
        Context appContext = AppApplication.getAvalibleContext();
        connection =
                new DMusicServiceConnection(appContext,
                        new ComponentName(appContext, DMusicService.class));

        // Runs on each connect and disconnect; setup is resent on every reconnect and skipped when
        // the value is false.
        connection.connected.observeForever(
                isConnected -> {
                    Log.e("DPlayer", "DMusicService isConnected:" + isConnected);
                    if (isConnected) {
                        Bundle iconArgs = new Bundle();
                        iconArgs.putInt("EXTRA_SMALL_ICON", R.drawable.mipush_notification);
                        connection.sendCommand("DCMD_SET_SMALL_ICON", iconArgs, null);
                        Context context = AppApplication.getAvalibleContext();
                        Intent intent = new Intent(context, WorkActivity.class);
                        // From Android 12 (API 31) a PendingIntent must state its mutability, so
                        // the flag is added only there and 0 is passed below it.
                        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_MUTABLE : 0);
                        Bundle activityArgs = new Bundle();
                        activityArgs.putParcelable("EXTRA_PENDING_INTENT", pendingIntent);
                        connection.sendCommand("DCMD_SET_SESSION_ACTIVITY", activityArgs, null);

                        // Transport controls are null until a controller exists, so repeat mode is
                        // set only when available.
                        MediaControllerCompat.TransportControls controls = connection.getTransportControls();
                        if (controls != null) {
                            controls.setRepeatMode(PlaybackStateCompat.REPEAT_MODE_ALL);
                        }
                    }
                });

        connection.playbackState.observeForever(
                playbackState -> {
                    // A null state resets the cache to STATE_NONE without posting, so the next
                    // real state always counts as a change.
                    if (playbackState == null) {
                        DPlayer.this.playbackState = PlaybackStateCompat.STATE_NONE;
                        return;
                    }

                    int state = playbackState.getState();
                    if (state != DPlayer.this.playbackState) {
                        DPlayer.this.playbackState = state;
                        // Connecting, buffering and playing are grouped as active and post 2033;
                        // any other state posts 2034. Example: PLAYING then PAUSED posts 2034
                        // once, and a repeated PAUSED posts nothing.
                        if (state == PlaybackStateCompat.STATE_CONNECTING || state == PlaybackStateCompat.STATE_BUFFERING || state == PlaybackStateCompat.STATE_PLAYING) {
                            EventData event = new EventData(2033);
                            EventBus.getDefault().post(event);
                        } else {
                            EventData event = new EventData(2034);
                            EventBus.getDefault().post(event);
                        }
                    }
                });

        connection.metadata.observeForever(
                metadata -> {
                    if (metadata == null) {
                        return;
                    }
                    String mediaId = metadata.getString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID);
                    if (!TextUtils.isEmpty(mediaId)) {
                        long id = 0;
                        // A non-numeric id leaves id at 0, which the check below ignores.
                        try {
                            id = Long.parseLong(mediaId);
                        } catch (Exception e) {
                        }
                        // Ignores ids that are zero or unchanged, so repeated metadata for song 42
                        // fetches its queue item only once until another id arrives.
                        if (id > 0 && id != currentMediaId) {
                            currentMediaId = id;

                            fetchQueueItem(String.valueOf(id), new SongLoadCallback(id));
                        }
                    }
                });
    }

    /**
     * Replaces the service queue with the given list and plays song, or the first item when song
     * is null; an empty list with a null song only clears the queue.
     */
    public void playQueue(List<SongSummary> queue, SongSummary song) {
        connection.sendCommand("player_queue_clear", null, null);

        for (SongSummary item : queue) {
            MediaDescriptionCompat mediaQueueItem = item.toMediaDescription();
            // Items are added only while connected; if the connection is down an item is skipped
            // without retry.
            if (connection.ensureConnected()) {
                connection.mediaController.addQueueItem(mediaQueueItem);
            }
        }

        if (song == null && queue.size() > 0) {
            song = queue.get(0);
        }
        if (song != null) {
            long songId = song.songId;
            MediaControllerCompat.TransportControls controls = connection.getTransportControls();
            if (controls != null) {
                Bundle bundle = new Bundle();
                bundle.putLong("seekTo", 0L);
                controls.playFromMediaId(String.valueOf(songId), bundle);
            }
        }
    }

    /**
     * Returns 0 when there is no metadata or its media id does not parse as a number.
     */
    public long getCurrentSongId() {
        long result = 0;
        MediaMetadataCompat metadata = connection.metadata.getValue();
        if (metadata != null) {
            String mediaId = metadata.getString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID);
            try {
                result = Long.parseLong(mediaId);
            } catch (Exception e) {
            }
        }
        return result;
    }

    /**
     * Compares media ids as text, so songId 7 matches "7" but not "07"; returns false when there
     * is no metadata.
     */
    public boolean isCurrentSong(long songId) {
        boolean result = false;
        MediaMetadataCompat metadata = connection.metadata.getValue();
        if (metadata != null) {
            CharSequence mediaId = metadata.getText(MediaMetadataCompat.METADATA_KEY_MEDIA_ID);
            result = TextUtils.equals(mediaId, String.valueOf(songId));
        }
        return result;
    }

    public void stopPlayback() {
        MediaControllerCompat.TransportControls controls = connection.getTransportControls();
        if (controls != null) {
            controls.stop();
        }
    }

    /**
     * Plays one song as a single-item queue; a null song only clears the queue.
     */
    public void playSong(SongSummary song) {
        connection.sendCommand("player_queue_clear", null, null);

        if (song != null) {
            MediaDescriptionCompat mediaQueueItem = song.toMediaDescription();
            if (connection.ensureConnected()) {
                connection.mediaController.addQueueItem(mediaQueueItem);
            }

            long songId = song.songId;
            MediaControllerCompat.TransportControls controls = connection.getTransportControls();
            if (controls != null) {
                Bundle bundle = new Bundle();
                bundle.putLong("seekTo", 0L);
                controls.playFromMediaId(String.valueOf(songId), bundle);
            }
        }
    }

    /**
     * Sends the media id as a command argument; the reply reaches callback through the wrapper and
     * MediaItemResultCallback.
     */
    public void fetchQueueItem(@NonNull String mediaId, @NonNull DMusicServiceConnection.Callback callback) {
        // asks the service for the queue item with this media id
        CallbackWrapper wrapper = new CallbackWrapper(callback);
        Bundle args = new Bundle();
        args.putString("MEDIA_ID", mediaId);
        connection.sendCommand("player_queue_item_get", args, new MediaItemResultCallback(wrapper));
    }
}
