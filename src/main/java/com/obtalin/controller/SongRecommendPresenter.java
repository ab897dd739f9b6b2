/*
 * Drives the song recommendation screen. It shows the current song from MusicBox's loaded list
 * (cover, blurred background, names, uploader avatar, lyrics), asks the data manager whether the
 * song is favorited, and starts DPlayer on it unless it is already current. Loaded songs come back
 * through onSongsLoaded, and favorite requests through onSuccess and onError. EventBus events
 * update follow flags on the loaded songs and the follow button. start registers a metadata
 * observer with observeForever, so destroy must run to detach it along with the other listeners.
 */
package com.obtalin.controller;

import android.content.ContentValues;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import app.alravex.dplayer.DPlayer;

import com.bumptech.glide.request.RequestOptions;
import com.http.Response;
import com.http.volley.ResponseError;
import com.obtalin.R;
import com.obtalin.activity.SongRecommendActivity;
import com.obtalin.activity.SongRecommendLyricListener;
import com.obtalin.event.ClientEvent;
import com.obtalin.event.ShowEvent;
import com.obtalin.manager.ActivityManager;
import com.obtalin.manager.DownloadMgr;
import com.obtalin.manager.SongDataMgr;
import com.obtalin.manager.SongDataMgr;
import com.obtalin.manager.UserInfoManager;
import com.obtalin.model.SongSummary;
import com.obtalin.model.UserInfo;
import com.obtalin.musicbox.MusicBox;
import com.obtalin.task.HttpFileDownloadTask;
import com.obtalin.util.AppUtils;
import com.obtalin.util.BlurTransformation;
import com.obtalin.util.FileDownloadListener;
import com.obtalin.util.StatusCodeUtils;
import com.obtalin.util.TipHelper;
import com.task.TaskManager;
import com.utils.LogUtils;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class SongRecommendPresenter implements SongRecommendContact.Presenter,SongDataMgr.DataListener,
        MusicBox.Listener {

    public SongRecommendActivity activity;
    public MusicBox musicBox;
    public SongDataMgr songDataMgr;
    /**
     * Set by ShowEvent 2047 so that the next onSongsLoaded starts playback from the first song
     * instead of only redrawing the screen.
     */
    public boolean playPending;
    public SongDataMgr dataMgr;
    /**
     * Observes DPlayer's metadata LiveData between start and destroy; it holds this presenter, so
     * while it stays registered the presenter stays reachable.
     */
    public MediaChangeObserver mediaObserver;

    @Override
    public final void start() {
        // onSongsLoaded hides this progress once a fetch completes.
        activity.showProgress(true);
        // Songs already in MusicBox are shown at once; otherwise a fetch is started and the screen
        // is filled when onSongsLoaded arrives.
        if(!AppUtils.isEmpty(musicBox.songs)){
            showCurrentSong();
        }else{
            musicBox.fetchSongs(true);
        }

        // observeForever has no lifecycle owner, so the observer stays attached until destroy
        // removes it.
        DPlayer.getInstance().connection.metadata.observeForever(mediaObserver);
    }

    @Override
    public final void onSongsLoaded(List<SongSummary> songSummaries) {
        activity.showProgress(false);
        // A pending play takes the whole MusicBox list and starts from its first entry; the
        // songSummaries argument is only checked for null.
        if(playPending){
            if(songSummaries!=null){
                ArrayList<SongSummary> songs = musicBox.songs;
                SongSummary song = songs != null && songs.size() > 0 ? songs.get(0) : null;
                DPlayer.getInstance().playQueue(songs,song);
            }
        }else if(songSummaries!=null){
            showCurrentSong();
        }
        // Reset on every callback, including a null list, so a failed fetch does not leave a play
        // request waiting for a later load.
        playPending = false;
    }

    @Override
    public final void destroy() {
        // The metadata observer is not removed by the framework, so skipping this keeps it and
        // this presenter alive.
        musicBox.listeners.remove(this);
        dataMgr.unregisterListener(this);
        DPlayer.getInstance().connection.metadata.removeObserver(mediaObserver);
        EventBus.getDefault().unregister(this);
    }

    public void onEventMainThread(ShowEvent showEvent) {
        switch (showEvent.type){
            // 2047 asks for playback: the flag makes the coming onSongsLoaded play instead of
            // redraw.
            case 2047:
                playPending = true;
                musicBox.fetchSongs(false);
                break;
            case 2059:
                Object data = showEvent.data;
                if(data!=null){
                    // Event data is text of the form uid,flag: "1234,true" gives
                    // updateFollowStatus(1234, 1), and "1234,false" gives status 2, which clears
                    // isFan.
                    String[] split = data.toString().split(",");
                    int uid = Integer.parseInt(split[0]);
                    boolean focus = Boolean.parseBoolean(split[1]);
                    updateFollowStatus(uid,focus?1:2);
                    activity.updateFocusButton();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public final void onError(String key, ResponseError error) {
        // Errors are only logged with the request's cmd; the favorite state on screen is left as
        // it was.
        HashMap<String, String> keyValues = SongDataMgr.parseKeyValues(key);
        if (keyValues != null) {
            String cmd = keyValues.get("cmd");
            if (TextUtils.isEmpty(cmd)) {
                return;
            }
            LogUtils.logDebug("SongRecommendPresenter", "Cmd : " + cmd + "  Error : "
                    + error.message + "  Code : " + error.code);
        }
    }

    @Override
    public final void onSuccess(Object response, String key) {
        final SongRecommendActivity view = activity;
        // The response key is split back into the request's name/value pairs; cmd selects the
        // branch below and id names the song.
        HashMap<String, String> keyValues = SongDataMgr.parseKeyValues(key);
        if (keyValues != null) {
            String cmd = keyValues.get("cmd");
            if (TextUtils.isEmpty(cmd)) {
                return;
            }

            LogUtils.logDebug("SongRecommendPresenter", " Cmd : " + cmd
                    + " Response : " + response.toString());

            if (cmd.equals("collect.status")) {
                long songId = Long.parseLong(keyValues.get("id"));
                Response respJson = new Response((JSONObject) response);
                // Only a successful status reply changes the heart; showCurrentSong already reset
                // it to not-favorited, and a missing status field also reads as false.
                if (respJson.isSuccess()) {
                    JSONObject dataObj = respJson.getData();
                    boolean status = dataObj.optBoolean("status", false);
                    view.setFavoriteState(status);
                }
            } else if (cmd.equals("collect.add")) {
                long songId = Long.parseLong(keyValues.get("id"));
                Response respJson = new Response((JSONObject) response);
                // For add and delete the state is set either way, so a failed add shows
                // not-favorited and a failed delete shows favorited again.
                if (respJson.isSuccess()) {
                    view.setFavoriteState(true);
                    showTip(R.string.add_favorite_success);
                } else {
                    view.setFavoriteState(false);
                    showTip(R.string.add_favorite_failed);
                }
            } else if (cmd.equals("collect.del")) {
                long songId = Long.parseLong(keyValues.get("id"));
                Response respJson = new Response((JSONObject) response);
                if (respJson.isSuccess()) {
                    view.setFavoriteState(false);
                    showTip(R.string.del_favorite_success);
                } else {
                    view.setFavoriteState(true);
                    showTip(R.string.del_favorite_failed);
                }
            }
        }
    }

    public final void showTip(int resId){
        // Tips appear only while this presenter's activity is on top, so replies that arrive after
        // the user moved to another screen stay silent.
        if (ActivityManager.getInstance().getTopActivity() == activity) {
            TipHelper.showStringRes(resId,Toast.LENGTH_SHORT);
        }
    }

    public final void showCurrentSong() {
        if (musicBox.songs == null || musicBox.songs.isEmpty()) {
            return;
        }

        final SongRecommendActivity view = activity;
        view.showProgress(true);
        final MusicBox musicBox = this.musicBox;
        final ArrayList<SongSummary> songs = musicBox.songs;

        // The song shown is the one in currentCmd if its id is positive and findSongById resolves
        // it; songId 0, or an id that is not resolved, falls back to the first song.
        long songId = musicBox.currentCmd.songId;
        SongSummary song = null;
        if (songId > 0) {
            song = musicBox.findSongById(songId);
        }

        if (song == null) {
            song = songs.get(0);
            songId = song.songId;
        }

        if(view!=null){
            // The state is cleared first and the collect.status reply fills it in through
            // onSuccess, so the previous song's heart is not left on screen.
            view.setFavoriteState(false);
            String[] params = new String[]{"cmd", "collect.status", "id", String.valueOf(song.songId)};
            dataMgr.sendRequest(null, "collect.status", params);
            view.updateFocusButton();
            if (!view.destroyed) {
                // 模糊背景
                view.blurImage.setImageBitmap(null);
                // BlurTransformation(20, 0.1f) blurs the cover for the background, and override
                // asks Glide for a square of requestCode pixels per side.
                RequestOptions options = RequestOptions.bitmapTransform(new BlurTransformation(20, 0.1f));
                view.getRequestManager().load(song.photo).apply(options).dontAnimate()
                        .override(view.requestCode, view.requestCode).into(view.blurImage);

                // 前景封面
                view.getRequestManager().load(song.photo)
                        .placeholder(R.drawable.default_song_cover).dontAnimate().into(view.coverImage);

                view.songName.setText(song.songName);
                view.singerName.setText(song.singerNick);
                view.avatarView.setUid(song.userId);
                view.avatarView.setImageResource(R.drawable.default_avatar);
                view.avatarView.loadAvatar(view.getRequestManager(), song.userId);

                // 显示歌曲信息
                view.infoLayout.setVisibility(View.VISIBLE);

                // 歌词视图
                view.lyricView.setIsValid(false);
                // Hidden and marked invalid first, so the previous song's lyrics are not left
                // visible while this song's lyrics load.
                view.lyricView.setVisibility(View.GONE);
                String lyric = song.lyric;
                final SongRecommendLyricListener lyricListener = new SongRecommendLyricListener(view);

                // A lyric value of the literal text "null" is treated like an empty one.
                if (!TextUtils.isEmpty(lyric) && !"null".equals(lyric)) {
                    DownloadMgr downloadMgr = DownloadMgr.getInstance();
                    // Lyrics are kept at a local path derived from the lyric URL: an existing file
                    // goes to the listener at once, otherwise it is downloaded there and
                    // FileDownloadListener relays the result.
                    String lyricPath = DownloadMgr.getPlayMusicPath(lyric);
                    if (!TextUtils.isEmpty(lyricPath) && lyricPath.trim().length() != 0) {
                        File lyricFile = new File(lyricPath);
                        if (lyricFile.exists()) {
                            lyricListener.onLyricLoaded(lyricFile);
                        } else {
                            // The task id is the song id narrowed to int, so ids above
                            // Integer.MAX_VALUE wrap around.
                            HttpFileDownloadTask downloadTask = new HttpFileDownloadTask(lyric, lyricPath, (int) (
                                    song.songId));
                            downloadTask.addHandler(new FileDownloadListener(lyricListener));
                            TaskManager.getInstance().addTask(downloadTask);
                        }
                    }
                }
            }
        }

        // Playback restarts only when the chosen song differs from DPlayer's current one, so
        // reopening the screen on the playing song does not restart it.
        if(songId!=DPlayer.getInstance().getCurrentSongId()){
            DPlayer.getInstance().playQueue(songs,song);
        }
    }

    public void onEventMainThread(ClientEvent clientEvent) {
        SongRecommendActivity view = activity;
        switch (clientEvent.type){
            case 1039:{
                Object data = clientEvent.data;
                if (data == null) {
                    return;
                }
                ContentValues cv = (ContentValues) data;
                // Code 0 means the follow request succeeded; any other code is shown through
                // StatusCodeUtils and no flags change.
                int error = cv.getAsInteger("code");
                if(error == 0){
                    boolean focus =  cv.getAsBoolean("focus");
                    int focusId = cv.getAsInteger("uid");
                    updateFollowStatus(focusId,focus?1:2);
                    UserInfo user = UserInfoManager.getInstance().getUserInfo(focusId);
                    if(user!=null){
                        // Sets isFan to match whether the request was a follow or an unfollow.
                        user.isFan = focus;
                    }
                    if(focus){
                        showTip(R.string.focus_success);
                        view.updateFocusButton();
                    }else{
                        showTip(R.string.focus_failed);
                    }
                }else{
                    StatusCodeUtils.showStatusCode(error);
                }
                break;
            }
            case 1040:{
                ContentValues cv = (ContentValues) clientEvent.data;
                if(cv!=null && cv.containsKey("uid")){
                    // isCancel true marks the uploader as not followed (status 2), false as
                    // followed (status 1).
                    boolean cancel =  cv.getAsBoolean("isCancel");
                    int focusId = cv.getAsInteger("uid");
                    updateFollowStatus(focusId,cancel?2:1);
                    // 取消关注才更新按钮
                    if(cancel){
                        view.updateFocusButton();
                    }
                }
                break;
            }
            case 1041:{
                // data and extra must be boxed Integers here; a null or another type throws.
                int focus = (int) clientEvent.data;
                int focusId = (int) clientEvent.extra;
                // 1 maps to status 1, 0 to status 2, anything else to 0; since updateFollowStatus
                // treats only 1 as following, both 0 and 2 clear isFan.
                int friend = 0;
                if(focus == 1){
                    friend = 1;
                }else if(focus == 0){
                    friend = 2;
                }else{
                    friend = 0;
                }
                updateFollowStatus(focusId,friend);
                view.updateFocusButton();
                break;
            }
            default:
                break;
        }
    }

    public final void updateFollowStatus(int focusId,int focus){
        ArrayList<SongSummary> songs = musicBox.songs;
        // Every loaded song by that uploader is updated, not just the current one; musicBox.songs
        // must be non-null here.
        for(int index=0;index<songs.size();++index){
            SongSummary song = songs.get(index);
            if(song.userId == focusId ){
                song.isFan = focus == 1?true:false;
            }
        }
    }

    public final SongSummary getCurrentSong() {
        // Resolves DPlayer's current id against the loaded list; a non-positive id means nothing
        // is playing and gives null.
        long songId = DPlayer.getInstance().getCurrentSongId();
        if(songId>0){
            return musicBox.findSongById(songId);
        }
        return null;
    }

}
