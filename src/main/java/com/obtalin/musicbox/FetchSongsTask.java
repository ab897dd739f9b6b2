/*
 * Loads the song list for a MusicBoxCmd, either from a per-command file under the app cache
 * directory or over HTTP, and passes the parsed list to a MusicBox on the thread of a Handler.
 * MusicBox.fetchSongs fills the public fields musicBoxCmd, useCache, handler and musicBox and the
 * inherited params before it queues the task. doTask sets the inherited result and responseCode,
 * then calls finishTask. onResponse, registered through setThreadResponseHandler in fetchSongs,
 * takes songs from whichever of three JSON layouts is present and posts the update and any error
 * display to the handler.
 */
package com.obtalin.musicbox;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.obtalin.AppApplication;
import com.obtalin.model.SongSummary;
import com.obtalin.util.StatusCodeUtils;
import com.task.HttpJsonTask;
import com.utils.FileUtils;
import com.utils.LogUtils;

import java.io.File;
import java.net.HttpURLConnection;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public final class FetchSongsTask extends HttpJsonTask implements HttpJsonTask.HttpThreadResponseHandler {
    /**
     * Created in MusicBox.fetchSongs on the thread that calls it; onResponse posts every MusicBox
     * update and error display through it.
     */
    public Handler handler;

    /**
     * onResponse returns early while this is null, and the posted runnables read it again, so
     * clearing it later also stops a pending update.
     */
    public MusicBox musicBox;

    public MusicBoxCmd musicBoxCmd;
    /**
     * When true, doTask tries the cache file before the network; a successful network reply is
     * written to the cache whatever this flag says.
     */
    public boolean useCache;

    public FetchSongsTask(int generalIndex) {
        super(generalIndex);
    }

    @Override
    public final void doTask() {
        // A task cancelled before it runs returns here without reaching finishTask.
        if (isCanceled()) {
            return;
        }
        Context context = AppApplication.getAvalibleContext();
        File cacheDir = new File(context.getCacheDir(), "/MusicBox/");
        if (!cacheDir.exists()) {
            cacheDir.mkdir();
        }
        // Each command is keyed by its hashCode in decimal, so commands with equal hash codes
        // share one cache file.
        File cacheFile = new File(cacheDir, String.valueOf(musicBoxCmd.hashCode()));

        // A non-empty cache file that parses sets result and is treated as HTTP 200, so the
        // network branch is skipped; a file that fails to read or parse is deleted and the request
        // goes to the network.
        if (useCache && cacheFile.exists()) {
            try {
                String response = FileUtils.readText(cacheFile);
                if (!TextUtils.isEmpty(response)) {
                    result = new JSONObject(response);
                    responseCode = HttpURLConnection.HTTP_OK;
                    LogUtils.logDebug("FetchSongsTask", "doTask by cache:%s,ret:%d" + isCanceled(), url,
                            responseCode);
                }
            } catch (Exception e) {
                e.printStackTrace();
                FileUtils.delete(cacheFile);
            }
        }

        if (result == null) {
            String responseData;
            // GET reuses the shared client with the task's url and clears its previous response
            // code; any other method posts the encoded params as a form.
            if ("GET".equals(method)) {
                client.url = url;
                client.responseCode = 0;
                responseData = client.sendRequest("GET", null);
            } else {
                responseData = client.postForm(url, params);
            }
            responseCode = client.responseCode;
            // Only a 200 reply is parsed, and the cache write comes after parsing, so a malformed
            // body leaves result null and writes nothing.
            if (responseCode == HttpURLConnection.HTTP_OK) {
                try {
                    result = new JSONObject(responseData);
                    FileUtils.writeText(cacheFile, responseData);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            LogUtils.logDebug("FetchSongsTask", "doTask by net:%s,ret:%d" + isCanceled(), url, responseCode);
        }

        // Reached on both the cache and the network path; only the cancelled case skips it.
        finishTask();
    }

    @Override
    public final void onResponse(int genealIndex, final int responseCode, JSONObject response) {
        final Handler handler = this.handler;
        if (this.musicBox == null) {
            return;
        }

        // Success needs both HTTP 200 and a body; the server's own code defaults to -1 when the
        // field is absent.
        if (responseCode == HttpURLConnection.HTTP_OK && response != null) {
            final int code = response.optInt("code", -1);
            final String message = response.optString("message", "");
            final ArrayList<SongSummary> songs = new ArrayList<>();
            JSONArray list = null;
            // The list comes from data.list first, then top-level songList, then top-level list;
            // if none exists, songs stays an empty list, not null.
            JSONObject data = response.optJSONObject("data");
            if (data != null) {
                list = data.optJSONArray("list");
            }
            if (list == null) {
                list = response.optJSONArray("songList");
            }
            if (list == null) {
                list = response.optJSONArray("list");
            }
            if (list != null) {
                for (int i = 0, size = list.length(); i < size; ++i) {
                    JSONObject object = list.optJSONObject(i);
                    songs.add(new SongSummary(object));
                }
            }

            // The songs are applied on the handler thread first; a server code other than 0 or 200
            // then also shows an error, e.g. a body with no code field gives -1, so its songs are
            // shown and then the error.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    MusicBox musicBox = FetchSongsTask.this.musicBox;
                    if (musicBox != null) {
                        musicBox.updateSongs(songs);
                    }

                    if (code != 0 && code != 200) {
                        StatusCodeUtils.showError(code, message);
                    }
                }
            });
        } else {
            // On a non-200 status or a missing body the song list is cleared through
            // updateSongs(null) and the HTTP status is displayed.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    MusicBox musicBox = FetchSongsTask.this.musicBox;
                    if (musicBox != null) {
                        musicBox.updateSongs(null);
                    }

                    StatusCodeUtils.showStatusCode(responseCode);
                }
            });
        }
    }

    /**
     * Has no methods; MusicBox implements it.
     */
    public interface Listener {
    }
}
