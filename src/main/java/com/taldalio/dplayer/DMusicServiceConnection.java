/*
 * Keeps a connection to a media browser service and mirrors the service session's state into
 * LiveData fields that observers read. The constructor posts empty defaults and starts connecting;
 * once connected, MediaConnectionCallback builds a MediaControllerCompat and registers
 * MediaControllerCallback, which posts metadata, playback state and network errors.
 * connectionState is shared between those callbacks and ensureConnected, which gates
 * getTransportControls and sendCommand: calls made before onConnected get false or null and only
 * trigger a connect. loadQueuePage sends a paged queue request through sendCommand and hands the
 * reply Bundle to a page callback.
 */
package com.taldalio.dplayer;

import android.content.ComponentName;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.lifecycle.MutableLiveData;

import com.obtalin.fragments.DataSourceCallback;

import java.util.ArrayList;

public class DMusicServiceConnection {
    /**
     * Lifecycle: ensureConnected moves DISCONNECTED to CONNECTING, onConnected moves to CONNECTED,
     * and suspension or failure goes back to DISCONNECTED.
     */
    private static final int STATE_DISCONNECTED = 0;
    private static final int STATE_CONNECTING = 1;
    private static final int STATE_CONNECTED = 2;

    /**
     * Posted at start, and whenever the session reports a null state or metadata without a media
     * id.
     */
    public static final PlaybackStateCompat EMPTY_PLAYBACK_STATE = new
            PlaybackStateCompat.Builder()
            .setState(PlaybackStateCompat.STATE_NONE, 0, 0f)
            .build();

    /**
     * An empty media id is how onMetadataChanged recognises "nothing playing".
     */
    public static final MediaMetadataCompat EMPTY_METADATA = new MediaMetadataCompat.Builder()
            .putString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID, "")
            .putLong(MediaMetadataCompat.METADATA_KEY_DURATION, 0)
            .build();

    public final MutableLiveData<Boolean> connected = new MutableLiveData<>();
    public final MutableLiveData<PlaybackStateCompat> playbackState = new
            MutableLiveData<>();
    public final MutableLiveData<MediaMetadataCompat> metadata = new MutableLiveData<>();
    public final MutableLiveData<Boolean> networkError = new MutableLiveData<>();

    public final MediaBrowserCompat browser;
    public final MediaConnectionCallback connectionCallback;
    /**
     * new Handler() binds to the constructing thread's Looper, so command results are delivered on
     * that thread, which must have a Looper.
     */
    public final Handler handler = new Handler();

    /**
     * Assigned in onConnected; read only after ensureConnected has reported a connection.
     */
    public MediaControllerCompat mediaController;
    public int connectionState = STATE_DISCONNECTED;

    public DMusicServiceConnection(Context context, ComponentName serviceComponent) {
        // postValue delivers on the main thread later, so observers see these defaults
        // asynchronously.
        connected.postValue(false);
        networkError.postValue(false);
        playbackState.postValue(EMPTY_PLAYBACK_STATE);
        metadata.postValue(EMPTY_METADATA);

        // For now, just assume we're not already connected.
        connectionCallback = new MediaConnectionCallback(context);
        browser = new MediaBrowserCompat(context, serviceComponent, connectionCallback, null);
        // The first call finds STATE_DISCONNECTED, switches to CONNECTING and calls
        // browser.connect().
        ensureConnected();
    }

    public final void loadQueuePage(final ArrayList data,
                              int pageIdx,
                              @NonNull DataSourceCallback listener) {
        final MediaPageCallback callback = new MediaPageCallback(this, data, pageIdx, listener);
        Bundle args = new Bundle();
        args.putInt("EXTRA_MEDIA_PAGE", pageIdx);
        // The page index and a fixed page size of 30 travel as extras of the command.
        args.putInt("EXTRA_MEDIA_PAGE_QTY", 30);
        if (!sendCommand("player_queue_page_get", args, new MediaPageResultCallback(callback))) {
            // Not connected yet (the call starts connecting): the load ends in an error, which can
            // be retried.
            listener.source.sendError(new IllegalStateException("error:not connected"));
        }
    }

    public final MediaControllerCompat.TransportControls getTransportControls() {
        if (!ensureConnected()) {
            return null;
        }
        return mediaController.getTransportControls();
    }

    /**
     * Returns true only when the command was actually dispatched; the reply's result code is
     * ignored and only its Bundle reaches the callback, which may be null.
     */
    public final boolean sendCommand(String command, Bundle parameters, ResultCallback callback) {
        if (!ensureConnected()) {
            return false;
        }
        mediaController.sendCommand(command, parameters, new ResultReceiver(handler) {
            @Override
            public final void onReceiveResult(int resultCode, Bundle resultData) {
                if (callback != null) {
                    callback.onResult(resultData);
                }
            }
        });
        return true;
    }

    /**
     * Starts a connection only from DISCONNECTED; while CONNECTING, repeated calls return false
     * without reconnecting, and true comes only after onConnected has run.
     */
    public final boolean ensureConnected() {
        if (connectionState == STATE_DISCONNECTED) {
            connectionState = STATE_CONNECTING;
            browser.connect();
            return false;
        }
        return connectionState == STATE_CONNECTED;
    }

    public interface Callback<T> {
        void onResult(T result);
    }

    public interface ResultCallback {
        void onResult(Bundle resultData);
    }

    public final class MediaControllerCallback extends MediaControllerCompat.Callback {

        @Override
        public final void onMetadataChanged(MediaMetadataCompat metadata) {
            // A null metadata object or an empty media id resets both metadata and playback state,
            // so observers don't keep a stale position for a finished item.
            if (metadata == null || TextUtils.isEmpty(metadata.getString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID))) {
                Log.e("DMusicServiceConnection", "onMetadataChanged:NOTHING_PLAYING");
                DMusicServiceConnection.this.metadata.postValue(EMPTY_METADATA);
                DMusicServiceConnection.this.playbackState.postValue(EMPTY_PLAYBACK_STATE);
            } else {
                Log.e("DMusicServiceConnection", "onMetadataChanged:" + metadata.getString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID));
                DMusicServiceConnection.this.metadata.postValue(metadata);
            }
        }

        @Override
        public final void onPlaybackStateChanged(PlaybackStateCompat state) {

            if (state == null) {
                Log.e("DMusicServiceConnection", "onPlaybackStateChanged:NULL");
            } else {
                Log.e("DMusicServiceConnection", "onPlaybackStateChanged:" + state.getState());
            }
            // Observers never receive null; a null state becomes EMPTY_PLAYBACK_STATE.
            DMusicServiceConnection.this.playbackState.postValue(state == null ? EMPTY_PLAYBACK_STATE : state);
        }

        @Override
        public final void onSessionDestroyed() {
            // Reuses the suspension path: state returns to DISCONNECTED and the browser
            // disconnects, so the next ensureConnected call reconnects.
            DMusicServiceConnection.this.connectionCallback.onConnectionSuspended();
        }

        @Override
        public final void onSessionEvent(String event, Bundle extras) {
            // Only the network-failure event is acted on; any other event is ignored.
            switch (event) {
                case "com.example.android.uamp.media.session.NETWORK_FAILURE":
                    DMusicServiceConnection.this.networkError.postValue(true);
                    break;
            }
        }


    }

    public final class MediaConnectionCallback extends MediaBrowserCompat.ConnectionCallback {
        public final Context context;

        public MediaConnectionCallback(Context context) {
            super();
            this.context = context;
        }

        @Override
        public final void onConnected() {

            try {
                // The session token is available only after the browser has connected, which is
                // why the controller is built here.
                mediaController = new MediaControllerCompat(context, browser.getSessionToken());
                mediaController.registerCallback(new MediaControllerCallback());
            } catch (Exception e) {
                e.printStackTrace();

            }
            connectionState = STATE_CONNECTED;
            connected.postValue(true);
        }

        @Override
        public final void onConnectionSuspended() {
            // Resetting the state lets a later ensureConnected call start a fresh connect.
            connectionState = STATE_DISCONNECTED;
            connected.postValue(false);
            try {

                browser.disconnect();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public final void onConnectionFailed() {
            // Unlike suspension, the browser is not disconnected here; the next ensureConnected
            // call simply tries again.
            connectionState = STATE_DISCONNECTED;
            connected.postValue(false);
            // The Service has refused our connection
        }
    }

}
