/*
 * Holds the current music-box command and the song list it produced, and tells listeners when that
 * list changes. The constructor restores the last command saved for the signed-in uid from MMKV
 * and observes player metadata forever. When a playing media id matches a loaded song, that id
 * becomes the command's songId and the command is saved again under the same key. fetchSongs turns
 * the current command into request parameters for a FetchSongsTask, whose onResponse calls
 * updateSongs on the handler thread, which replaces songs and notifies each listener.
 */
package com.obtalin.musicbox;

import android.content.SharedPreferences;
import android.os.Handler;
import android.support.v4.media.MediaMetadataCompat;
import android.text.TextUtils;

import androidx.lifecycle.Observer;

import app.alravex.dplayer.DPlayer;

import com.obtalin.AppData;
import com.obtalin.Configure;
import com.obtalin.model.SongSummary;
import com.obtalin.url.URLParam;
import com.task.TaskManager;
import com.tencent.mmkv.MMKV;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class MusicBox implements FetchSongsTask.Listener {
    /**
     * Created on the first getInstance call and kept until this public field is reset.
     */
    public static MusicBox instance;

    public static MusicBox getInstance() {
        if (instance == null) {
            instance = new MusicBox();
        }
        return instance;
    }

    /**
     * Replaced in full by updateSongs; findSongById scans it in order and returns the first match.
     */
    public final ArrayList<SongSummary> songs = new ArrayList<>();
    /**
     * fetchSongs does nothing while this is null.
     */
    public MusicBoxCmd currentCmd;

    public final Observer<MediaMetadataCompat> metadataObserver;
    public final ArrayList<Listener> listeners;

    public MusicBox() {
        listeners = new ArrayList<>();
        metadataObserver = new Observer<MediaMetadataCompat>() {
            @Override
            public void onChanged(MediaMetadataCompat metadata) {
                if (metadata != null && currentCmd != null) {
                    String mediaId = metadata.getString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID);
                    if (!TextUtils.isEmpty(mediaId)) {
                        long songId = 0;
                        try {
                            songId = Long.parseLong(mediaId);
                        } catch (Exception e) {
                            // non-numeric media id, leave songId at 0
                        }
                        // Only ids of songs in the current list are remembered, e.g. media id "42"
                        // is saved only if songs holds a SongSummary whose songId is 42; ids of 0
                        // or below are ignored.
                        if (songId > 0 && findSongById(songId) != null) {
                            currentCmd.songId = songId;
                            Configure configure = Configure.getInstance();
                            MusicBoxCmd cmd = currentCmd;
                            if (cmd != null) {
                                // MMKV is used through the SharedPreferences.Editor interface
                                // here, so apply persists the command's toString under the per-uid
                                // key that the constructor reads back with MusicBoxCmd.fromJson.
                                SharedPreferences.Editor editor = configure.mmkv;
                                editor.putString("CONFIG_LAST_MUSIC_BOX_CMD_" + AppData.instance.tokenInfo.uid,
                                        cmd.toString());
                                editor.apply();
                            }
                        }
                    }
                }
            }
        };

        MMKV mmkv = Configure.getInstance().mmkv;
        // Keyed per uid so each account restores its own last command; AppData.instance.tokenInfo
        // must already be set when the singleton is first built.
        String key = "CONFIG_LAST_MUSIC_BOX_CMD_" + AppData.instance.tokenInfo.uid;
        MusicBoxCmd cmd = null;
        String saved = mmkv.getString(key, null);
        // An empty or unparsable saved value leaves currentCmd null, so fetchSongs does nothing
        // until a command is set.
        if (!TextUtils.isEmpty(saved)) {
            try {
                cmd = MusicBoxCmd.fromJson(new JSONObject(saved));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        currentCmd = cmd;
        // observeForever keeps this observer registered without a lifecycle owner; nothing in this
        // class removes it.
        DPlayer.getInstance().connection.metadata.observeForever(metadataObserver);
    }

    public final void addListener(Listener listener) {
        // Duplicates are ignored, so a listener added twice is still notified once per update.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public final SongSummary findSongById(long songId) {
        for (SongSummary song : songs) {
            if (song.songId == songId) {
                return song;
            }
        }

        return null;
    }

    public final void fetchSongs(boolean useCache) {
        if (currentCmd == null) {
            return;
        }

        MusicBoxCmd cmd = currentCmd;

        FetchSongsTask task = new FetchSongsTask(4095);
        task.musicBoxCmd = cmd;
        task.useCache = useCache;

        // cmd is always sent, qty only for a non-zero page size, songId only when positive, then
        // each extra entry, e.g. pageSize 20 and songId 0 send cmd and qty=20 with no songId.
        URLParam param = new URLParam();
        param.putString("cmd", cmd.cmd);
        if (cmd.pageSize != 0) {
            param.putString("qty", String.valueOf(cmd.pageSize));
        }
        if (cmd.songId > 0) {
            param.putString("songId", String.valueOf(cmd.songId));
        }
        if (cmd.extra != null) {
            for (Map.Entry<String, String> entry : cmd.extra.entrySet()) {
                param.putString(entry.getKey(), entry.getValue());
            }
        }

        task.params = param.buildEncodedQuery(true);
        // The Handler is created on the calling thread, so fetchSongs must run on a thread with a
        // Looper, and the posted updates then run on that thread.
        task.setThreadResponseHandler(task);
        task.handler = new Handler();
        task.musicBox = this;
        TaskManager.getInstance().addTask(task);
    }

    public final void updateSongs(ArrayList<SongSummary> songs) {
        // Clearing before copying means a null argument leaves an empty list.
        this.songs.clear();
        if (songs != null) {
            this.songs.addAll(songs);
        }

        // Listeners receive the argument, which may be null, not the field; iterating a copy lets
        // a listener add or remove listeners during notification without a
        // ConcurrentModificationException.
        for (Listener listener : new ArrayList<>(listeners)) {
            listener.onSongsLoaded(songs);
        }
    }

    public interface Listener {
        void onSongsLoaded(List<SongSummary> songs);
    }
}
