/*
 * Builds the share sheet for one song and carries out whichever target the user picks. onCreate
 * reads the song from the arguments and queues a task that loads a 45dp avatar bitmap into
 * shareImage, which onActionSelected later hands to the share library as the thumbnail.
 * onActionSelected routes by action id to an in-app contact picker, the in-app share screen, the
 * clipboard or the external share library, then queues a usage report. The share library calls
 * back into onShareSuccess, which keeps a per-day share count in Configure and requests a coin
 * reward until today's stored count reaches three.
 */
package com.obtalin.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.annotation.Nullable;

import app.alravex.share.DShare;
import app.alravex.share.OnShareListener;
import app.alravex.share.internal.WhereShare;

import com.bumptech.glide.Glide;
import com.obtalin.AppData;
import com.obtalin.Configure;
import com.obtalin.R;
import com.obtalin.activity.ContactActivity;
import com.obtalin.activity.ShareActivity;
import com.obtalin.manager.ActivityManager;
import com.obtalin.manager.ReportManager;
import com.obtalin.manager.SongDataMgr;
import com.obtalin.manager.UserInfoManager;
import com.obtalin.model.SongSummary;
import com.obtalin.model.UserInfo;
import com.obtalin.url.URLParam;
import com.obtalin.util.ResUtils;
import com.obtalin.util.ShareUtils;
import com.obtalin.util.TimeUtil;
import com.obtalin.util.TipHelper;
import com.obtalin.util.Util;
import com.task.HttpJsonTask;
import com.task.Task;
import com.task.TaskManager;
import com.utils.LogUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONObject;

public class SongShareDialogFragment extends BaseShareActionDialogFragment implements OnShareListener {

    /**
     * Read from the SONG_INFO argument in onCreate; when it is null, onActionSelected does nothing
     * at all, not even the report.
     */
    public SongSummary song;
    /**
     * Filled by the avatar task queued in onCreate; it stays null until that task finishes, and
     * stays null when the fragment had no activity or Glide failed, so a share started early goes
     * out without a thumbnail.
     */
    public Bitmap shareImage;

    @Override
    public final Action[] getActions() {
        // The third argument is the action id that onActionSelected switches on: 8, 9 and 10 are
        // handled inside the app, while 4, 6, 2 and 1 go to the share library as its target id.
        return new Action[] {
                new Action(R.drawable.share_line_icon, R.string.share_line, 4),
                new Action(R.drawable.share_fb_icon, R.string.share_facebook, 6),
                new Action(R.drawable.share_wechat_icon, R.string.share_wechat, 2),
                new Action(R.drawable.share_friends_icon, R.string.share_wechat_moment, 1),
                new Action(R.drawable.share_obtalin_friends, R.string.share_to_friend, 8),
                new Action(R.drawable.share_obtalin, R.string.share_song_friend_dynamic, 9),
                new Action(R.drawable.share_uri_icon, R.string.share_link, 10),
        };
    }

    @Override
    public final void onActionSelected(Action action) {
        // Every branch, and the report below, reads song, so a dialog opened without a song
        // ignores taps.
        if (song != null) {
            if (action.actionId == 8) {
                try {
                    // The contact screen receives the song as a JSON string under content with
                    // type 9; shareUrl holds only the song id, e.g. songId 123 becomes the string
                    // "123".
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("shareTitle", getString(R.string.share_song_to_you));
                    jsonObject.put("shareContent", song.songName);
                    jsonObject.put("shareImageUrl", song.photo);
                    jsonObject.put("shareUrl", "" + song.songId);
                    jsonObject.put("shareSinger", song.singerNick);
                    Intent intent = new Intent(getActivity(), ContactActivity.class);
                    intent.putExtra("content", jsonObject.toString());
                    intent.putExtra("type", 9);
                    startActivity(intent);
                } catch (Exception e) {
                    // Any exception while building the JSON or starting the activity shows the
                    // get-song-failed tip instead.
                    TipHelper.showStringRes(R.string.get_song_failed, Toast.LENGTH_SHORT);
                }
            } else if (action.actionId == 9) {
                Context context = getActivity();
                SongSummary songSummary = song;
                // formatDuration may return null; then the time extra falls back to the localized
                // unknown text wrapped in the same time format.
                String timeStr = TimeUtil.formatDuration(songSummary.length);
                Intent intent = new Intent(context, ShareActivity.class);
                intent.putExtra("info", songSummary);
                if (timeStr != null) {
                    intent.putExtra("time", context.getString(R.string.time, timeStr));
                } else {
                    intent.putExtra("time", context.getString(R.string.time, context.getString(R.string.unknown)));
                }
                ActivityManager.startCurrentActivity(intent);
            } else if (action.actionId == 10) {
                // The link is only copied; no share listener is set on this path, so it never
                // reaches the coin reward in onShareSuccess.
                ShareUtils.copyToClipboard(song.buildShareLink());
            } else {
                // Covers ids 1, 2, 4 and 6; when the target is not available the user only sees a
                // tip, though the report below still runs.
                if (WhereShare.isShareTargetAvailable(action.actionId)) {
                    // DShare is a shared instance, so the fields it reads are set here for this
                    // song before startShare; listener is this fragment, which then receives the
                    // success, failure or cancel callback.
                    DShare shareHandler = DShare.getInstance();
                    shareHandler.whereShare = action.actionId;
                    shareHandler.shareType = 2;
                    shareHandler.linkToShare = song.buildShareLink();
                    shareHandler.title = song.songName;
                    // The description fills share_song_tips with the singer nickname and then the
                    // song name, in that order.
                    shareHandler.description = ResUtils.getFormattedString(R.string.share_song_tips, song.singerNick, shareHandler.title);
                    shareHandler.thumbnail = shareImage;
                    shareHandler.listener = this;
                    shareHandler.startShare();
                } else {
                    TipHelper.showStringRes(R.string.app_not_installed, Toast.LENGTH_SHORT);
                }
            }

            // Maps the action id to the type string sent in the report; an id with no name yields
            // null and skips reporting.
            String actionId;
            switch (action.actionId) {
                case 1:
                    actionId = "wechatFeed";
                    break;
                case 2:
                    actionId = "wechat";
                    break;
                case 4:
                    actionId = "line";
                    break;
                case 6:
                    actionId = "fb";
                    break;
                case 7:
                    actionId = "twitter";
                    break;
                case 8:
                    actionId = "shareToFriend";
                    break;
                case 9:
                    actionId = "obtalin";
                    break;
                case 10:
                    actionId = "link";
                    break;
                default:
                    actionId = null;
                    break;
            }
            if (!TextUtils.isEmpty(actionId)) {
                // report the share to the server
                if (ReportManager.instance == null) {
                    // Created lazily on the first report; after that the same instance is the
                    // listener for each report task.
                    ReportManager.instance = new ReportManager();
                }
                ReportManager reportManager = ReportManager.instance;
                // The user.behavior request carries the action, the mapped type, the song id and
                // the song's share time as query parameters, all added before the URL is built.
                URLParam param = new URLParam("user.behavior");
                param.putString("action", "shareSong");
                param.putString("type", actionId);
                param.putLong(song.songId, "songId");
                param.putLong(song.shareTimestamp, "shareTime");
                String url = param.buildUrl(true);
                HttpJsonTask task = new HttpJsonTask(4064, url);
                task.setListener(reportManager);
                // Added to the tail of the shared task queue, so the report runs after tasks
                // already waiting; reportManager receives its response.
                TaskManager.getInstance().addTaskLast(task);
            }
        }
    }

    @Override
    public final void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();
        if (bundle != null) {
			// getParcelable returns null when SONG_INFO is absent, which leaves song null and
			// skips the avatar load.
			song = bundle.getParcelable("SONG_INFO");
            if (song != null) {
                // load the avatar used as the share thumbnail
                TaskManager.getInstance().addTaskLast(new Task() {
                    @Override
                    public void run() {
                        // getActivity is read when the task runs, not when it is queued, so a
                        // fragment detached in between yields no bitmap.
                        Context context = getActivity();
                        Bitmap bitmap = null;
                        if (context != null) {
                            String headUrl = song.headUrl;
                            // For the signed-in user's own song with no head URL, the avatar comes
                            // from the user's own profile, or from the song photo when that
                            // profile is not loaded.
                            if (song.userId == AppData.instance.tokenInfo.uid && (TextUtils.isEmpty(headUrl))) {
                                UserInfo myInfo = UserInfoManager.getInstance().getMyInfo();
                                headUrl = myInfo != null ? myInfo.head : song.photo;
                            }
                            // A 45dp square converted to pixels for this screen, e.g. 90px at a
                            // density of 2.
                            int size = Util.dpToPxContext(context, 45.0F);
							try {
								// Glide's submit().get() waits for the decoded bitmap, and this
								// call runs inside the queued task; any error is printed and
								// leaves bitmap null.
								bitmap = Glide.with(context.getApplicationContext())
										.asBitmap()
										.load(headUrl)
										.submit(size, size).get();
							}catch (Exception e) {
								e.printStackTrace();
							}
                        }
                        shareImage = bitmap;
                    }
                });
            }
        }
    }

    @Override
    public final void onShareSuccess(int platform, String msg) {
        LogUtils.logPrint("SongShareDialogFragment", "onShareSuccess:" + platform + ",msg:" + msg);
        // Only ids 6, 2 and 1 from getActions count toward the reward; a success on any other id
        // is only logged.
        if(platform == 6 ||
                platform == 2 ||
                platform == 1){
            Configure configure = Configure.getInstance();
            // The stored value has the form count,firstShareTime, e.g. "2,T" with T in
            // milliseconds; an empty value skips the date checks and goes straight to recording.
            String eventTaskStr = configure.getEventTaskSongShare();
            if(!TextUtils.isEmpty(eventTaskStr)){
                String[] eventTasks = eventTaskStr.split(",");
                long timeStamp = Long.parseLong(eventTasks[1]);
                Date currentDate = new Date(System.currentTimeMillis());
                Date timeStampDate = new Date(timeStamp);
                long lDifference = currentDate.getTime() - timeStampDate.getTime();
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                // A stored time equal to or later than now ends the method with no reward and no
                // count change.
                if(lDifference <= 0)
                    return;
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(currentDate);
                int currentYear = calendar.get(Calendar.YEAR);
                int currentMonth = calendar.get(Calendar.MONTH);
                int currentDay = calendar.get(Calendar.DAY_OF_MONTH);
                calendar.setTime(timeStampDate);
                int timeStampYear = calendar.get(Calendar.YEAR);
                int timeStampMonth = calendar.get(Calendar.MONTH);
                int timeStampDay = calendar.get(Calendar.DAY_OF_MONTH);
                // Compares year, then month, then day: a stored share from an earlier day clears
                // the record and falls through to the recording step, a later date returns, and
                // the same day continues only while fewer than three shares are counted.
                if(timeStampYear < currentYear){
                    configure.clearEventTaskSongShare();
                }else if(timeStampYear == currentYear){
                    if(timeStampMonth < currentMonth){
                        configure.clearEventTaskSongShare();
                    }else if(timeStampMonth == currentMonth){
                        if(timeStampDay < currentDay){
                            configure.clearEventTaskSongShare();
                        }else if(timeStampDay == currentDay){
                            // E.g. "2,T" from earlier today gives 2, so this share is recorded and
                            // rewarded; "3,T" returns here.
                            int eventTaskCount = Integer.parseInt(eventTasks[0]);
                            if(eventTaskCount >= 3)
                                return;
                        }else{
                            return;
                        }
                    }else{
                        return;
                    }
                }else{
                    return;
                }
            }

            // stored as "count,firstShareTime"
            Configure savedConfigure = Configure.getInstance();
            // The record is read again after the date checks, so an earlier clear is taken into
            // account; with no record the count starts at 1 and the time at now.
            SharedPreferences.Editor editor = savedConfigure.editor;
            String savedTask = savedConfigure.getEventTaskSongShare();
            int savedCount = 1;
            long savedTime = System.currentTimeMillis();
            if (!TextUtils.isEmpty(savedTask)) {
                String[] savedParts = savedTask.split(",");
                // Increments the count but keeps the first share's time, e.g. "2,T" becomes "3,T",
                // so the day test above stays tied to the day's first counted share.
                savedCount = Integer.parseInt(savedParts[0]) + 1;
                savedTime = Long.parseLong(savedParts[1]);
            }
            // The key ends with the signed-in user's uid, so each account keeps its own count;
            // apply writes the preferences in the background.
            editor.putString("event_task_song_share_" + AppData.instance.tokenInfo.uid, savedCount + "," + savedTime);
            editor.apply();
            // The reward request goes out only after the new count has been stored.
            SongDataMgr.getInstance().sendCmd(null, "coin.shareAddCoin", "cmd", "coin.shareAddCoin");
        }
    }

    @Override
    public final void onShareFailed(int platform, String msg) {
        LogUtils.logPrint("SongShareDialogFragment", "onShareFailed:" + platform + ",msg:" + msg);
        // Failure and cancel only log and show a tip; neither touches the stored share count.
        TipHelper.showStringRes(R.string.share_failed, Toast.LENGTH_SHORT);
    }

    @Override
    public final void onShareCanceled(int platform, String msg) {
        LogUtils.logPrint("SongShareDialogFragment", "onShareCanceled:" + platform + ",msg:" + msg);
        TipHelper.showStringRes(R.string.share_cancel, Toast.LENGTH_SHORT);
    }
}
