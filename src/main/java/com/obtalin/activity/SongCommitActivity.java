/*
 * Runs the screen where a user publishes a finished singing record: it reads the SingRecordData
 * passed in the intent, collects a title, description, privacy level, optional diamond reward,
 * invited chorus partners and share choices, then uploads. Plain audio goes through
 * UploadRequestThread, whose FutureTask posts the file and query parameters and reports progress
 * back through onProgress. MV records are instead queued in shared preferences and handed to the
 * works screen. The request and block paths both end in handleUploadResult, which updates
 * LocalSongTable, messages invitees and shows success or error dialogs. uploadFinished,
 * uploadCancelled and activityDestroyed are shared flags that keep a late upload callback from
 * acting after a cancel or after releaseData.
 */
package com.obtalin.activity;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentTransaction;

import app.alravex.admob.ActionExecutorManager;
import app.alravex.admob.beans.ActionEvents;
import app.alravex.admob.beans.ActionInfo;
import app.alravex.admob.beans.ActionStrongText;
import app.alravex.admob.beans.AdmobEvents;
import app.alravex.admob.executors.IActionExecutor;

import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.database.DbHelper;
import com.database.table.LocalSongTable;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.google.gson.Gson;
import com.http.FileBlockUploader;
import com.http.FileUploadManager;
import com.http.HttpConnectionUploader;
import com.http.HttpJsonResponse;
import com.http.HttpUploader;
import com.http.Response;
import com.http.volley.DataFilter;
import com.http.volley.ResponseError;
import com.obtalin.AppData;
import com.obtalin.Configure;
import com.obtalin.AlraVexApi;
import com.obtalin.R;
import com.obtalin.component.AvatarView;
import com.obtalin.component.MaxLinearLayout;
import com.obtalin.component.ProgressWheel;
import com.obtalin.component.ultraptr.mvc.NetworkUtils;
import com.obtalin.controller.LoginController;
import com.obtalin.dialog.AlertDialog;
import com.obtalin.dialog.AlertLoadingDialog;
import com.obtalin.dialog.NumberInputDialog;
import com.obtalin.event.ClientEvent;
import com.obtalin.event.ShowEvent;
import com.obtalin.fragments.DoubleSimpleDialogFragment;
import com.obtalin.im.model.ChatInfo;
import com.obtalin.im.utils.ChatMsgHelper;
import com.obtalin.manager.ActivityManager;
import com.obtalin.manager.GoogleAnalyticsManager;
import com.obtalin.manager.NewUserTracker;
import com.obtalin.manager.SongDataMgr;
import com.obtalin.manager.UserInfoManager;
import com.obtalin.model.SingRecordData;
import com.obtalin.model.SongInfo;
import com.obtalin.model.UploadDesc;
import com.obtalin.model.UploadStateData;
import com.obtalin.model.UserInfo;
import com.obtalin.model.gson.UploadInfo;
import com.obtalin.template.OnCompletionListener;
import com.obtalin.template.OnProgressListener;
import com.obtalin.url.URLParam;
import com.obtalin.util.Alert;
import com.obtalin.util.DataResponseListener;
import com.obtalin.util.HttpUtil;
import com.obtalin.util.LyricUtils;
import com.obtalin.util.OnDataCallBack;
import com.obtalin.util.TipHelper;
import com.obtalin.util.Util;
import com.utils.BaseThread;
import com.utils.FileUtils;
import com.utils.GsonTools;
import com.utils.LogUtils;

import de.greenrobot.event.EventBus;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.internal.subscribers.LambdaSubscriber;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.locks.ReentrantLock;

import lombok.SneakyThrows;

import org.json.JSONException;
import org.json.JSONObject;

import upload.AuthRequestTask;
import runnables.AutoRefreshRunnable;

/**
 * Besides the activity duties, this class is the progress listener for upload threads, the click
 * handler for every tappable row, the callback for SongDataMgr coin queries and the RxJava
 * consumer for red-packet action statuses.
 */
public class SongCommitActivity extends BaseActivity implements OnProgressListener<Long, Long>, View.OnClickListener, OnDataCallBack, Consumer {
    private static final String TAG = "SongCommitActivity";
    public LinearLayout songNameLayout = null, songNameLineLayout = null;
    public EditText songNameEdit = null;
    public LinearLayout uploadingLayout = null;
    public EditText descEdit = null;
    public ImageView logoView = null;
    public TextView limitTipsView = null;
    public TextView progressTextView = null;
    public ProgressWheel progressWheel = null;
    /**
     * Digit limit passed to NumberInputDialog; four digits are enough for the largest reward,
     * maxGold = 5000.
     */
    public final int maxEms = 4;
    /**
     * Upper and lower bounds of the diamond reward, passed to the input dialog and formatted into
     * its hint.
     */
    public final int maxGold = 5000;
    public final int minGold = 10;
    /**
     * Reward currently chosen, set only through refreshRewardView; when it is above 0, committing
     * first checks the user's coin balance, and startUpload sends it as "coin".
     */
    public int diamondCount;
    public SingRecordData singRecord = null;
    public UploadRequestThread uploadRequest = null;
    public AlertDialog alertDialog = null, cancelUploadDialog;
    /**
     * Set once handleUploadResult has processed a response, so a second completion callback for
     * the same upload is ignored until startUpload clears it.
     */
    public boolean uploadFinished = false;
    /**
     * Set by onCancelUpload and releaseData; handleUploadResult then drops a result that is null
     * or empty.
     */
    public boolean uploadCancelled = false;
    /**
     * Set in releaseData; handleUploadResult does nothing while it is true, so no dialog is shown
     * on a finishing activity.
     */
    public boolean activityDestroyed = false;
    public SongInfo songInfo;
    /**
     * Visibility code sent as "showType": 0 is public, 2 friends, 1 private, matching the order of
     * the authority dialog entries.
     */
    public int limitCode;
    public TextView limitTextView;
    public AlertDialog rewardDialog;
    public View adRedPacketLayout;

    /**
     * User ids returned by the friend picker; null until one is chosen, and used both for the
     * picker's preselection and for chat invitations after a successful upload.
     */
    public ArrayList<Integer> inviteUids;
    public MaxLinearLayout chorusAvatarLayout;
    public TextView invitePeopleNumView;

    public View publishFamilyLayout;
    public CheckBox publishFbCheckBox;
    public CheckBox publishFamilyCheckBox;
    public TextView adRedPacketDetailView;

    public SongDataMgr songDataMgr;
    public DataResponseListener dataResponseListener;
    public AlertLoadingDialog loadingDialog;
    public static final int initialIndex = 0;
    public AdmobEvents.AdPayloadInfo adPayloadInfo;
    public ActionInfo actionInfo;
    public ActionExecutorManager actionExecutorManager;
    public LambdaSubscriber adDisposable;

    public void transferBackground(View view) {
    }

    /**
     * Shows a styled label for the text when there is any, and hides the view otherwise. Only a
     * GradientDrawable background can be recoloured, so other backgrounds keep their own colour
     * while text and text colour still change.
     */
    public static void showStrongText(TextView view, ActionStrongText text) {
        if (view != null && text != null && !TextUtils.isEmpty(text.text)) {
            view.setVisibility(View.VISIBLE);
            view.setText(text.text);
            view.setTextColor(text.textColor);
            Drawable background = view.getBackground();
            if (background instanceof GradientDrawable) {
                ((GradientDrawable) background).setColor(text.backgroundColor);
            }
        } else if (view != null) {
            view.setVisibility(View.GONE);
        }
    }

    @Override
    public final boolean handleBackPressed() {
        // Returns true only while the uploading overlay is visible, so a back press is treated
        // differently during an upload; at all other times it returns false.
        if (uploadingLayout.getVisibility() == View.VISIBLE) {
            return true;
        }
        return false;
    }

    /**
     * True when recordModel has bit value 1 set; recomputed at the start of every startUpload
     * call.
     */
    public boolean isMvUpload = false;

    @Override
    public final void initContent(Bundle savedInstanceState) {
        // The screen is kept on so the display does not sleep during a long upload.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_song_commit);
        activityDestroyed = false;
        singRecord = getIntent().getParcelableExtra("SingRecordData");
        // Without a record there is nothing to publish, so the screen closes before any listener
        // or view is set up.
        if (singRecord == null) {
            finish();
            return;
        }
        LogUtils.logDebug(TAG,"---------------S-------->"+singRecord.startTime);
        // Registration is needed for the onEventMainThread handlers below and is undone in
        // releaseData.
        EventBus.getDefault().register(this);

        songDataMgr = SongDataMgr.getInstance();
        // The filter limits this listener to "tool.getUserCoin" replies, which drive the balance
        // check in onSuccess and onFailure.
        DataFilter filter = new DataFilter();
        filter.addCmd("tool.getUserCoin");
        dataResponseListener = new DataResponseListener(this);
        songDataMgr.registerListener(dataResponseListener, filter);

        actionExecutorManager = new ActionExecutorManager();

        songNameLayout = (LinearLayout) findViewById(R.id.ll_song_name);
        songNameLineLayout = (LinearLayout) findViewById(R.id.ll_song_name_line);
        // musicID 0 marks a record with no catalogue song, so the user must type a title; onUpload
        // enforces that.
        if (singRecord.musicID == 0) {
            songNameLayout.setVisibility(View.VISIBLE);
            songNameLineLayout.setVisibility(View.VISIBLE);
        }
        songNameEdit = (EditText) findViewById(R.id.et_song_name);

        publishFbCheckBox = (CheckBox) findViewById(R.id.publish_to_fb_cb);
        publishFamilyCheckBox = (CheckBox) findViewById(R.id.publish_to_family_cb);
        // Family publishing starts checked; it is unchecked and hidden again whenever a non-public
        // visibility is chosen.
        publishFamilyCheckBox.setChecked(true);

        ((TextView) findViewById(R.id.action_title)).setText(R.string.song_commit);
        TextView rightView = findViewById(R.id.action_right);
        rightView.setText(R.string.commit);
        rightView.setOnClickListener(this);
        rightView.setVisibility(View.VISIBLE);

        descEdit = (EditText) findViewById(R.id.et_desc);
        uploadingLayout = (LinearLayout) findViewById(R.id.ll_uploading);
        limitTipsView = (TextView) findViewById(R.id.tv_limit_tips);
        progressTextView = (TextView) findViewById(R.id.tv_progress);
        progressWheel =  findViewById(R.id.mProgressWheel);
        logoView = (ImageView) findViewById(R.id.iv_logo);
        findViewById(R.id.publish_to_fb_layout).setOnClickListener(this);
        findViewById(R.id.invite_people_to_join).setOnClickListener(this);

        publishFamilyLayout = findViewById(R.id.publish_to_family_layout);
        publishFamilyLayout.setVisibility(View.VISIBLE);
        publishFamilyLayout.setOnClickListener(this);

        findViewById(R.id.btn_cancel_upload).setOnClickListener(this);
        // Caps the description at 500 characters.
        descEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(500)});
        descEdit.addTextChangedListener(new SongCommitTextWatcher(this));
        // The hint text matters beyond display: when the description is left empty, startUpload
        // and handleUploadResult send the hint as the description.
        if (singRecord.isCreateChorus) {
            descEdit.setHint(R.string.commit_song_chorus_tips);
        } else {
            descEdit.setHint(R.string.commit_song_tips);
        }
        // The keyboard is opened after 100 ms through the view's message queue rather than
        // straight away in this setup method.
        descEdit.postDelayed(this::showKeyboard, 100L);

        // songInfo may be null when the catalogue has no entry for musicID; startUpload then sends
        // haveNew 0 and the chat message omits the artist.
        songInfo = DbHelper.instance.getSongById(singRecord.musicID);
        if(!TextUtils.isEmpty(singRecord.icon)) {
            // Loads the record's cover with 2 dp rounded corners and a placeholder shown while
            // loading or on failure.
            RequestOptions options = RequestOptions.bitmapTransform(new RoundedCorners(Util.dpToPxContext(logoView.getContext(), 2f)))
                .placeholder(R.drawable.default_image);
            getRequestManager().load(singRecord.icon).apply(options).into(logoView);
        }

        chorusAvatarLayout = findViewById(R.id.invite_info_praise_peoples);
        findViewById(R.id.ll_setting_listen_reward).setOnClickListener(this);
        findViewById(R.id.ll_setting_listen_limit).setOnClickListener(this);
        limitTextView = findViewById(R.id.img_limit_text);
        // Starts with no reward, which also sets up the "what is this" hint for first-time users.
        refreshRewardView(0);

        // Bit value 2 of recordModel marks a chorus; the invite row is only offered when the user
        // is also creating that chorus.
        final boolean isChorus = (singRecord.recordModel & 2) > 0;
        if (isChorus && singRecord.isCreateChorus) {
            findViewById(R.id.chorus_invite_people).setVisibility(View.VISIBLE);
            invitePeopleNumView = (TextView) findViewById(R.id.invite_people_num);
            invitePeopleNumView.setText(getString(R.string.invite_many_people, 0));
        } else {
            findViewById(R.id.chorus_invite_people).setVisibility(View.GONE);
        }

        adRedPacketLayout = findViewById(R.id.ll_setting_ad_redpacket);
        adRedPacketDetailView = findViewById(R.id.tv_ad_repacket_detail);

        // The red-packet action is fetched on an IO thread and its result is delivered on the main
        // thread, where it can touch views.
        AlraVexApi.requestAction("song_redpacket").subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe(new RedPacketAdObserver(this));
        NewUserTracker.track();

        enableBackCallback();
    }

    // Focuses the description field and opens the soft keyboard
    private void showKeyboard() {
        // Focus is taken before asking for the keyboard, since showSoftInput targets the focused
        // editor.
        descEdit.requestFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(descEdit, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    @Override
    public final void accept(Object obj) throws Exception {
        // Each status from the red-packet action updates the detail label; the IDLE case reads
        // actionInfo, so that field must be assigned before an IDLE status arrives.
        ActionEvents.ActionStatus status = (ActionEvents.ActionStatus) obj;
        switch (status.state) {
            case IDLE:
                adRedPacketDetailView.setText(actionInfo.button);
                adRedPacketDetailView.setEnabled(actionInfo.buttonEnabled);
                break;
            case WAITING:
                adRedPacketDetailView.setEnabled(false);
                // status.count is a number of seconds split into h:mm:ss; for example 3725 gives
                // 1:02:05, while 125 has no hour part and shows as 02:05.
                int hour = status.count / 3600;
                int minute = status.count % 3600 / 60;
                int second = status.count % 60;
                if (hour > 0) {
                    adRedPacketDetailView.setText(String.format(Locale.getDefault(), "%d:%02d:%02d", hour, minute, second));
                } else {
                    adRedPacketDetailView.setText(String.format(Locale.getDefault(), "%02d:%02d", minute, second));
                }
                break;
            case RUNNING:
                adRedPacketDetailView.setEnabled(false);
                break;
            case BUFFERING:
                adRedPacketDetailView.setEnabled(false);
                adRedPacketDetailView.setText(R.string.action_loading);
                break;
        }
    }

    @Override
    public final void releaseData() {
        // Stops the red-packet subscription before the executors it may rely on are destroyed.
        if(adDisposable != null && !adDisposable.isDisposed()) {
            adDisposable.dispose();
        }
        if(actionExecutorManager != null) {
            SparseArray<IActionExecutor> executors = actionExecutorManager.executors;
            for (int i = 0, size = executors.size(); i < size; i++) {
                executors.valueAt(i).destroy();
            }
        }
        // Both flags are raised so an upload thread that finishes later reaches handleUploadResult
        // and returns without touching the closed screen.
        uploadCancelled = true;
        activityDestroyed = true;
        EventBus.getDefault().unregister(this);
        if (songDataMgr != null) {
            songDataMgr.unregisterListener(dataResponseListener);
            // The callback is cleared as well as the listener, so a reply already in flight cannot
            // call back into this activity.
            dataResponseListener.callback = null;
            dataResponseListener = null;
            songDataMgr = null;
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        // 137 is the request code used when the friend picker is opened from the invite row.
        if (requestCode == 137) {
            ArrayList<Integer> items = data.getIntegerArrayListExtra("data");
            invitePeopleNumView.setText(getString(R.string.invite_many_people, items.size()));

            // The avatar row is rebuilt from scratch on each result, so picking again replaces the
            // previous invitees instead of adding to them.
            chorusAvatarLayout.removeAllViews();
            for (final int uid : items) {
                final AvatarView avatarView = new AvatarView(this);
                avatarView.setUid(uid);
                avatarView.setImageResource(R.drawable.default_avatar);
                avatarView.loadAvatar(getRequestManager(), uid);

                // Each avatar is 30 dp square with a 10 dp right gap; the sizes are also handed to
                // MaxLinearLayout through setChildSize.
                final int w = Util.dpToPxContext(this, 30f);
                final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(w, w);
                params.rightMargin = Util.dpToPxContext(this, 10f);
                chorusAvatarLayout.setChildSize(w, params.rightMargin);
                chorusAvatarLayout.requestLayout();
                chorusAvatarLayout.addView(avatarView, params);
            }
            // The picked list becomes the preselection for the next picker launch and the
            // recipient list for chat invitations.
            inviteUids = items;
        }
    }

    /**
     * Stops whichever upload path is active: the progress polling, the FutureTask (interrupting
     * its thread), the current uploader and any block upload registered under uploadId. It does
     * nothing unless the uploading overlay is showing.
     */
    public void onCancelUpload(View v) {
        if (uploadingLayout.getVisibility() == View.VISIBLE) {
            uploadCancelled = true;

            if (uploadRequest != null) {
                uploadRequest.handler.removeCallbacks(uploadRequest.progressRunnable);
                if (uploadRequest.uploadTask != null) {
                    uploadRequest.uploadTask.cancel(true);
                }
                if (uploadRequest.currentUploader != null) {
                    uploadRequest.currentUploader.cancel();
                }
                uploadRequest.running = false;
            }

            // uploadId is -1 when no block upload is registered; it is reset afterwards so a later
            // handleUploadResult does not cancel it again.
            if (uploadId >= 0) {
                FileUploadManager.getInstance().cancelUpload(uploadId);
                uploadId = -1;
            }
            uploadingLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public final void onFailure(String cmd, ResponseError error, HashMap param) {
        // Only the coin query is acted on here; any failure of it dismisses the loading dialog and
        // reports an upload error, so the upload never starts.
        if (!TextUtils.isEmpty(cmd)) {
            LogUtils.logPrint(TAG, "Cmd : " + cmd + " Error : " + error.message);
            if (!TextUtils.isEmpty(cmd) && cmd.equals("tool.getUserCoin")) {
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
                TipHelper.showStringRes(R.string.upload_error, Toast.LENGTH_SHORT);
            }
        }
    }


    @Override
    public final void onSuccess(String cmd, Object result, HashMap param) {
        if (!TextUtils.isEmpty(cmd)) {
            LogUtils.logPrint(TAG, "Cmd : " + cmd + "  Result : " + result.toString() + "  LoadFromCache : " + false);
            if (cmd.equals("tool.getUserCoin")) {
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
                // The reply's "points" field is the user's diamond balance; -1 stands in when it
                // is missing, and that is treated as an error.
                Response response = Response.of(result);
                if (response.isSuccess()) {
                    int mcoin = response.json.optInt("points", -1);
                    if (mcoin >= 0) {
                        // The balance is stored on the cached profile before it is compared, so
                        // other screens see the new value.
                        UserInfoManager.getInstance().getMyInfo().point = mcoin;
                        UserInfoManager.getInstance().updateMyInfo();
                        // The upload goes ahead only if the balance covers the reward; for
                        // example, with 20 points and a reward of 10 it proceeds, but with 5
                        // points it shows the lack-of-diamond tip.
                        if (mcoin >= diamondCount) {
                            NewUserTracker.track();
                            onUpload(findViewById(R.id.action_right));
                            return;
                        }
                        TipHelper.showStringRes(R.string.lack_of_diamond, Toast.LENGTH_SHORT);
                    } else {
                        TipHelper.showStringRes(R.string.upload_error, Toast.LENGTH_SHORT);
                    }
                } else {
                    TipHelper.showStringRes(R.string.upload_error, Toast.LENGTH_SHORT);
                }
            }
        }
    }


    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        if (viewId == R.id.btn_cancel_upload) {
            onCancelUpload(view);
        } else if (viewId == R.id.publish_to_fb_layout) {
            publishFbCheckBox.setChecked(!publishFbCheckBox.isChecked());
        } else if (viewId == R.id.publish_to_family_layout) {
            publishFamilyCheckBox.setChecked(!publishFamilyCheckBox.isChecked());
        } else if (viewId == R.id.action_right) {
            // With a reward set, the commit first fetches the user's balance, and onSuccess
            // resumes the upload; with no reward it uploads straight away.
            if (diamondCount > 0) {
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
                loadingDialog = Alert.showLoadingIconDialog(this, getString(R.string.uploading), null);
                songDataMgr.request(null, "tool.getUserCoin", "cmd", "tool.getUserCoin");
                return;
            }
            NewUserTracker.track();
            onUpload(findViewById(R.id.action_right));
        } else if (viewId == R.id.invite_people_to_join) {
            // The picker is started from whatever activity is on top, with the current invitees
            // passed as its "data" extra, under request code 137.
            Intent intent = new Intent(ActivityManager.getInstance().getTopActivity(),
                ChooseFriends.class);
            intent.putExtra("data", inviteUids);
            ActivityManager.getInstance().getTopActivity().startActivityForResult(intent, 137);
        } else if (viewId == R.id.ll_setting_listen_reward) {
            showRewardInput();
        } else if (viewId == R.id.ll_setting_listen_limit) {
            String[] authorityTitles = getResources().getStringArray(R.array.authority_titles);
            String[] authorityDescs = getResources().getStringArray(R.array.authority_descs);
            // Maps the stored limitCode back to a dialog row: code 0 is row 0, code 2 is row 1 and
            // code 1 is row 2.
            int checkIndex = 0;
            if (limitCode == 2) {
                checkIndex = 1;
            } else if (limitCode == 1) {
                checkIndex = 2;
            } else {
                checkIndex = 0;
            }
            DoubleSimpleDialogFragment dialog = DoubleSimpleDialogFragment.newInstance(authorityTitles, authorityDescs, checkIndex);
            dialog.itemClickListener = new DoubleSimpleDialogFragment.OnItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    int index = position;
                    String limitTitle = null;
                    switch (index) {
                        // Any row other than 1 or 2 falls to public, code 0.
                        default:
                            limitTitle = getString(R.string.limit_public);
                            limitCode = 0;
                            break;
                        case 1:
                            limitTitle = getString(R.string.limit_friend);
                            limitCode = 2;
                            break;
                        case 2:
                            limitTitle = getString(R.string.limit_private);
                            limitCode = 1;
                            break;

                    }
                    // The choice is also written onto the record, which the MV queue path saves as
                    // is.
                    singRecord.limitCode = limitCode;
                    limitTextView.setText(limitTitle);

                    // Family publishing is only offered for public works; for friends or private
                    // the box is cleared so startUpload sends shareToFamily 0.
                    if (limitCode == 0) {
                        publishFamilyCheckBox.setChecked(true);
                        publishFamilyLayout.setVisibility(View.VISIBLE);
                    } else {
                        publishFamilyCheckBox.setChecked(false);
                        publishFamilyLayout.setVisibility(View.GONE);
                    }
                }
            };
            FragmentTransaction ft = this.getSupportFragmentManager().beginTransaction();
            ft.add(dialog, "AuthorityDialog");
            // Allowing state loss lets the dialog be added even after the activity state has been
            // saved, instead of throwing.
            ft.commitAllowingStateLoss();
        }
    }

    /**
     * Handles the ad reward event: it disposes adDisposable, stores the payload and shows its
     * message on a disabled button. startUpload later sends the payload as "adPayload".
     */
    public void onEventMainThread(AdmobEvents.AdmobUserEarnedReward reward) {
        if (reward.payloadInfo != null) {
            if (adDisposable != null) {
                adDisposable.dispose();
            }
            adPayloadInfo = reward.payloadInfo;
            adRedPacketDetailView.setText(adPayloadInfo.rewardMsg);
            adRedPacketDetailView.setEnabled(false);
        }
    }

    public void onEventMainThread(ShowEvent event) {
        switch (event.type) {
            // Event type 2083 carries the chosen reward as an int; negative values become 0 before
            // being stored on the record and shown.
            case 2083:
                int coinCount = (int) event.data;
                if (coinCount < 0) {
                    coinCount = 0;
                }
                singRecord.coin = coinCount;
                refreshRewardView(coinCount);
                LogUtils.logPrint(TAG, "Number : " + coinCount);
                break;
        }
    }

    /**
     * Stores the reward in diamondCount and updates the reward row. With no reward, a per-user
     * preference decides between a first-time "what is this" hint and a plain arrow. With a
     * reward, it shows a toast and the formatted count.
     */
    public final void refreshRewardView(int award) {
        diamondCount = award;
        final TextView detailView = (TextView) findViewById(R.id.tv_reward_detail);
        final ImageView arrowView = (ImageView) findViewById(R.id.img_reward_arrow);

        if (diamondCount == 0) {
            // The preference key includes the user's uid, so each account on the device sees the
            // explanation once; it defaults to true when unset.
            boolean isFirstSendRedWallet = Configure.getInstance().prefs.getBoolean("first_send_red_wallet_" + AppData.instance.tokenInfo.uid,
                true);
            if (isFirstSendRedWallet) {
                detailView.setVisibility(View.VISIBLE);
                detailView.setText(getString(R.string.what_is_this));
                arrowView.setVisibility(View.GONE);
            } else {
                detailView.setVisibility(View.GONE);
                arrowView.setVisibility(View.VISIBLE);
            }
        } else {
            TipHelper.showStringRes(R.string.set_red_wallet_reward, Toast.LENGTH_SHORT);
            detailView.setText(String.format(getString(R.string.reward_count_hint), String.valueOf(diamondCount)));
            detailView.setVisibility(View.VISIBLE);
            arrowView.setVisibility(View.VISIBLE);
        }
        // The detail label shows the explanation dialog on its first tap, clears the per-user flag
        // and swaps the label for the arrow; on any tap after that it opens the reward input.
        detailView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean isFirstSendRedWallet = Configure.getInstance().prefs.getBoolean("first_send_red_wallet_" + AppData.instance.tokenInfo.uid,
                    true);
                if (isFirstSendRedWallet) {
                    rewardDialog = Alert.showAlert(R.string.reward_details_title, R.string.reward_details_body,
                        R.string.i_know, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                rewardDialog.dismiss();
                            }
                        });
                    SharedPreferences.Editor editor = Configure.getInstance().prefs;
                    editor.putBoolean("first_send_red_wallet_" + AppData.instance.tokenInfo.uid, false);
                    editor.apply();
                    detailView.setVisibility(View.GONE);
                    arrowView.setVisibility(View.VISIBLE);
                } else {
                    showRewardInput();
                }
            }
        });
    }

    public final void showRewardInput() {
        String hintString = getString(R.string.input_diamond_hint);
        final int MaxMcion = maxGold;
        final int MinMcion = minGold;
        int initialMcion = 0;
        // The hint is formatted with the minimum and then the maximum, for example 10 and 5000.
        hintString = String.format(hintString, MinMcion, MaxMcion);

        DialogFragment dialog = new NumberInputDialog();
        Bundle args = new Bundle();
        args.putString("hint", hintString);
        args.putInt("max_ems", maxEms);
        args.putInt("min_input", MinMcion);
        // The input always starts at 0, not at the reward already chosen.
        args.putInt("CurrentGold", initialMcion);
        args.putInt("max_input", MaxMcion);
        dialog.setArguments(args);
        dialog.show(getSupportFragmentManager(), null);
    }

    /**
     * Checks, in order, the network, the login, the user's avatar, the record length, whether an
     * upload is running, the file path and, for catalogue-less records, the title. Any failing
     * check shows a message and returns, so startUpload only runs when every check passes.
     */
    public void onUpload(View from) {
        if (!(NetworkUtils.isNetworkAvailable(this))) {
            TipHelper.showStringRes(R.string.network_unavailable, Toast.LENGTH_SHORT);
            return;
        }

        // A true result means a login dialog was shown instead, so the commit stops here.
        if (LoginController.getInstance().showLoginDialogIfNeeded()) {
            return;
        }

        UserInfo info = UserInfoManager.getInstance().getMyInfo();
        String myHead = (info != null) ? info.head : "";
        if (Util.isEmptyString(myHead)) {
            Alert.showDefaultDialog(getString(R.string.title_tip),
                getString(R.string.must_have_avatar_to_commit_song),
                getString(R.string.to_upload_avatar), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // With no cached profile the tap only requests a refresh; otherwise it
                        // opens the profile editor and closes this screen, dropping the commit.
                        if (UserInfoManager.getInstance().getMyInfo() == null) {
                            UserInfoManager.getInstance().updateMyInfo();
                            TipHelper.showStringRes(R.string.getting_user_info, Toast.LENGTH_SHORT);
                        } else {
                            Intent intent = new Intent(SongCommitActivity.this, UserInfoEditActivity.class);
                            startActivity(intent);
                            finish();
                        }
                    }
                });
            return;
        }
        // Records shorter than 30 (recordDuration units) are refused unless they are short-mode
        // records, recordModel 4 or 5.
        if (singRecord.recordDuration < 30 && !isShortRecord()) {
            alertDialog = Alert.showActivityDialog(this, "", getString(R.string.record_time_too_little), getString(R.string.i_know), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (alertDialog != null) {
                        alertDialog.dismiss();
                        alertDialog = null;
                    }
                }
            });
            return;
        }
        if (uploadingLayout.getVisibility() == View.VISIBLE) {
            // 正在上传
            return;
        }

        final String finalMp3Path = singRecord.finalMp3Path;
        if (finalMp3Path == null || finalMp3Path.length() == 0) {
            TipHelper.showStringRes(R.string.uri_error, Toast.LENGTH_SHORT);
            return;
        }
        String finalMp3Name = singRecord.musicName;

        if (singRecord.musicID == 0) {
            finalMp3Name = songNameEdit.getText().toString().trim();
            if (Util.isEmptyString(finalMp3Name)) {
                TipHelper.showStringRes(R.string.pls_input_song_name, Toast.LENGTH_SHORT);
                return;
            }
            String temp = getResources().getString(R.string.cantata_mode_record);
            // A title equal to the default cantata record name asks for confirmation, and uploads
            // under that name only if the user picks skip.
            if (finalMp3Name.equals(temp)) {
                cancelUploadDialog = AlertDialog.newInstance(getString(R.string.title_tip), getString(R.string.no_song_name_skip),
                    getString(R.string.skip), getString(R.string.cancel), true);
                final String name = finalMp3Name;
                cancelUploadDialog.setConfirmListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String path = singRecord.finalMp3Path;
                        LogUtils.logPrint(TAG, "Uri : " + path + "  " + name);
                        startUpload(from, path, name);
                        cancelUploadDialog.dismissAllowingStateLoss();
                    }
                });
                cancelUploadDialog.setCancelListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        cancelUploadDialog.dismissAllowingStateLoss();
                    }
                });
                // The dialog is shown on the top activity's fragment manager, not necessarily on
                // this one.
                cancelUploadDialog.show(ActivityManager.getInstance().getTopActivity().getSupportFragmentManager(), "cancelDialog");
                return;
            }
        }

        startUpload(from, finalMp3Path, finalMp3Name);
    }

    public URLParam uploadParam = null;
    public String uploadSessionId = "";
    public int uploadId = -1;

    /**
     * Sends a checked record to the server. MV records are only queued locally for the works
     * screen before this screen closes. Audio records get a full parameter set and are posted by
     * UploadRequestThread, or registered with the block uploader when that code path is taken.
     */
    public final void startUpload(View from, String finalMp3Path, String finalMp3Name) {
        if (singRecord != null) {
            // Bit value 1 of recordModel selects the MV flow.
            if ((singRecord.recordModel & 1) > 0) {
                isMvUpload = true;
            } else {
                isMvUpload = false;
            }
            if (isMvUpload) {
                UploadDesc ud = new UploadDesc();
                ud.title = finalMp3Name;
                String uploadDesc = descEdit.getText().toString();
                if (uploadDesc.length() <= 0) {
                    uploadDesc = descEdit.getHint().toString();
                }
                ud.desc = uploadDesc;
                ud.place = "";
                ud.shareToFb = publishFbCheckBox.isChecked();
                ud.shareToRc = false;
                ud.shareToFamily = publishFamilyCheckBox.isChecked();
                ud.invitePeople = inviteUids;
                singRecord.limitCode = limitCode;

                // The local song list screen is closed and the works screen opened, on tab 1 for
                // short MV records and on tab 0 otherwise.
                ActivityManager.getInstance().finishActivityOfClass(LocalSongNewActivity.class);
                int index = 0;
                if (isShortRecord() && isMvUpload) {
                    index = 1;
                }
                Intent i = new Intent(this, MyWorksNewActivity.class);
                i.putExtra("key_pos", index);
                startActivity(i);
                ActivityManager.startCurrentActivity(i);

                singRecord.uploadStatus = 1;
                Configure con = Configure.getInstance();
                boolean needShortRecord = isShortRecord() && isMvUpload;
                SingRecordData r = this.singRecord;
                SharedPreferences.Editor editor = con.prefs;
                // Short and normal records are queued in separate lists, suffix 1 or 0, under a
                // key that starts with the user's uid. The new record goes first, and the whole
                // list is written back as JSON.
                int i1 = needShortRecord ? 1 : 0;
                List<SingRecordData> list = con.getUploadSongList(i1);
                if (list == null) {
                    list = new ArrayList<>();
                }
                list.add(0, r);
                String str = GsonTools.gson.toJson(list);
                editor.putString(AppData.instance.tokenInfo.uid + "_upload_song_list_" + i1, str);
                editor.apply();

                ContentValues values = new ContentValues();
                // publishStatus 2 in the local table marks the MV record as queued; a completed
                // upload later writes status 1.
                values.put("publishStatus", 2);
                LocalSongTable.update(values, singRecord.musicID, singRecord.finalMp3Path);
                finish();
                return;
            }

            // The keyboard is hidden using the window token of the view that started the upload;
            // when from is null, as on a retry, it is left alone.
            final InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null && from != null) {
                imm.hideSoftInputFromWindow(from.getWindowToken(), 0);
            }

            isMvUpload = (singRecord.recordModel & 1) > 0;
            URLParam param = new URLParam();
            String cmd;
            boolean createChorus = singRecord.isCreateChorus;
            // The command follows two flags: creating a chorus gives song.createMvChorus or
            // song.createChorus, and any other upload gives song.uploadMv or song.uploadSong.
            if (createChorus) {
                cmd = isMvUpload ? "song.createMvChorus" : "song.createChorus";
            } else {
                cmd = isMvUpload ? "song.uploadMv" : "song.uploadSong";
            }
            param.putString("cmd", cmd);
            param.putString("melodyId", String.valueOf(singRecord.musicID));
            try {
                // The title is URL-encoded as UTF-8; if that encoding were not supported, the raw
                // title would be sent.
                finalMp3Name = URLEncoder.encode(finalMp3Name, "utf-8");
            } catch (UnsupportedEncodingException e) {
                // no-op
            }
            param.putString("title", finalMp3Name);
            param.putInt("haveNew", songInfo == null ? 0 : songInfo.type);
            // Bit value 8 of recordModel adds isKtv=1; otherwise the parameter is left out.
            if ((singRecord.recordModel & 8) > 0) {
                param.putString("isKtv", "1");
            }
            String desc = descEdit.getText().toString();
            if (desc == null || desc.length() <= 0) {
                desc = descEdit.getHint().toString();
            }
            try {
                desc = URLEncoder.encode(desc, "utf-8");
            } catch (UnsupportedEncodingException e) {
                // no-op
            }
            param.putString("desc", desc);
            param.putInt("singWithMic", singRecord.headsetOn);
            param.putInt("singScore", singRecord.recordScore);
            if (diamondCount > 0) {
                param.putInt("coin", diamondCount);
            }

            // A negative reverbType is sent as eqIndex 3.
            param.putInt("eqIndex", (singRecord.reverbType < 0) ? 3 : singRecord.reverbType);
            float recordVolume = singRecord.recordVolume;
            // Both volumes are halved before sending, so a recordVolume of 80 goes out as 40.0.
            recordVolume = recordVolume * 50.0F / 100.0F;
            param.params.put("micVol", recordVolume);

            float musicVolume = singRecord.musicVolume;
            musicVolume = musicVolume * 50.0F / 100.0F;
            param.params.put("musicVol", musicVolume);

            param.putInt("musicPitch", singRecord.musicPitch);
            param.putInt("length", singRecord.recordDuration);
            param.putString("shareToRC", "0");
            param.putInt("showType", limitCode);
            param.putString("shareToFamily", publishFamilyCheckBox.isChecked() ? "1" : "0");
            param.putInt("startTime", singRecord.startTime);
            param.putInt("endTime", singRecord.endTime);
            param.putInt("isShort",isShortRecord() ? 1 : 0);

            LogUtils.logPrint(TAG, "Update : " + param.buildQuery(true));

            // extras is optional JSON on the record; when it is missing or does not parse, an
            // empty object is used, so download and partner both read as 0.
            JSONObject jsonObject = new JSONObject();
            if (!TextUtils.isEmpty(singRecord.extras)) {
                try {
                    jsonObject = new JSONObject(singRecord.extras);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            final boolean download = jsonObject.optInt("download", 0) == 1;
            // Creating a chorus needs chorusInfo: from extras when the song was downloaded,
            // otherwise from the cut lyric file for musicID. If neither gives text, the method
            // returns before the overlay is shown and nothing is uploaded.
            if (createChorus) {
                String chorusInfo = null;
                if (download) {
                    chorusInfo = jsonObject.optString("chorusInfo");
                } else {
                    int musicID = singRecord.musicID;
                    File lyricFile = new File(LyricUtils.getLyricCutPath(musicID));
                    if (lyricFile.exists()) {
                        chorusInfo = FileUtils.readFileToString(lyricFile);
                    }
                }
                if (TextUtils.isEmpty(chorusInfo)) {
                    return;
                }
                param.putString("chorusInfo", chorusInfo);
            } else {
                // For ordinary uploads, isChorus is 1 only when recordModel is exactly 2 or 3.
                boolean isChorus = singRecord.recordModel == 2
                    || singRecord.recordModel == 3;
                param.putInt("isChorus", (isChorus) ? 1 : 0);
            }

            param.putInt("partner", jsonObject.optInt("partner", 0));
            if(adPayloadInfo != null) {
                param.putString("adPayload", adPayloadInfo.payload);
            }

            // Builds a device label from the manufacturer and the part of the model after the
            // first "_" or, failing that, "-". For example, manufacturer "ABC" and model "ABC-X1"
            // give "ABC X1", while model "ABCX1" already contains the manufacturer and is used
            // alone.
            StringBuilder device = new StringBuilder(Build.MANUFACTURER);
            String model = Build.MODEL;
            if (model != null) {
                int pos = model.indexOf("_");
                if (pos < 0) {
                    pos = model.indexOf("-");
                }
                if (pos >= 0 && model.length() > pos + 1) {
                    model = model.substring(pos + 1);
                }

                if (model.contains(device.toString())) {
                    device = new StringBuilder(model);
                } else {
                    device.append(' ').append(model);
                }
            }
            param.putString("device", device.toString());

            LogUtils.logPrint(TAG, " ----------> " + param.buildQuery(true));

            // Both flags are reset so handleUploadResult will accept the result of this new
            // upload.
            uploadFinished = false;
            uploadCancelled = false;

            progressTextView.setText("0%");
            uploadingLayout.setVisibility(View.VISIBLE);
            if (!isMvUpload) {
                // The encoded query becomes the request parameters; the file at finalMp3Path is
                // posted as the "song" part.
                String finalRequestParams = param.buildEncodedQuery(true);
                final String filePath = finalMp3Path;

                uploadRequest = new UploadRequestThread();
                uploadRequest.serverUrl = com.obtalin.url.URLConst.api();
                uploadRequest.filePath = filePath;
                uploadRequest.requestParams = finalRequestParams;
                uploadRequest.responseBody = "{\"code\":-1}";
                uploadRequest.lastProgressTime = 0;
                uploadRequest.task = uploadRequest.uploadTask;
                uploadRequest.completionListener = new SongCommitUploadListener(this);
                uploadRequest.progressListener = this;
                uploadRequest.start();
            } else {
                // A non-empty uploadSessionId sends only the parameters through startDirectUpload;
                // otherwise the file goes through the block uploader.
                if (!Util.isEmptyString(uploadSessionId)) {
                    startDirectUpload();
                } else {
                    uploadParam = param;
                    FileUploadManager manager = FileUploadManager.getInstance();
                    SongCommitUploadListener listener = new SongCommitUploadListener(this);

                    int blockCount;
                    if (!TextUtils.isEmpty(finalMp3Path)) {
                        File tempVideo = new File(finalMp3Path);
                        if (tempVideo.exists()) {
                            // Block count is the file size in whole megabytes, so a 3.5 MB file
                            // gives 3 blocks. A missing file or empty path gives 5, and anything
                            // under 1 MB rounds down to 0 and is raised to 1.
                            long size = tempVideo.length() / (1024 * 1024);
                            blockCount = (int) size;
                        } else {
                            blockCount = 5;
                        }
                    } else {
                        blockCount = 5;
                    }
                    if (blockCount < 1) {
                        blockCount = 1;
                    }

                    LogUtils.logDebug("FileUploadManager", "分块数 " + blockCount);
                    FileBlockUploader uploader = new FileBlockUploader();
                    uploader.uploadedBytes = 0;
                    uploader.totalBytes = 0;
                    uploader.blockStates = new ArrayList<>();
                    uploader.blockTasks = new SparseArray<>();
                    uploader.lock = new ReentrantLock();
                    uploader.cancelled = false;
                    uploader.handler = new Handler(new FileBlockUploader.UploadHandlerCallback(uploader));
                    uploader.currentTask = null;
                    uploader.stateListener = new FileBlockUploader.UploadStateListener(uploader);

                    int resId = -1;
                    uploader.preferences = getSharedPreferences("com_obtalin_blockuploader_preferences", MODE_PRIVATE);
                    uploader.filePath = finalMp3Path;
                    uploader.blockCount = blockCount;
                    // A path already in uploadingFiles reuses its existing id instead of starting
                    // a second block upload of the same file.
                    if (FileBlockUploader.uploadingFiles.get(finalMp3Path) != null) { // 已存在
                        LogUtils.logInfo(TAG, "OnUploadStateListener => onExists");
                        resId = FileBlockUploader.uploadingFiles.get(finalMp3Path);
                    } else {
                        File videoFile = new File(finalMp3Path);
                        if (videoFile.exists()) {
                            long total = videoFile.length();
                            uploader.totalBytes = total;
                            uploader.progressListener = listener;

                            boolean needPrepare = true;
                            // Saved progress for this file is kept in the block uploader's
                            // preferences, keyed by the file path; a stored UploadInfo with at
                            // least one block is reused instead of preparing a new one.
                            String str = uploader.preferences.getString(uploader.filePath, null);
                            if (!TextUtils.isEmpty(str)) {
                                try {
                                    uploader.uploadInfo = new Gson().fromJson(str, UploadInfo.class);
                                } catch (Exception e) {
                                    // no-op
                                }
                                if (uploader.uploadInfo != null && uploader.uploadInfo.blockCount > 0) {
                                    needPrepare = false;
                                    // Adds one state entry for each block recorded in the saved
                                    // info.
                                    for (int i = 0; i < uploader.uploadInfo.blockCount; i++) {
                                        if (uploader.uploadInfo.isSuccesses.get(i)) {
                                            UploadStateData data = new UploadStateData();
                                            uploader.blockStates.add(data);
                                        } else {
                                            UploadStateData data = new UploadStateData();
                                            uploader.blockStates.add(data);
                                        }
                                    }
                                }
                            }
                            if (needPrepare) {
                                uploader.prepareUploadInfo();
                            }
                            LogUtils.logInfo("FileBlockUploader", "uploadInfo " + uploader.uploadInfo);
                            // If every saved block already succeeded, the uploader is marked fully
                            // sent and moves straight to its finishing steps. Otherwise it
                            // requests authorisation on a new thread when none is stored, or
                            // resumes with the stored one.
                            boolean allBlockUploaded = true;
                            for (boolean blockUploaded : uploader.uploadInfo.isSuccesses) {
                                if (!blockUploaded) {
                                    allBlockUploaded = false;
                                }
                            }
                            if (allBlockUploaded) {
                                uploader.uploadedBytes = uploader.totalBytes;
                                uploader.handler.sendEmptyMessage(0);
                                new Thread(new AutoRefreshRunnable(uploader, 7)).start();
                            } else {
                                if (TextUtils.isEmpty(uploader.uploadInfo.auth)) {
                                    new Thread(new AuthRequestTask(uploader)).start();
                                } else {
                                    uploader.handler.sendEmptyMessage(3);
                                }
                            }

                            // 更新本地上传映射
                            FileBlockUploader.uploadingFiles.put(finalMp3Path, ++FileBlockUploader.uploadSequence);
                            // Each new block upload gets the next sequence number as its id; the
                            // id is registered with FileUploadManager only if that slot is free.
                            resId = FileBlockUploader.uploadSequence;
                        }
                    }
                    if (resId > 0 && manager.uploaders.get(resId) == null) {
                        manager.uploaders.put(resId, uploader);
                    }
                    // uploadId remains -1 when the video file does not exist, so cancel and result
                    // handling have no block upload to stop.
                    uploadId = resId;
                }
            }
        }
    }


    /**
     * Sends only the stored query, with no file: the empty filePath makes UploadRequestThread use
     * LocalUploader, and completion goes straight to handleUploadResult.
     */
    public final void startDirectUpload() {
        String requestParam = uploadParam != null ? uploadParam.buildEncodedQuery(true) : "";
        uploadRequest = new UploadRequestThread();
        uploadRequest.serverUrl = com.obtalin.url.URLConst.api();
        uploadRequest.filePath = "";
        uploadRequest.requestParams = requestParam;
        uploadRequest.responseBody = "{\"code\":-1}";
        uploadRequest.lastProgressTime = 0;
        uploadRequest.task = uploadRequest.uploadTask;
        uploadRequest.completionListener = new OnCompletionListener<Long>() {
            @Override
            public void onCompletion(Number obj) {
                handleUploadResult();
            }
        };
        uploadRequest.progressListener = this;
        uploadRequest.start();
    }

    /**
     * Short records are exactly recordModel 4 or 5.
     */
    public final boolean isShortRecord() {
        return singRecord.recordModel == 4
            || singRecord.recordModel == 5;
    }

    /**
     * Converts byte counts to a percentage for the overlay. 512 of 1024 shows 50%. Any current
     * value at or above the total shows 99%, which also avoids dividing by zero when the total is
     * 0, so 100% is never shown before the server has answered.
     */
    @Override
    public final void onProgress(Number current, Number max) {
        Long curr = current.longValue();
        Long total = max.longValue();
        if (curr >= total) {
            curr = 99L;
            total = 100L;
        }
        int progress = (int) (curr * 100 / total);
        progressTextView.setText(String.format("%d", progress) + "%");
        progressWheel.setProgress(progress);
    }


    /**
     * Processes an upload's end once per upload. It takes the response body, hides the overlay and
     * releases any block upload. On success it updates the local table, messages invitees,
     * optionally shares and confirms; on failure it shows a message that offers a retry only for
     * unrecognised errors.
     */
    @SneakyThrows
    public final void handleUploadResult() {
        // Returns at once after a result has already been handled or once the activity has been
        // released.
        if (!uploadFinished && !activityDestroyed) {
            String result = "";
            if (uploadRequest != null) {
                result = uploadRequest.responseBody;
                // The thread reference is cleared so a later cancel does not reach a finished
                // request.
                uploadRequest = null;
            }
            if (uploadingLayout.getVisibility() == View.VISIBLE) {
                uploadingLayout.setVisibility(View.GONE);
            }
            FileUploadManager.getInstance().cancelUpload(uploadId);
            uploadId = -1;
            // After a user cancel, an empty or null body is dropped without a dialog; a body that
            // did arrive is still processed.
            if (uploadCancelled && (result == null || result.length() == 0)) {
                return;
            }
            uploadFinished = true;

            LogUtils.logPrint(TAG, "Result:" + result);
            HttpJsonResponse response = new HttpJsonResponse(result);
            if (response.isSuccess()) {
                int songid = 0;
                JSONObject json = response.json;
                if (json != null) {
                    // songId falls back to 0 when the reply has no JSON or no such field.
                    songid = json.optInt("songId", 0);
                }
                ContentValues values = new ContentValues();
                values.put("publishStatus", 1);
                values.put("song_id", songid);
                values.put("uid", UserInfoManager.getInstance().myUid);
                // Each invitee gets a type 11 chat message holding one shared JSON body with the
                // song id, description (or hint), cover, name and, when known, the original
                // artist.
                if (inviteUids != null && inviteUids.size() > 0) {
                    JSONObject jsonChat = new JSONObject();
                    try {
                        jsonChat.put("songID", String.valueOf(songid));
                        String desc = descEdit.getText().toString();
                        if (desc == null || desc.length() <= 0) {
                            desc = descEdit.getHint().toString();
                        }
                        jsonChat.put("desc", desc);
                        if (songInfo != null) {
                            jsonChat.put("oriArtist", songInfo.artist);
                        }
                        jsonChat.put("imageUrl", singRecord.icon);
                        jsonChat.put("songName", singRecord.musicName);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // If the chat JSON cannot be built, the method returns before updating the
                        // local table, sharing or showing the success dialog.
                        return;
                    }
                    String content = jsonChat.toString();
                    for (int uid : inviteUids) {
                        ChatInfo info = new ChatInfo();
                        info.type = 11;
                        UserInfo user = UserInfoManager.getInstance().getUserInfo(uid);
                        info.uid = uid;
                        info.name = user != null ? user.nickname : "";
                        info.content = content;
                        LogUtils.logPrint(TAG, "Content :  " + info.content);
                        ChatMsgHelper.instance.enqueueSend(info, true);
                    }
                }
                LocalSongTable.update(values, singRecord.musicID, singRecord.finalMp3Path);

                String finalMp3Path = singRecord.finalMp3Path;
                if (!TextUtils.isEmpty(finalMp3Path)) {
                    // The raw voice file sits beside the mix with the last four characters of the
                    // path replaced, so "/x/song.mp3" pairs with "/x/song_raw.m4a"; it is deleted
                    // once the upload has succeeded.
                    String audioPath = finalMp3Path.substring(0, finalMp3Path.length() - 4) + "_raw.m4a";
                    FileUtils.deleteFile(audioPath);
                }

                // Sharing opens the share dialog with a link built from the new song id and the
                // app name as the quote.
                if (publishFbCheckBox.isChecked()) {
                    String url = "https://karaoke.example/song/" + songid;
                    ShareLinkContent shareContent = new ShareLinkContent.Builder()
                        .setQuote(getString(R.string.app_name))
                        .setContentUrl(Uri.parse(url))
                        .build();
                    LogUtils.logPrint(TAG, "url:%s, aaaaa", url);
                    ShareDialog.show(this, shareContent);
                }

                GoogleAnalyticsManager.getInstance().getClass();
                String title = getString(R.string.title_tip);
                String content = getString(R.string.commit_success);
                alertDialog = Alert.showActivityDialog(this, title, content, getString(R.string.ok),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (alertDialog != null) {
                                alertDialog.dismiss();
                                alertDialog = null;
                            }
                            // Closing the success dialog returns RESULT_OK to the caller and
                            // finishes this screen.
                            setResult(Activity.RESULT_OK);
                            finish();
                        }
                    });
            } else if (response.code == 215002
                || response.code == 204053
                || response.code == 204026
                || response.code == 204057) {
                // These four codes are failures the user cannot fix by retrying: melody limit
                // (204053), missing melody (204026), too many songs (204057) and, for 215002, the
                // lack-of-coin message. Only an OK button is offered.
                uploadId = -1;
                uploadingLayout.setVisibility(View.GONE);
                String title = "";
                String msg;
                if (response.code == 204053) {
                    msg = getString(R.string.upload_faild) + "(" + getString(R.string.upload_faiture_with_melody_limit) + ")";
                } else if (response.code == 204026) {
                    msg = getString(R.string.upload_faild) + "(" + getString(R.string.upload_faiture_with_melody_not_exist) + ")";
                } else if (response.code == 204057) {
                    msg = getString(R.string.upload_faild) + "(" + getString(R.string.upload_faiture_with_song_too_much) + ")";
                } else {
                    msg = getString(R.string.upload_faild) + "(" + getString(R.string.upload_faiture_with_lack_coin) + ")";
                }

                alertDialog = Alert.showDefaultDialog(title, msg, getString(R.string.ok), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (alertDialog != null) {
                            alertDialog.dismiss();
                            alertDialog = null;
                        }
                    }
                });

                GoogleAnalyticsManager.getInstance().getClass();
            } else {
                LogUtils.logPrint(TAG, "Result : " + response.code);
                String title = "";
                String msg = getString(R.string.upload_faild) + "(";
                // A negative code is reported as a network error and any other code as a server
                // error including that code; the retry button runs the full onUpload checks again
                // with no source view.
                if (response.code < 0) {
                    msg = msg + getString(R.string.net_error) + ")";
                } else {
                    msg = msg + getString(R.string.server_error) + ":" + response.code + ")";
                }
                alertDialog = Alert.showActivityDialog(this, title, msg, getString(R.string.retry_now), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (alertDialog != null) {
                            alertDialog.dismiss();
                            alertDialog = null;
                        }
                        onUpload(null);
                    }
                });
                GoogleAnalyticsManager.getInstance().getClass();
            }
        }
    }

    public void onEventMainThread(ClientEvent event) {
        // Event 1060 retries the upload through onUpload; event 1061 ends the screen with
        // RESULT_OK.
        switch (event.type) {
            case 1060:
                LogUtils.logDebug(TAG,"upload retry");
                onUpload(null);
                break;
            case 1061:
                LogUtils.logDebug(TAG,"upload Success");
                setResult(Activity.RESULT_OK);
                finish();
                break;
        }
    }

    /**
     * Resets the block upload id and hides the overlay before showing the MV file error, so a
     * later commit starts clean.
     */
    public final void showUploadMvError() {
        uploadId = -1;
        uploadingLayout.setVisibility(View.GONE);
        String title = getString(R.string.title_tip);
        alertDialog = Alert.showDefaultDialog(title, getString(R.string.upload_mv_file_error),
            getString(R.string.ok), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (alertDialog != null) {
                        alertDialog.dismiss();
                        alertDialog = null;
                    }
                }
            });
    }

    /**
     * Runs an upload on a background thread: uploadTask sends the file (or just the parameters)
     * and stores the reply in responseBody. progressRunnable reads byte counts from the current
     * uploader while it runs. onCancelUpload reaches into these fields to stop it.
     */
    public final class UploadRequestThread extends BaseThread {
        public String serverUrl;
        public String filePath;
        public String requestParams;
        /**
         * Time of the last progress report, used by progressRunnable for the 300 ms spacing.
         */
        public long lastProgressTime;
        public String responseBody = "";
        /**
         * Set while a request is in flight and cleared when upload returns, which also stops
         * progressRunnable from rescheduling itself.
         */
        public HttpUploader currentUploader = null;

        // Reports upload progress at most every 300 ms while a file upload is running
        public final Runnable progressRunnable = new Runnable() {
            @Override
            public void run() {
                // The runnable reschedules itself only after a report; if fewer than 300 ms have
                // passed, or the uploader is not an HttpConnectionUploader, it stops posting.
                if (currentUploader != null) {
                    long now = System.currentTimeMillis();
                    long gap = now - lastProgressTime;
                    if (gap >= 300L) {
                        if (currentUploader instanceof HttpConnectionUploader) {
                            HttpConnectionUploader connUploader = (HttpConnectionUploader) currentUploader;
                            lastProgressTime = now;
                            // Byte counts are cast to int before being reported.
                            UploadRequestThread.this.notifyProgress((int) connUploader.uploadedBytes, (int) connUploader.totalBytes);
                            UploadRequestThread.this.handler.postDelayed(progressRunnable, 300);
                        }
                    }
                }
            }
        };

        public final FutureTask<String> uploadTask;

        public UploadRequestThread() {
            // The callable picks the uploader from filePath: an empty path means a parameters-only
            // request through LocalUploader, while a real path sends the file as "song".
            uploadTask = new FutureTask<>(new Callable<String>() {
                @Override
                public String call() throws Exception {
                    HashMap<String, String> files = new HashMap<>();
                    if (Util.isEmptyString(filePath)) {
                        LocalUploader localUploader = new LocalUploader();
                        localUploader.uploadResponse = "";
                        currentUploader = localUploader;
                    } else {
                        currentUploader = new HttpConnectionUploader();
                        files.put(filePath, "song");
                        if (!TextUtils.isEmpty(filePath)) {
                            // A raw voice file next to the mix, found by replacing the last four
                            // characters of the path with "_raw.m4a", is added as the "voice" part
                            // when it exists.
                            String tempAudioPath = filePath.substring(0, filePath.length() - 4) + "_raw.m4a";
                            File tempAudioFile = new File(tempAudioPath);
                            if (tempAudioFile.exists()) {
                                files.put(tempAudioPath, "voice");
                            }
                        }
                    }
                    currentUploader.init(serverUrl, files, requestParams, new ProgressThrottleListener(UploadRequestThread.this));
                    // The returned body replaces the preset value, so handleUploadResult reads
                    // whatever the uploader returned.
                    responseBody = currentUploader.upload();
                    currentUploader = null;
                    return responseBody;
                }
            });
        }
    }

    /**
     * Uploader used when there is no file: it ignores the URL and file map, keeps only the query
     * string and sends it with HttpUtil.requestAlraVex. cancel does nothing, so an in-flight
     * request of this kind runs to its end.
     */
    public final class LocalUploader implements HttpUploader {
        public String uploadParams;
        public String uploadResponse;

        @Override
        public final void cancel() {

        }

        @Override
        public final void init(String url, HashMap files, String params, ProgressThrottleListener progressListener) {
            uploadParams = params;
        }

        @Override
        public final String upload() {
            // If the request throws, the exception is printed and the previous uploadResponse is
            // returned, the empty string set when the uploader was created.
            try {
                uploadResponse = HttpUtil.requestAlraVex(uploadParams);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return uploadResponse;
        }
    }
}
