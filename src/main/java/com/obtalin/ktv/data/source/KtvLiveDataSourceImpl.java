/*
 * Turns room-level server callbacks into effects on the KTV live screen: toasts, EventBus posts,
 * changes to the presenter's sound machine, and fragment updates. Most handlers return without
 * effect while the presenter field is null, so it must be assigned before callbacks arrive. The
 * constructor registers the object with SongDataMgr for the room admin and password commands.
 * Their results come back through onSuccess and onError, keyed by a parameter string that is
 * parsed back into a map. Online-user changes keep the singer uid list and the adapter
 * notifications in step.
 */
package com.obtalin.ktv.data.source;

import android.view.View;
import android.widget.Toast;

import com.http.volley.DataFilter;
import com.http.volley.ResponseError;
import com.obtalin.AppData;
import com.obtalin.R;
import com.obtalin.event.KtvVote;
import com.obtalin.event.ShowEvent;
import com.obtalin.ktv.KtvDataManager;
import com.obtalin.ktv.KtvLivePresenter;
import com.obtalin.ktv.SimpleUserManager;
import com.obtalin.ktv.beans.KtvRoomInfo;
import com.obtalin.ktv.beans.SimpleUserInfo;
import com.obtalin.ktv.beans.msg.KtvVoteEndData;
import com.obtalin.ktv.data.ChatInfo;
import com.obtalin.ktv.fragments.KtvLiveFragment;
import com.obtalin.ktv.sound.KtvMachine;
import com.obtalin.ktv.sound.KtvPresenter;
import com.obtalin.ktv.sound.KtvSoundPlayer;
import com.obtalin.manager.DownloadMgr;
import com.obtalin.manager.SongDataMgr;
import com.obtalin.manager.UserInfoManager;
import com.obtalin.model.UserInfo;
import com.obtalin.util.Alert;
import com.obtalin.util.StatusCodeUtils;
import com.obtalin.util.TimeLruCache;
import com.obtalin.util.TipHelper;
import com.utils.LogUtils;

import de.greenrobot.event.EventBus;

import app.ui.listeners.StartTalkClickListener;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class KtvLiveDataSourceImpl implements KtvLiveDataSource, SongDataMgr.DataListener{

    /**
     * Assigned by the owner after construction; while null, most callbacks do nothing, though
     * onError and onSuccess still show toasts and post events.
     */
    public KtvLivePresenter presenter;

    /**
     * The filter names the commands this listener is registered for; onSuccess and onError below
     * branch on these same command strings.
     */
    public KtvLiveDataSourceImpl(){
        SongDataMgr songDataMgr = SongDataMgr.getInstance();
        DataFilter filter = new DataFilter("room._getAllRoom");
        filter.add("room.addRoomAdminer");
        filter.add("room.delRoomAdminer");
        filter.add("room.delRoomAdminers");
        filter.add("room.changeRoomPassword");
        songDataMgr.registerListener(this, filter);
    }

    public final void endSession(){
        if(presenter != null){
            // Forwards code 3 to the presenter's connection handler; nothing happens without a
            // presenter.
            presenter.handleConnectionEvent(3);
        }
    }

    public final void closeVote(int roomId){
        if(presenter != null){
            KtvVote.KtvCloseVoteRes event = new KtvVote.KtvCloseVoteRes();
            // The room id is carried in the event's code field, and the event is posted only while
            // a presenter is set.
            event.code = roomId;
            EventBus.getDefault().post(event);
        }
    }

    /**
     * errType 0 shows nothing, 1 shows the not-allowed tip, and every other value, including
     * negative ones, falls through to the not-in-room tip.
     */
    public final void onGivePresenterFailed(int errType) {
        if (presenter != null) {
            if (errType == 1) {
                TipHelper.showStringRes(R.string.tip_give_presenter_not_allow, Toast.LENGTH_SHORT);
            } else if (errType == 0) {
            } else {
                TipHelper.showStringRes(R.string.tip_not_in_room, Toast.LENGTH_SHORT);
            }
        }
    }

    /**
     * Unlike the give case, codes outside 1 to 5 show nothing here; 2 maps to not-in-room, and 3,
     * 4 and 5 each have their own tip.
     */
    public final void onKickPresenterFailed(int errType) {
        if (presenter != null) {
            if (errType == 1) { // not presenter in room
                TipHelper.showStringRes(R.string.tip_presenter_not_in_room, Toast.LENGTH_SHORT);
            } else if (errType == 0) {} else if (errType == 2) {
                TipHelper.showStringRes(R.string.tip_not_in_room, Toast.LENGTH_SHORT);
            } else if (errType == 3) {
                TipHelper.showStringRes(R.string.tip_kick_presenter_not_this_presenter, Toast.LENGTH_SHORT);
            } else if (errType == 4) {
                TipHelper.showStringRes(R.string.tip_kick_presenter_is_host, Toast.LENGTH_SHORT);
            } else if (errType == 5) {
                TipHelper.showStringRes(R.string.tip_kick_presenter_no_permission, Toast.LENGTH_SHORT);
            }
        }
    }

    public final void onPresenterUpdated(int userId, int errType) {
        // Only a success code of 0 resets the bottom bar to status 0; a failure leaves the
        // fragment untouched.
        if (presenter != null && errType == 0) {
            KtvLiveFragment fragment = presenter.fragment;
            if (fragment != null) {
                fragment.setBottomStatus(0);
            }
        }
    }

    /**
     * Only raises stopRequested on the current play thread and does not wait for it to end; the
     * userId argument is not used.
     */
    public final void stopSoundPlayer(int userId) {
        KtvMachine machine;
        if (presenter != null && (machine = presenter.machine) != null && machine.soundPlayer != null) {
            KtvSoundPlayer.PlayThread playThread = machine.soundPlayer.playThread;
            if (playThread != null) {
                playThread.stopRequested = true;
            }
        }
    }

    public final void onPresenterMicOpened(int userId) {
        if (presenter != null) {
            KtvMachine machine = presenter.machine;
            if (machine != null) {
                KtvPresenter ktvPresenter = machine.presenter;
                if (ktvPresenter != null) {
                    // The id becomes voiceSeq and the buffered voices are cleared before any new
                    // playback starts, so stale audio from the previous presenter is dropped.
                    ktvPresenter.voiceSeq = userId;
                    ktvPresenter.dataManager.clearVoices();
                    // A play thread starts only for a non-zero id that differs from this
                    // presenter's uid; for example, with uid 42, id 42 or 0 starts nothing and id
                    // 7 starts playback.
                    if (userId != 0 && ktvPresenter.voiceSeq != ktvPresenter.uid) {
                        ktvPresenter.soundPlayer.startPlayThread();
                    }
                }
            }
            KtvLiveFragment fragment = presenter.fragment;
            // When the new presenter is the current user, a dialog opens with the mic-open text as
            // its positive button and a StartTalkClickListener bound to the fragment as its cancel
            // listener.
            if (fragment != null && UserInfoManager.getInstance().isMyUid(userId)) {
                Alert.Builder builder = new Alert.Builder(fragment.getActivity());
                builder.setMessage(R.string.tips_presenter_being_presenter);
                builder.setPositiveText(R.string.presenter_opt_mic_open);
                StartTalkClickListener cancelClickListener = new StartTalkClickListener(fragment);
                builder.cancelClickListener = cancelClickListener;
                builder.show();
            }
        }
    }

    public final void onMicMuted(int errorCode) {
        KtvMachine machine;
        if (presenter != null && (machine = presenter.machine) != null) {
            // This local named presenter shadows the field, so inside the block it is the
            // machine's KtvPresenter, not the live presenter.
            KtvPresenter presenter = machine.presenter;
            if (presenter != null) {
                // The order matters: voiceSeq goes to 0, the play thread is asked to stop, and
                // then the buffered voices are cleared; errorCode is not used.
                presenter.voiceSeq = 0;
                KtvSoundPlayer.PlayThread playThread = presenter.soundPlayer.playThread;
                if (playThread != null) {
                    playThread.stopRequested = true;
                }
                presenter.dataManager.clearVoices();
            }
        }
    }

    /**
     * Uses the same start rule as onPresenterMicOpened, but it neither clears voices nor shows a
     * dialog: state becomes voiceSeq, and any non-zero state other than this uid starts a play
     * thread.
     */
    public final void onMicStateChanged(int state) {
        KtvMachine machine;
        if (presenter != null && (machine = presenter.machine) != null) {
            KtvPresenter ktvPresenter = machine.presenter;
            if (ktvPresenter != null) {
                ktvPresenter.voiceSeq = state;
                if (state != 0 && state != ktvPresenter.uid) {
                    ktvPresenter.soundPlayer.startPlayThread();
                }
            }
        }
    }

    public final void onVoteEndResult(int userId, int result, long timestamp) {
        if (presenter != null) {
            // This event is posted on EventBus below even when no room is current; a second
            // KtvVoteEnd with the same values goes into the chat line.
            KtvVote.KtvVoteEnd voteEnd = new KtvVote.KtvVoteEnd(userId, result, timestamp);
            KtvDataManager dataManager = KtvDataManager.instance;
            if (dataManager.currentRoom != null) {
                SimpleUserInfo userInfo = SimpleUserManager.getInstance().getUserInfo(userId);
                // When the user cache has no entry, a minimal SimpleUserInfo is built whose
                // nickname is the numeric id, so user 1234 renders as "1234".
                if (userInfo == null) {
                    userInfo = new SimpleUserInfo();
                    userInfo.userId = userId;
                    userInfo.nickname = String.valueOf(userId);
                }
                ChatInfo chatInfo = new ChatInfo();
                // The chat entry carries user id 0 and the local clock as its timestamp; the voter
                // reaches render only through data.userInfo.
                chatInfo.userId = 0;
                chatInfo.timestamp = System.currentTimeMillis();
                int roomId = dataManager.currentRoom.roomId;
                // type and specialType are passed to the parent constructor as null.
                KtvVoteEndData data = new KtvVoteEndData(null, null);
                data.roomId = roomId;
                data.userInfo = userInfo;
                data.voteEnd = new KtvVote.KtvVoteEnd(userId, result, timestamp);
                chatInfo.chatData = data;
                // The finished-vote line is handed to the room's chat dispatch, and KtvVoteEndData
                // renders it from there.
                dataManager.dispatchChat(chatInfo);
            }
            EventBus.getDefault().post(voteEnd);
        }
    }

    /**
     * Copies every argument into one KtvVoteConfigRes, built with 0, and posts it; the options
     * list is passed on as the same object reference.
     */
    public final void onVoteConfig(int code, int type, int status, int count, ArrayList options, String title) {
        if (presenter != null) {
            EventBus eventBus = EventBus.getDefault();
            KtvVote.KtvVoteConfigRes res = new KtvVote.KtvVoteConfigRes(0);
            res.code = code;
            res.type = type;
            res.status = status;
            res.count = count;
            res.options = options;
            res.title = title;
            eventBus.post(res);
        }
    }

    /**
     * Relays the open-vote result code in a KtvOpenVoteRes event.
     */
    public final void onOpenVoteResult(int code) {
        if (presenter != null) {
            EventBus eventBus = EventBus.getDefault();
            KtvVote.KtvOpenVoteRes res = new KtvVote.KtvOpenVoteRes();
            res.code = code;
            eventBus.post(res);
        }
    }


    public final void onVoteStart(int type, int startTime, String title, long userId) {
        if (presenter != null) {
            // Wraps the arguments in a KtvVoteStart event; nothing is posted without a presenter.
            EventBus.getDefault().post(new KtvVote.KtvVoteStart(type, startTime, title, userId));
        }
    }

    /**
     * Codes 3 and 5 show the same not-open tip, and codes outside 0 to 5 show no tip; the
     * KtvVoteRes event is still posted for every code.
     */
    public final void onVoteResult(int code) {
        if(presenter != null){
            if(code == 0){//vote success
                TipHelper.showStringRes(R.string.vote_success, Toast.LENGTH_SHORT);
            }else if(code == 1){//not in room
                TipHelper.showStringRes(R.string.vote_not_in_room, Toast.LENGTH_SHORT);
            }else if(code == 2){//vote illegle
                TipHelper.showStringRes(R.string.vote_illegle, Toast.LENGTH_SHORT);
            }else if(code == 3){//not open
                TipHelper.showStringRes(R.string.vote_not_open, Toast.LENGTH_SHORT);
            }else if(code == 4){//already
                TipHelper.showStringRes(R.string.vote_already, Toast.LENGTH_SHORT);
            }else if(code == 5){//not open
                TipHelper.showStringRes(R.string.vote_not_open, Toast.LENGTH_SHORT);
            }
            EventBus eventBus = EventBus.getDefault();
            KtvVote.KtvVoteRes res = new KtvVote.KtvVoteRes();
            res.code = code;
            eventBus.post(res);
        }

    }

    /**
     * Applies a change of the current song: it resets the heart state, resolves the singer, parses
     * the song text for a name and a lyric URL, decides whether lyrics show, and starts or hides
     * the countdown.
     */
    public final void updateSongInfo(int status, int playTime, String songName, long uid) {
        if( presenter != null) {
            KtvLiveFragment fragment = presenter.fragment;
            // heartTotal resets only when the new singer is the logged-in user, while heartCount,
            // praiseSent and pendingHeartUids reset on every call.
            if (uid > 0L && uid == AppData.instance.tokenInfo.uid) {
                presenter.heartTotal = 0;
            }
            presenter.heartCount = 0;
            presenter.praiseSent = false;
            presenter.pendingHeartUids.clear();
            if (fragment != null) {
                // Casting the long uid to int drops its high bits, so ids beyond int range do not
                // round-trip.
                int uidInt = (int) uid;
                UserInfoManager manager = UserInfoManager.getInstance();
                UserInfo userInfo = manager.getUserInfoOrRefresh(uidInt, 60, false, true);
                String lyricUrl;
                // If the manager returns null for a positive uid, a UserInfo with only uid set is
                // used; for uid 0 or below currentUser may stay null.
                if (userInfo == null && uid > 0L) {
                    userInfo = new UserInfo();
                    userInfo.uid = uidInt;
                }
                presenter.currentUser = userInfo;
                presenter.downloadUrl = null;
                if (songName != null) {
                    LogUtils.logPrint("KtvLivePresenter", "songName is not null");
                    try {
                        // songName arrives as JSON text; for example {"name":"A","lyric":"u"}
                        // gives hostName "A" and downloadUrl "u", and a missing lyric key leaves
                        // downloadUrl null.
                        JSONObject songObj = new JSONObject(songName);
                        songName = songObj.optString("name");
                        lyricUrl = songObj.optString("lyric", null);
                        presenter.downloadUrl = lyricUrl;
                        //播放自己演唱的歌曲不需要显示歌词
                        if (uidInt != UserInfoManager.getInstance().myUid) {
                            DownloadMgr downloadMgr = DownloadMgr.getInstance();
                            String lyric = presenter.downloadUrl;
                            downloadMgr.getClass();
                            // Maps the lyric URL to a local path; the lyric is hidden first and
                            // shown again only if a non-empty file already exists there.
                            String target = DownloadMgr.getPlayMusicPath(lyric);
                            fragment.setLyricVisible(false);
                            if (target != null && target.length() != 0 && target.trim()
                                    .length() != 0) {
                                File lyricFile = new File(target);
                                if (lyricFile.exists() && lyricFile.length() > 0L) {
                                    LogUtils.logPrint("KtvLivePresenter", "exists initLyric:" + lyricFile.getAbsolutePath());
                                    KtvLiveFragment fragmentTmp = presenter.fragment;
                                    if (fragmentTmp != null) {
                                        fragmentTmp.setLyricVisible(true);
                                        fragmentTmp.setupLyric(lyricFile, false, null);
                                    }
                                } else {
                                    presenter.downloadFile = lyricFile;
                                    LogUtils.logPrint("KtvLivePresenter", "loadingLyric:");
                                    presenter.downloadRoomFile();
                                }
                            }
                        }
                    } catch (Exception e) {
                        // If parsing fails before the name is read, songName keeps its raw text,
                        // which then becomes hostName; the lyric URL is dropped and the lyric
                        // hidden.
                        e.printStackTrace();
                        presenter.downloadUrl = null;
                        fragment.setLyricVisible(false);
                        LogUtils.logPrint("KtvLivePresenter", "load lyric Exception");
                    }
                    presenter.hostName = songName;
                } else {
                    LogUtils.logPrint("KtvLivePresenter", "songName is null");
                    presenter.hostName = songName;
                    fragment.setupLyric(null, false, null);
                    fragment.setLyricVisible(false);
                }
                fragment.setCurrentUser(userInfo, presenter.hostName);
                // The countdown runs only for a positive uid and a positive status; any other
                // combination hides it.
                if (uid > 0L && status > 0) {
                    fragment.playTimeView.setVisibility(View.VISIBLE);
                    // The comparison happens before the new value is stored, so it tests the
                    // previous countdown: 120 then 90 sets pendingRejoin, while 90 then 90 does
                    // not.
                    if (fragment.countdownSeconds != playTime) {
                        fragment.pendingRejoin = true;
                    }
                    fragment.countdownSeconds = playTime;
                    fragment.timerStopped = false;
                    // timerStopped is cleared before the tick is posted, so the timer keeps
                    // running after this update.
                    fragment.handler.post(fragment.timerTick);
                } else {
                    fragment.hideCountdown();
                }
            }
        }
    }


    /**
     * op 0 replaces the whole singer list, op 1 adds ids[0] and op -1 removes ids[0]; null or
     * empty ids, a missing presenter or a destroyed presenter make the call do nothing.
     */
    public final void onOnlineUsersChanged(int op, Integer... ids) {
        if(ids != null && ids.length > 0 && presenter != null) {
            KtvDataManager dataManager = presenter.dataManager;
            TimeLruCache timeLruCache = presenter.timeCache;
            if (!presenter.destroyed) {
                // For a join, the time cache decides whether an entrance line is produced: an
                // entry whose accessTime is still in the future suppresses it, and an expired
                // entry is removed first so the user gets a new line.
                if (op == 1) {
                    Integer userId = ids[0];
                    Boolean notHasEntrance = null;

                    TimeLruCache.CacheEntry cacheEntry = (TimeLruCache.CacheEntry) timeLruCache.cache.get(userId);
                    if (cacheEntry != null){
                        long accessTime = cacheEntry.accessTime;
                        if (accessTime > System.currentTimeMillis()){
                            notHasEntrance = true;
                        }else {
                            timeLruCache.cache.remove(userId);
                            notHasEntrance = null;
                        }

                    }
                    int userIdTmp = ids[0].intValue();
                    if(notHasEntrance == null){
                        ChatInfo chatInfo = new ChatInfo();
                        chatInfo.userId = userIdTmp;
                        SimpleUserManager simpleUserManager = SimpleUserManager.getInstance();
                        SimpleUserInfo userInfo = simpleUserManager.getUserInfo(userIdTmp);
                        // A cached user enters the chat at once, while an unknown user's entry is
                        // parked in pendingChats under their id.
                        if(userInfo != null){
                            dataManager.onUserEnter(chatInfo,userInfo);
                        }else {
                            dataManager.pendingChats.append(userIdTmp,chatInfo);
                        }
                        userId = ids[0];
                        long duration = AppData.instance.userConfig.ktvUserComingCd;
                        // Records the user with the configured ktvUserComingCd duration, which the
                        // check above reads back on the next join.
                        timeLruCache.put(userId,duration);
                    }
                }

                KtvLiveFragment fragment = presenter.fragment;
                ArrayList userIds = dataManager.singerUids;
                switch (op) {
                    case 0:
                        // The list is cleared and the adapter told before the new ids are added
                        // and the adapter told again with the new size; the outer guard already
                        // ensures ids is non-empty.
                        userIds.clear();
                        if (fragment != null) {
                            fragment.notifyOnlineAdapter(0, true);
                        }

                        if (ids.length > 0) {
                            List list = Arrays.asList(ids);
                            userIds.addAll(list);
                            if (fragment != null) {
                                fragment.notifyOnlineAdapter(list.size(), false);
                            }
                        }
                        break;
                    case 1:
                        if (ids.length > 0) {
                            // A duplicate join returns here, leaving the list and adapter
                            // unchanged, but the entrance handling above has already run for it.
                            if (userIds.contains(ids[0])) {
                                return;
                            }

                            // The id is appended, so its position is the old size; with 3 singers
                            // listed, the new one is inserted at 3.
                            int insertPosition = userIds.size();
                            userIds.add(ids[0]);
                            if (fragment != null) {
                                if (insertPosition <= 0) {
                                    insertPosition = 0;
                                }

                                fragment.onlineAdapter.notifyItemInserted(insertPosition);
                                LogUtils.logPrint("KtvLiveFragment",
                                        "mOnLineAdapter notifyItemInserted :" + insertPosition);
                                fragment.updateOnlineCount();
                            }
                        }
                        break;
                    case -1:
                        if (ids.length > 0) {
                            // indexOf compares Integer values, so an equal id matches; an id not
                            // in the list changes nothing.
                            int removeIndex = userIds.indexOf(ids[0]);
                            if (removeIndex != -1) {
                                // removeIndex is an int, so remove deletes by position on this raw
                                // list rather than by value.
                                userIds.remove(removeIndex);
                                if (fragment != null) {
                                    fragment.onlineAdapter.notifyItemRemoved(removeIndex);
                                    LogUtils.logPrint("KtvLiveFragment",
                                            "mOnLineAdapter notifyItemRemoved :" + removeIndex);
                                    fragment.updateOnlineCount();
                                }

                                SimpleUserManager manager = SimpleUserManager.getInstance();
                                int key = ids[0];
                                // Removing a singer also evicts their entry from the
                                // SimpleUserInfo cache, so a later lookup of that id misses.
                                manager.userInfoCache.delete(key);
                            }
                        }
                        break;
                }
            }
        }
    }

    @Override
    public final void onError(String pKey, ResponseError re) {
        // pKey is parsed back into the request's parameters, and the "cmd" entry, which must be
        // present, chooses the branch.
        HashMap map = SongDataMgr.parseKeyValues(pKey);
        String cmd;
        if(map != null){
            cmd = (String)map.get("cmd");
            if(cmd.equals("room.changeRoomPassword")) {
                // A failed password change posts ShowEvent 2107 without showing the server error.
                EventBus.getDefault().post(new ShowEvent(2107,null));
                return;
            }
            // Errors on admin adds and removals show the server error; only single removal also
            // posts ShowEvent 2109, and batch removal posts nothing.
            if(cmd.length() != 0 && (cmd.equals("room.addRoomAdminer") || cmd.equals("room.delRoomAdminer") || cmd.equals("room.delRoomAdminers"))) {
                StatusCodeUtils.showVolleyError(re);
                if(cmd.equals("room.delRoomAdminer")){
                    EventBus.getDefault().post(new ShowEvent(2109,null));
                }
            }

        }

    }

    @Override
    public final void onSuccess(Object response, String pKey) {
        // Success toasts and event posts happen even without a presenter; only the admin list
        // updates depend on it.
        HashMap map = SongDataMgr.parseKeyValues(pKey);
        String cmd;
        if(map != null){
            cmd = (String)map.get("cmd");
            if(cmd.equals("room.addRoomAdminer")) {
                TipHelper.showStringRes(R.string.add_admin_success, Toast.LENGTH_SHORT);
                KtvLivePresenter livePresenter = presenter;
                if(livePresenter != null){
                    // The user parameter is parsed as an int and added to adminUids only if
                    // absent, so repeated successes do not duplicate it; a non-numeric value
                    // throws out of this method.
                    String uservalue = (String)map.get("user");
                    int userId = Integer.parseInt(uservalue);
                    KtvRoomInfo ktvRoomInfo = livePresenter.roomInfo;
                    if(ktvRoomInfo != null){
                        ArrayList<Integer> adminUids = ktvRoomInfo.adminUids;
                        if(!adminUids.contains(userId)){
                            adminUids.add(userId);
                        }
                    }
                }
                return;
            }
            if(cmd.equals("room.delRoomAdminer") || cmd.equals("room.delRoomAdminers")){
                int userId;
                if(cmd.equals("room.delRoomAdminer")) {
                    String userIdText = (String)map.get("user");
                    userId = Integer.parseInt(userIdText);
                    KtvLivePresenter livePresenter = presenter;
                    if(livePresenter != null){
                        livePresenter.removeFromRoomList(userId);
                    }

                    // ShowEvent 2108 carries the removed id and is posted even when no presenter
                    // is set.
                    EventBus.getDefault().post(new ShowEvent(2108, userId));
                } else {
                    String idsStr = (String)map.get("users");
                    // "users" is a comma-separated id list; an id that fails to parse is skipped
                    // and the rest are still removed, so "5,x,9" removes 5 and 9.
                    String[] ids = idsStr.split(",");

                    for (String item : ids) {
                        try {
                            int id = Integer.parseInt(item);
                            KtvLivePresenter livePresenter = presenter;
                            if(livePresenter != null){
                                livePresenter.removeFromRoomList(id);
                            }
                        } catch (Exception ignored) {
                        }
                    }
                }

                // Single and batch removal share this one success toast.
                TipHelper.showStringRes(R.string.del_admin_success, Toast.LENGTH_SHORT);
                return;
            }

            if(cmd.equals("room.changeRoomPassword")) {
                String pwd = (String)map.get("pwd");
                // A non-empty pwd shows the change-success tip and an empty or missing one shows
                // the cancel tip; ShowEvent 2106 carries pwd in both cases.
                if (pwd != null && pwd.length() > 0) {
                    TipHelper.showStringRes(R.string.change_room_pwd_success, Toast.LENGTH_SHORT);
                } else {
                    TipHelper.showStringRes(R.string.cancel_join_in_pwd, Toast.LENGTH_SHORT);
                }

                EventBus.getDefault().post(new ShowEvent(2106,pwd));
            }
        }

    }
}
