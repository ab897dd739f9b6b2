/*
 * Keeps the player's ConcatenatingMediaSource and a QueueDataAdapter in step as the media session
 * edits the queue. Add, remove, move and clear always apply the same index change to both, so
 * position i in queueData is the item the player has at window i. onCommand also answers custom
 * commands sent by DMusicServiceConnection, such as paged queue reads. It replies through the
 * ResultReceiver and reuses the request bundle as the reply.
 */
package com.taldalio.dplayer;

import android.os.Bundle;
import android.os.Parcelable;
import android.os.ResultReceiver;
import android.support.v4.media.MediaDescriptionCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ext.mediasession.MediaSessionConnector;
import com.google.android.exoplayer2.source.BaseMediaSource;
import com.google.android.exoplayer2.source.ConcatenatingMediaSource;
import com.google.android.exoplayer2.util.Util;

import java.util.ArrayList;
import java.util.List;

/**
 * Implementation of [MediaSessionConnector.QueueEditor], which allows controlling the
 * Timeline [ConcatenatingMediaSource] of the player.
 *
 *
 * The cached queue can be retrieved via [MediaControllerCompat.getQueue] and there are
 * methods like [MediaControllerCompat.addQueueItem] that indirectly call [ ][MediaSessionConnector.QueueEditor.onAddQueueItem] or [ ][MediaSessionConnector.QueueEditor.onRemoveQueueItem].
 *
 *
 * @property mediaController The [MediaControllerCompat] to get the cached queue from.
 * @property mediaSource The [ConcatenatingMediaSource] used as the timeline of
 * the player.
 * @property queueData Adapter to let the player's timeline follow the cached queue.
 * @property sourceFactory A helper factory to create media sources for [ ][MediaDescriptionCompat].
 */
public final class DTimelineQueueEditor implements MediaSessionConnector.QueueEditor, MediaSessionConnector.CommandReceiver {


    public final MediaControllerCompat mediaController;
    public final ConcatenatingMediaSource mediaSource;
    public final QueueDataAdapter queueData;
    public final MediaSourceFactory sourceFactory;
    public final MediaIdEqualityChecker idChecker;


    public DTimelineQueueEditor(MediaControllerCompat mediaController,
                                ConcatenatingMediaSource mediaSource,
                                QueueDataAdapter queueDataAdapter,
                                MediaSourceFactory mediaSourceFactory) {

        this.mediaController = mediaController;
        this.mediaSource = mediaSource;
        this.queueData = queueDataAdapter;
        this.sourceFactory = mediaSourceFactory;
        this.idChecker = new MediaIdEqualityChecker();

    }

    @Override
    public void onAddQueueItem(Player player, MediaDescriptionCompat description) {
        // The source is built first so an item the factory rejects with null goes into neither
        // list, keeping their indices aligned.
        BaseMediaSource mediaSrc = sourceFactory.createMediaSource(description);
        if (mediaSrc != null) {
            queueData.append(description);
            mediaSource.addMediaSource(mediaSrc);

        }
    }

    @Override
    public void onAddQueueItem(Player player, MediaDescriptionCompat description, int index) {
        BaseMediaSource mediaSrc = sourceFactory.createMediaSource(description);
        if (mediaSrc != null) {
            // The same index goes to both lists; range checking is left to their implementations.
            queueData.add(index, description);
            mediaSource.addMediaSource(index, mediaSrc);
        }
    }

    @Override
    public void onRemoveQueueItem(Player player, MediaDescriptionCompat description) {
        // The index comes from the controller's cached queue, so removal is right only while that
        // cache has the same order as queueData and mediaSource; only the first matching id is
        // removed, and Util.areEqual lets two null ids match.
        List<MediaSessionCompat.QueueItem> queue = mediaController.getQueue();
        for (int i = 0; i < queue.size(); i++) {
            MediaDescriptionCompat queueItem = queue.get(i).getDescription();
            if (Util.areEqual(queueItem.getMediaId(), description.getMediaId())) {
                queueData.remove(i);
                mediaSource.removeMediaSource(i);
                return;
            }
        }
    }

    @Override
    public boolean onCommand(Player player,
                             String command,
                             @Nullable Bundle extras,
                             @Nullable ResultReceiver cb) {

        ConcatenatingMediaSource tmpMediaSource = mediaSource;
        QueueDataAdapter queueData = this.queueData;

        // Returning true marks a command as handled; false leaves it for the connector's other
        // command receivers.
        switch (command) {
            case "exo_move_window":
                if (extras != null) {
                    int from = extras.getInt("from_index", -1);
                    int to = extras.getInt("to_index", -1);
                    // -1 marks a missing key; with either index missing nothing moves, yet the
                    // command still counts as handled, while a null bundle falls through to false.
                    if (from != -1 && to != -1) {
                        queueData.move(from, to);
                        tmpMediaSource.moveMediaSource(from, to);
                    }
                    return true;
                }
                break;
            case "player_queue_item_update":
                String mediaId = extras == null ? null : extras.getString("MEDIA_ID");
                if (!TextUtils.isEmpty(mediaId)) {
                    Parcelable data = extras == null ? null : extras.getParcelable("SongSummary");
                    if (data != null) {
                        // The summary goes into the extras bundle of the item queueData returns
                        // for that id; a missing id, parcel or extras bundle changes nothing but
                        // still returns true.
                        MediaDescriptionCompat selItem = queueData.get(mediaId);
                        if (selItem != null) {
                            Bundle bundle = selItem.getExtras();
                            if (bundle != null) {
                                bundle.putParcelable("SongSummary", data);
                            }
                        }
                    }
                }
                return true;
            case "player_queue_clear":
                // Both lists are emptied together so their indices stay aligned.
                queueData.clear();
                tmpMediaSource.clear();
                return true;
            case "player_queue_page_get":
                if (cb != null) {
                    // Defaults are page 0 of 10 items; DMusicServiceConnection asks for 30 per
                    // page, and the reply bundle carries the page keys next to EXTRA_MEDIA_LIST.
                    int paged = 0, pageQty = 10;
                    if (extras != null) {
                        paged = extras.getInt("EXTRA_MEDIA_PAGE", 0);
                        pageQty = extras.getInt("EXTRA_MEDIA_PAGE_QTY", 10);
                    }
                    Bundle data = extras == null ? new Bundle() : extras;
                    ArrayList<MediaDescriptionCompat> list = queueData.getPage(paged, pageQty);
                    data.putParcelableArrayList("EXTRA_MEDIA_LIST", list);
                    // The result code is always 0; the client's receiver ignores it.
                    cb.send(0, data);
                    return true;
                }
                // With no receiver there is nobody to answer, so the command stays unhandled.
                break;
            case "player_queue_item_get":
                if (cb != null) {
                    String itemID = extras == null ? null : extras.getString("MEDIA_ID");
                    if (!TextUtils.isEmpty(itemID)) {
                        MediaDescriptionCompat desc = queueData.get(itemID);
                        Bundle data = extras == null ? new Bundle() : extras;
                        // extras is non-null whenever itemID is non-empty, so data is extras and
                        // the description, possibly null for an unknown id, ends up in the bundle
                        // sent below.
                        data.putParcelable("MEDIA_DESCRIPTION", desc);
                    }
                    // With a missing or empty id the original extras go back without a
                    // description, possibly as a null bundle.
                    cb.send(0, extras);
                    return true;
                }
                break;
            default:
                break;
        }
        return false;
    }

    public interface MediaSourceFactory {
        @Nullable
        BaseMediaSource createMediaSource(MediaDescriptionCompat description);
    }

    /**
     * Allows the [player's timeline][.mediaSource] to be synced with an existing data-model.
     */
    public interface QueueDataAdapter {

        /**
         * Each call must change the same position the editor changes in mediaSource; get may
         * return null for an unknown id, which onCommand checks.
         */
        void append(MediaDescriptionCompat description);

        void add(int index, MediaDescriptionCompat description);

        void remove(int index);

        void move(int from, int to);

        void clear();

        MediaDescriptionCompat get(String mediaId);

        /**
         * The returned list is put directly into the reply bundle as EXTRA_MEDIA_LIST.
         */
        ArrayList<MediaDescriptionCompat> getPage(int pageIdx, int pageQty);
    }

    public static final class MediaIdEqualityChecker {

    }


}
