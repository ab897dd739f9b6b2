/*
 * Builds and drives the media playback notification for DMusicService. The constructor connects a
 * PlayerNotificationManager to the session token and to NotificationDescriptionAdapter, which
 * reads title, text, content intent and artwork from a MediaControllerCompat on that session.
 * Artwork comes from a one-entry cache keyed by icon URI. Misses are loaded by BitmapLoadRunnable
 * on serviceJob's executor and returned through handler. The notification follows whatever player
 * setPlayer passes on.
 */
package com.taldalio.dplayer;

import android.app.PendingIntent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.support.v4.media.MediaDescriptionCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.MediaSessionCompat;

import androidx.annotation.Nullable;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.PlayerNotificationManager;
import com.obtalin.R;

public class DNotificationManager {
    public DMusicService service;
    public Handler handler;
    public DServiceJob serviceJob;
    public PlayerNotificationManager notificationManager;

    /**
     * The notification shows the session's current item and reports through listener when it is
     * posted or cancelled; artwork loads on the job's executor.
     */
    public DNotificationManager(DMusicService service, MediaSessionCompat.Token token,
                                PlayerNotificationManager.NotificationListener listener, DServiceJob job) {
        this.service = service;
        this.serviceJob = job;
        // Bound to the constructing thread's looper; BitmapLoadRunnable posts its results here.
        this.handler = new Handler();
        MediaControllerCompat controller = new MediaControllerCompat(service, token);
        notificationManager = new PlayerNotificationManager.Builder(service, 0x7001, "dplayer_playback")
                .setChannelNameResourceId(R.string.app_name)
                .setMediaDescriptionAdapter(new NotificationDescriptionAdapter(controller))
                .setNotificationListener(listener)
                .build();
        notificationManager.setMediaSessionToken(token);
    }

    public final void setPlayer(Player player) {
        notificationManager.setPlayer(player);
    }

    public final void setSmallIcon(int icon) {
        notificationManager.setSmallIcon(icon);
    }

    public final class NotificationDescriptionAdapter implements PlayerNotificationManager.MediaDescriptionAdapter {
        public final MediaControllerCompat mediaController;
        /**
         * A null model falls back to default_art; DATA keeps the fetched source data in the disk
         * cache rather than decoded bitmaps.
         */
        public final RequestOptions requestOptions = new RequestOptions().fallback(R.drawable.default_art).diskCacheStrategy(DiskCacheStrategy.DATA);

        /**
         * One-entry artwork cache shared with BitmapLoadRunnable, which touches it only from code
         * posted to the handler.
         */
        public Uri lastIconUri;
        public Bitmap lastBitmap;

        public NotificationDescriptionAdapter(MediaControllerCompat controller) {
            mediaController = controller;
            // Starts as Uri.EMPTY with no bitmap, so the first icon request always misses the
            // cache.
            lastIconUri = Uri.EMPTY;
        }

        // Gives the background bitmap loader access to the enclosing manager.
        DNotificationManager getOwner() {
            return DNotificationManager.this;
        }

        @Nullable
        @Override
        public CharSequence getCurrentContentText(Player Player) {

            return mediaController.getMetadata().getDescription().getSubtitle();
        }

        @Override
        public CharSequence getCurrentContentTitle(Player player) {
            return mediaController.getMetadata().getDescription().getTitle();
        }

        @Nullable
        @Override
        public PendingIntent createCurrentContentIntent(Player Player) {
            return mediaController.getSessionActivity();
        }

        @Nullable
        @Override
        public Bitmap getCurrentLargeIcon(Player player, PlayerNotificationManager.BitmapCallback callback) {
            MediaDescriptionCompat desc = mediaController.getMetadata().getDescription();
            Uri uri = desc.getIconUri();

            // A missing icon URI is keyed as Uri.EMPTY so the equals check never sees null.
            if (uri == null) {
                uri = Uri.EMPTY;
            }
            // Example: the first request for URI A misses, records A and starts a load; if the
            // load finishes while lastIconUri is still A, lastBitmap is set and a later request
            // for A returns it here.
            if (uri.equals(lastIconUri) && lastBitmap != null) {
                lastIconUri = uri;
                return lastBitmap;
            } else {
                // Recording the new URI here makes a slower load for an older URI discard its
                // result.
                lastIconUri = uri;
                lastBitmap = null;
            }
            if (callback != null) {
                serviceJob.executor.execute(new BitmapLoadRunnable(this, uri, callback));
            }

            // The bitmap, if any, arrives later through callback.
            return null;
        }


    }

}
