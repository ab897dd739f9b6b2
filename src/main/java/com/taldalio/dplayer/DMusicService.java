/*
 * Runs a background media-playback service that owns one ExoPlayer, a media session and a playback
 * notification, and uses an in-memory list of media descriptions as the playback queue. onCreate
 * builds everything in a fixed order: the session, the notification manager, the process-wide
 * data-source factories (disk-cached when a writable cache directory exists), the session
 * connector with its preparer, navigator, queue editor and command receiver, and finally the
 * player. Session queue edits reach the list through QueueAdapter. Prepare requests rebuild a
 * concatenated source from the whole list, so player window indices line up with list indices.
 * Player-state and notification callbacks move the service into and out of the foreground, tracked
 * by the foreground flag.
 */
package com.taldalio.dplayer;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaDescriptionCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.media.MediaBrowserServiceCompat;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.audio.AudioAttributes;
import com.google.android.exoplayer2.database.StandaloneDatabaseProvider;
import com.google.android.exoplayer2.ext.mediasession.MediaSessionConnector;
import com.google.android.exoplayer2.ext.mediasession.RepeatModeActionProvider;
import com.google.android.exoplayer2.ext.mediasession.TimelineQueueNavigator;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;
import com.google.android.exoplayer2.source.BaseMediaSource;
import com.google.android.exoplayer2.source.ConcatenatingMediaSource;
import com.google.android.exoplayer2.ui.PlayerNotificationManager;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.cache.CacheDataSource;
import com.google.android.exoplayer2.upstream.cache.LeastRecentlyUsedCacheEvictor;
import com.google.android.exoplayer2.upstream.cache.SimpleCache;
import com.google.android.exoplayer2.util.Util;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import okhttp3.OkHttpClient;

public class DMusicService extends MediaBrowserServiceCompat {

    /**
     * Static, so they are built once per process in onCreate (only while still null) and reused by
     * later service instances and by the static QueueSourceFactory.
     */
    public static DataSource.Factory cacheDataSourceFactory;
    public static DataSource.Factory defaultDataSourceFactory;

    /**
     * Ordered playback queue. Every full rebuild concatenates it in this order, and QueueNavigator
     * indexes it by player window, so list positions must stay in step with the player timeline.
     */
    public final ArrayList<MediaDescriptionCompat> queue = new ArrayList<>();

    public MediaSessionCompat mediaSession;
    public MediaSessionConnector sessionConnector;
    public ExoPlayer player;
    public DNotificationManager notificationManager;
    /**
     * True between a successful startForeground call and the next stopForeground.
     * onNotificationPosted checks it so foreground is entered only once per ongoing period.
     */
    public boolean foreground = false;

    /**
     * Passed to the player with handleAudioFocus set to true, so the player itself requests and
     * reacts to audio focus for music playback.
     */
    public final AudioAttributes audioAttributes = new AudioAttributes.Builder()
            .setContentType(C.AUDIO_CONTENT_TYPE_MUSIC)
            .setUsage(C.USAGE_MEDIA)
            .build();
    public final PlayerEventListener playerListener = new PlayerEventListener();


    /**
     * Created first in onCreate because the notification manager constructor takes it. It is shut
     * down in onDestroy.
     */
    public DServiceJob job;

    @Override
    public void onCreate() {
        super.onCreate();

        this.job = new DServiceJob();

        Context context = this;
        // From Android 12 on, a PendingIntent must declare its mutability, so FLAG_MUTABLE is
        // passed there; older versions get no flags.
        int flagMutable = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_MUTABLE : 0;
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
                getPackageManager().getLaunchIntentForPackage(context.getPackageName()), flagMutable);
        MediaSessionCompat mediaSession = new MediaSessionCompat(context, "DPlaybackService");
        mediaSession.setSessionActivity(pendingIntent);
        mediaSession.setActive(true);
        this.mediaSession = mediaSession;
        // Publishing the session token lets connected browser clients obtain a controller for this
        // session.
        this.setSessionToken(mediaSession.getSessionToken());

        MediaSessionCompat.Token token = mediaSession.getSessionToken();
        NotificationCallback callback = new NotificationCallback();
        this.notificationManager = new DNotificationManager(this, token, callback, this.job);

        // SimpleCache allows only one instance per directory in a process, so the static null
        // check keeps a recreated service from opening the same cache directory a second time.
        if (cacheDataSourceFactory == null) {
            Util.getUserAgent(context, "dplayer");
            DataSource.Factory factory = null;
            OkHttpClient httpClient = MediaSourceBuilder.getHttpClient();
            File cacheRoot;
            // getExternalCacheDir returns null when external storage is unavailable; in that case
            // the app's internal cache directory is used instead.
            File externalFilesDir = context.getExternalCacheDir();
            if (externalFilesDir != null) {
                cacheRoot = externalFilesDir;
            } else {
                cacheRoot = context.getCacheDir();
            }
            File cacheDir = new File(cacheRoot, ".dplayer-cache");
            // Probe whether the cache directory is writable
            boolean available = false;
            try {
                if (!cacheDir.exists()) {
                    cacheDir.mkdirs();
                }
                File tempFile = new File(cacheDir, "test");
                // A probe file left over from an earlier run is deleted instead of created; either
                // success proves write access. The mkdirs result is ignored, because a missing
                // directory shows up as an IOException from createNewFile. Any exception leaves
                // available false.
                if (tempFile.exists()) {
                    available = tempFile.delete();
                } else {
                    available = tempFile.createNewFile();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Without a writable directory there is no disk cache, and the plain default factory
            // is used for the first slot.
            if (!available) {
                factory = MediaSourceBuilder.getDefaultDataSourceFactory(context);
            } else {
                // Least-recently-used entries are evicted once the cache exceeds 360 * 1024 * 1024
                // = 377,487,360 bytes.
                SimpleCache simpleCache = new SimpleCache(cacheDir,
                        new LeastRecentlyUsedCacheEvictor(360 * 1024 * 1024),
                        new StandaloneDatabaseProvider(context));
                DataSource.Factory upStreamFactory = new DefaultHttpDataSource.Factory();
                // FLAG_IGNORE_CACHE_ON_ERROR makes reads bypass the cache and go to the HTTP
                // upstream after a cache error, instead of failing playback.
                factory = new CacheDataSource.Factory()
                        .setCache(simpleCache)
                        .setUpstreamDataSourceFactory(upStreamFactory)
                        .setFlags(CacheDataSource.FLAG_IGNORE_CACHE_ON_ERROR);
            }
            cacheDataSourceFactory = factory;
        }
        // This factory is passed as the second factory to every
        // MediaSourceBuilder.createMediaSource call, both here and in QueueSourceFactory.
        if (defaultDataSourceFactory == null) {
            Util.getUserAgent(context, "dplayer");
            defaultDataSourceFactory = MediaSourceBuilder.getDefaultDataSourceFactory(this);
        }

        // Both objects must exist before any DTimelineQueueEditor is built, because every editor
        // is given them.
        this.queueAdapter = new QueueAdapter();
        this.sourceFactory = new QueueSourceFactory();
        MediaSessionConnector sessionConnector = new MediaSessionConnector(this.mediaSession);
        sessionConnector.setPlaybackPreparer(new PlaybackPreparerImpl());
        sessionConnector.setQueueNavigator(new QueueNavigator(this.mediaSession));
        // The queue is still empty at this point, so this first editor wraps an empty
        // concatenation that is never given to the player. onPrepare and onPrepareFromMediaId swap
        // in an editor that holds the source the player actually plays.
        ConcatenatingMediaSource mediaSource = DMediaDescriptionExt.toConcatenatedSource(
                this.queue, cacheDataSourceFactory, defaultDataSourceFactory);
        sessionConnector.setQueueEditor(new DTimelineQueueEditor(mediaSession.getController(), mediaSource,
                this.queueAdapter, this.sourceFactory));
        sessionConnector.setCustomActionProviders(new RepeatModeActionProvider(this));
        sessionConnector.registerCustomCommandReceiver(new CustomCommandReceiver());
        // Maps a playback error to the (code, message) pair that the connector reports in the
        // session playback state.
        sessionConnector.setErrorMessageProvider(error -> Pair.create(error.errorCode, error.getMessage()));
        this.sessionConnector = sessionConnector;

        // Playback starts once the library default duration is buffered and resumes after a
        // rebuffer at 2500 ms. Loading aims for 5000 to 15000 ms ahead. Because time is
        // prioritized over size, loading continues up to 5 s even after the byte target (left at
        // its default) is reached.
        DefaultLoadControl loadControl = new DefaultLoadControl.Builder()
                .setBufferDurationsMs(5000,
                        15000,
                        DefaultLoadControl.DEFAULT_BUFFER_FOR_PLAYBACK_MS,
                        2500)
                .setPrioritizeTimeOverSizeThresholds(true)
                .setTargetBufferBytes(C.LENGTH_UNSET)
                .build();
        ExoPlayer player = new ExoPlayer.Builder(context)
                .setLoadControl(loadControl)
                .build();
        // true lets the player handle audio focus according to the attributes above.
        player.setAudioAttributes(this.audioAttributes, true);
        // Playback pauses when audio becomes noisy, for example when headphones are unplugged.
        player.setHandleAudioBecomingNoisy(true);
        player.addListener(this.playerListener);
        this.player = player;
        // The player is attached to the connector and the notification manager only after its
        // listener is registered, so the listener sees every state change they cause.
        this.sessionConnector.setPlayer(player);
        this.notificationManager.setPlayer(player);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // The session is deactivated and released before the player. The listener is removed
        // before release, so state callbacks no longer reach the notification manager during
        // teardown.
        this.mediaSession.setActive(false);
        this.mediaSession.release();
        this.job.shutdown();
        this.player.removeListener(this.playerListener);
        this.player.release();
    }

    @Nullable
    @Override
    public BrowserRoot onGetRoot(@NonNull String clientPackageName, int clientUid, @Nullable Bundle rootHints) {
        // Every client gets the same root id, whatever its package or uid; returning null here
        // would refuse the connection instead.
        return new BrowserRoot("__ROOT__", null);
    }

    @Override
    public void onLoadChildren(@NonNull String parentId, @NonNull Result<List<MediaBrowserCompat.MediaItem>> result) {
        // parentId is ignored, and the whole queue is returned. Flag 0 marks each item as neither
        // browsable nor playable.
        ArrayList<MediaBrowserCompat.MediaItem> items = new ArrayList<>();
        for (MediaDescriptionCompat item : queue) {
            Bundle extras = item.getExtras();
            if (extras != null) {
                extras.getInt("com.taldalio.dplayer.MEDIA_FLAG", 0);
            }
            items.add(new MediaBrowserCompat.MediaItem(item, 0));
        }
        result.sendResult(items);
    }

    @Override
    public void onSearch(@NonNull String query, Bundle extras, @NonNull Result<List<MediaBrowserCompat.MediaItem>> result) {
        // The query is ignored, so a search returns the whole queue, just as onLoadChildren does.
        ArrayList<MediaBrowserCompat.MediaItem> items = new ArrayList<>();
        for (MediaDescriptionCompat item : queue) {
            Bundle bundleExtras = item.getExtras();
            if (bundleExtras != null) {
                bundleExtras.getInt("com.taldalio.dplayer.MEDIA_FLAG", 0);
            }
            items.add(new MediaBrowserCompat.MediaItem(item, 0));
        }
        result.sendResult(items);
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
        // Removing the app task stops playback and empties the player, while the queue list is
        // kept. stop moves the player to idle, which the listener handles by detaching it from the
        // notification manager.
        player.stop();
        player.clearMediaItems();
    }

    @Override
    public void onTimeout(int startId, int fgsType) {
        stopSelf();
    }

    /**
     * Builds the source for a single queue item from its media URI using the shared static
     * factories. It is static because it reads only those statics.
     */
    public static final class QueueSourceFactory implements DTimelineQueueEditor.MediaSourceFactory {
        @Nullable
        @Override
        public BaseMediaSource createMediaSource(MediaDescriptionCompat description) {
            Uri uri = description.getMediaUri();
            return MediaSourceBuilder.createMediaSource(uri, DMusicService.cacheDataSourceFactory, DMusicService.defaultDataSourceFactory);
        }
    }

    /**
     * Assigned in onCreate and passed to every DTimelineQueueEditor.
     */
    public QueueSourceFactory sourceFactory;

    /**
     * Applies queue edits to the list by plain list index. Out-of-range positions throw
     * IndexOutOfBoundsException from ArrayList.
     */
    public final class QueueAdapter implements DTimelineQueueEditor.QueueDataAdapter {

        @Override
        public void add(int position, MediaDescriptionCompat description) {
            queue.add(position, description);
        }

        @Override
        public void append(MediaDescriptionCompat description) {
            queue.add(description);
        }

        @Override
        public void move(int from, int to) {
            // The target index applies to the list after removal. For example, [A,B,C] with
            // move(0,2) removes A to give [B,C], then inserts at 2 to give [B,C,A].
            MediaDescriptionCompat item = queue.remove(from);
            queue.add(to, item);
        }

        @Override
        public void remove(int position) {
            queue.remove(position);
        }

        @Override
        public MediaDescriptionCompat get(String mediaId) {
            for (MediaDescriptionCompat desc : queue) {
                if (TextUtils.equals(mediaId, desc.getMediaId())) {
                    return desc;
                }
            }
            return null;
        }

        @Override
        public ArrayList<MediaDescriptionCompat> getPage(int page, int pageSize) {
            // Pages are zero-based. With 7 items and pageSize 3, page 2 covers indices 6 to 7 and
            // returns one item. Page 3 starts at 9, past the end, so the loop never runs and the
            // list is empty.
            int startIndex = page * pageSize;
            int endIndex = Math.min(startIndex + pageSize, queue.size());
            ArrayList<MediaDescriptionCompat> subset = new ArrayList<>();
            for (int i = startIndex; i < endIndex; i++) {
                subset.add(queue.get(i));
            }
            return subset;
        }

        @Override
        public void clear() {
            // The player is stopped and cleared as well, so that it keeps no windows without a
            // matching queue entry.
            queue.clear();
            player.stop();
            player.clearMediaItems();
            player.setPlayWhenReady(false);
        }
    }

    public final class QueueNavigator extends TimelineQueueNavigator {
        public QueueNavigator(MediaSessionCompat mediaSession) {
            super(mediaSession);
        }

        @Override
        public MediaDescriptionCompat getMediaDescription(Player player, int windowIndex) {
            // windowIndex is used directly as a list index. If the timeline has more windows than
            // the queue has entries, get throws. Extras are not copied into the returned
            // description.
            MediaDescriptionCompat item = queue.get(windowIndex);
            return new MediaDescriptionCompat.Builder()
                    .setMediaId(item.getMediaId())
                    .setTitle(item.getTitle())
                    .setSubtitle(item.getSubtitle())
                    .setMediaUri(item.getMediaUri())
                    .setIconUri(item.getIconUri())
                    .setDescription(item.getDescription())
                    .build();
        }
    }

    public final class PlaybackPreparerImpl implements MediaSessionConnector.PlaybackPreparer {
        @Override
        public long getSupportedPrepareActions() {
            // Only the media-id actions are advertised; the search and URI callbacks below do
            // nothing.
            return PlaybackStateCompat.ACTION_PREPARE_FROM_MEDIA_ID
                    | PlaybackStateCompat.ACTION_PLAY_FROM_MEDIA_ID;
        }

        @Override
        public void onPrepare(boolean playWhenReady) {
            // This acts only when playback is requested and the current window exists in the
            // queue. It rebuilds the player from the whole queue and keeps the same window and
            // position. For example, window 2 at 30000 ms seeks back to window 2 at 30000 ms and
            // plays.
            if (player == null || !playWhenReady) {
                return;
            }
            int window = player.getCurrentMediaItemIndex();
            if (window < 0 || window >= queue.size()) {
                return;
            }
            // The position is read before stop and clearMediaItems discard the current timeline.
            long position = player.getCurrentPosition();
            player.stop();
            player.clearMediaItems();
            ConcatenatingMediaSource source = DMediaDescriptionExt
                    .toConcatenatedSource(queue, cacheDataSourceFactory, defaultDataSourceFactory);
            // The editor is replaced so that it wraps the same concatenated source the player is
            // about to play, and queue edits reach the live timeline.
            DTimelineQueueEditor queueEditor = new DTimelineQueueEditor(
                    mediaSession.getController(), source, queueAdapter, sourceFactory);
            sessionConnector.setQueueEditor(queueEditor);
            player.setMediaSource(source);
            player.prepare();
            player.seekTo(window, position);
            player.setPlayWhenReady(true);
        }

        @Override
        public void onPrepareFromMediaId(String mediaId, boolean playWhenReady, @Nullable Bundle extras) {
            // Finds the first queue item with this id. An unknown id leaves the player untouched.
            int index = -1;
            int size = queue.size();
            for (int i = 0; i < size; ++i) {
                MediaDescriptionCompat item = queue.get(i);
                if (TextUtils.equals(mediaId, item.getMediaId())) {
                    index = i;
                    break;
                }
            }
            if (index != -1) {
                // The optional seekTo extra is a start position in milliseconds within the found
                // item; it defaults to 0.
                long position = (extras != null) ? extras.getLong("seekTo", 0) : 0;
                player.stop();
                player.clearMediaItems();
                ConcatenatingMediaSource source = DMediaDescriptionExt
                        .toConcatenatedSource(queue, cacheDataSourceFactory, defaultDataSourceFactory);
                DTimelineQueueEditor queueEditor = new DTimelineQueueEditor(
                        mediaSession.getController(), source, queueAdapter, sourceFactory);
                sessionConnector.setQueueEditor(queueEditor);
                player.setMediaSource(source);
                player.prepare();
                player.seekTo(index, position);
                // Unlike onPrepare, the caller's playWhenReady is applied as given, so a prepare
                // without play leaves the item paused at the position.
                player.setPlayWhenReady(playWhenReady);
            }
        }

        @Override
        public void onPrepareFromSearch(String s, boolean playWhenReady, @Nullable Bundle extras) {

        }

        @Override
        public void onPrepareFromUri(Uri uri, boolean playWhenReady, @Nullable Bundle extras) {

        }

        @Override
        public boolean onCommand(Player player, String command, @Nullable Bundle extras, @Nullable ResultReceiver cb) {
            // Returning false leaves every command to the other registered receivers.
            return false;
        }
    }

    public final class CustomCommandReceiver implements MediaSessionConnector.CommandReceiver {
        @Override
        public boolean onCommand(Player player, String command, @Nullable Bundle extras, @Nullable ResultReceiver cb) {
            // Known commands return true even when their extra is missing or invalid, in which
            // case nothing changes. Unknown commands return false so that other receivers can try
            // them.
            switch (command) {
                case "DCMD_SET_SESSION_ACTIVITY": {
                    PendingIntent sessionActivity = null;
                    if (extras != null) {
                        sessionActivity = extras.getParcelable("EXTRA_PENDING_INTENT");
                    }
                    if (sessionActivity != null) {
                        mediaSession.setSessionActivity(sessionActivity);
                    }
                    break;
                }
                case "DCMD_SET_SMALL_ICON": {
                    int icon = 0;
                    if (extras != null) {
                        icon = extras.getInt("EXTRA_SMALL_ICON", 0);
                    }
                    // An icon of 0 means the extra was absent, so the current small icon is kept.
                    if (icon != 0) {
                        notificationManager.setSmallIcon(icon);
                    }
                    break;
                }
                default: {
                    return false;
                }
            }
            return true;
        }
    }

    public final class PlayerEventListener implements Player.Listener {
        @Override
        public void onPlaybackStateChanged(int state) {
            DMusicService service = DMusicService.this;
            // Ready and buffering states show the notification for the player. When paused, the
            // service leaves the foreground but keeps the notification (stopForeground(false)).
            // Idle and ended states detach the player from the notification manager.
            if (state == ExoPlayer.STATE_READY || state == ExoPlayer.STATE_BUFFERING) {
                service.notificationManager.setPlayer(service.player);
                if (!service.player.getPlayWhenReady()) {
                    DMusicService.this.stopForeground(false);
                    DMusicService.this.foreground = false;
                }
            } else {
                service.notificationManager.setPlayer(null);
            }
        }

        @Override
        public void onPlayerError(PlaybackException error) {
            Log.e("DPlaybackService", "onPlayerError errorCode:" + error.errorCode + ",ErrorCodeName:" + error.getErrorCodeName() + "msg:" + error.getMessage());
        }
    }

    public final class NotificationCallback implements PlayerNotificationManager.NotificationListener {
        @Override
        public void onNotificationCancelled(int notificationId, boolean dismissedByUser) {
            stopForeground(true);
            DMusicService.this.foreground = false;
            DMusicService.this.stopSelf();
        }

        @Override
        public void onNotificationPosted(int notificationId, Notification notification, boolean ongoing) {
            // Only ongoing notifications promote the service. startForegroundService first puts
            // the service in the started state, so it outlives its bound clients. startForeground
            // then attaches the notification. If this throws, the flag stays false and the next
            // ongoing post tries again.
            if (ongoing && !DMusicService.this.foreground) {
                try {
                    Context context = DMusicService.this;
                    context = context.getApplicationContext();
                    Intent intent2 = new Intent(context, DMusicService.class);
                    ContextCompat.startForegroundService(context, intent2);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        // From Android 10 on, the foreground service type is passed explicitly as
                        // media playback.
                        DMusicService.this.startForeground(notificationId, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PLAYBACK);
                    } else {
                        DMusicService.this.startForeground(notificationId, notification);
                    }
                    DMusicService.this.foreground = true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Assigned in onCreate before the first queue editor is built; the editors and the preparer
     * both use it.
     */
    public DMusicService.QueueAdapter queueAdapter;

}
