/*
 * Runs the karaoke room screen: initContent sets sound defaults, attaches or reuses the
 * KtvLiveFragment in the content frame and gives it a new KtvLivePresenter, registers for EventBus
 * events and starts the stay timer. Sing start or stop events and each resume request audio focus
 * again through updateAudioFocus, with exclusive transient focus while singing. Back presses go
 * first to open input or audio-setting panels, then to visible fragments, and last to a
 * confirmation dialog whose OK path finishes the activity. releaseData undoes the setup, tells the
 * shared KtvProtoController to leave the room and reports the stay time by room level.
 */
package com.obtalin.ktv;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.activity.EdgeToEdge;
import androidx.activity.SystemBarStyle;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.obtalin.AppApplication;
import com.obtalin.Configure;
import com.obtalin.R;
import com.obtalin.activity.BaseActivity;
import com.obtalin.audio.Aquarius;
import com.obtalin.dialog.AlertDialog;
import com.obtalin.event.KtvSound;
import com.obtalin.fragments.AudioSettingFragment;
import com.obtalin.fragments.BaseFragment;
import com.obtalin.im.IMProtoControler;
import com.obtalin.ktv.beans.KtvRoomInfo;
import com.obtalin.ktv.data.source.KtvLiveDataSourceImpl;
import com.obtalin.ktv.fragments.KtvLiveFragment;
import com.obtalin.manager.GoogleAnalyticsManager;
import com.obtalin.manager.NewUserTracker;
import com.obtalin.manager.UserInfoManager;
import com.obtalin.util.Alert;
import com.obtalin.util.TipHelper;
import com.utils.LogUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class KtvLiveActivity extends BaseActivity {
    public static final int DEFAULT_MODE = 0;
    private static final String TAG = "KtvLiveActivity";

    public View contentView;
    /**
     * Held so both dialog buttons can dismiss it; null whenever no quit dialog is showing.
     */
    public AlertDialog quitDialog = null;
    /**
     * Shared controller, read in initContent without creating it, so it can be null; releaseData
     * checks for that.
     */
    public KtvProtoController protoController;
    public KtvLiveFragment fragment;
    /**
     * Result of the last focus request; tells updateAudioFocus whether to abandon before
     * requesting again.
     */
    public boolean hasAudioFocus = false;
    /**
     * Set from KtvStartOrStopSing events and used to pick the focus gain type.
     */
    public boolean isSinging = false;
    public KtvLivePresenter presenter;
    /**
     * The same listener instance is passed to every request and abandon call, so an abandon
     * releases focus taken by earlier requests.
     */
    public final AudioFocusListener audioFocusListener = new AudioFocusListener();

    @Override
    public final Bundle prepareSavedState(Bundle savedInstanceState) {
        return null;
    }

    @Override
    public final void setupEdgeToEdge() {
        // The status bar is transparent and uses the dark style when the night bit of the UI mode
        // is set, the light style otherwise; the navigation bar always uses the transparent dark
        // style.
        EdgeToEdge.enable(this, SystemBarStyle.auto(Color.TRANSPARENT, Color.TRANSPARENT, resources -> (resources.getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES),
                SystemBarStyle.dark(Color.TRANSPARENT));
    }

    /**
     * Always returns true, so back is never passed on; the checks run in a fixed priority: open
     * input panel, visible audio settings, the topmost visible fragment that intercepts, then the
     * quit dialog.
     */
    @Override
    public final boolean handleBackPressed() {
        if (fragment != null && fragment.inputLayout.getVisibility() == View.VISIBLE) {
            fragment.hideAllInputPanels();
            return true;
        }
        if (fragment != null
                && fragment.audioSettingFragment != null && fragment.audioSettingFragment.getView().getVisibility() == View.VISIBLE) {
            // Closing the audio settings also turns recording off on the fragment's presenter.
            AudioSettingFragment audioSettingFragment = fragment.audioSettingFragment;
            if (audioSettingFragment != null) {
                audioSettingFragment.dismiss();
                KtvLivePresenter fragmentPresenter = fragment.presenter;
                if (fragmentPresenter != null) {
                    fragmentPresenter.setRecording(false);
                }
            }
            return true;
        }
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        if (fragments != null) {
            // Walks from the last fragment to the first so the most recently added visible
            // fragment gets the first chance to intercept.
            for (int i = fragments.size() - 1; i >= 0; i--) {
                Fragment fragment = fragments.get(i);
                if (!fragment.isVisible())
                    continue;
                if (fragment instanceof BaseFragment && ((BaseFragment) fragment).shouldInterceptBack()) {
                    return true;
                }
            }
        }
        // Nothing intercepted: back never finishes the screen directly but asks for confirmation.
        showQuitDialog();
        return true;
    }


    /**
     * EventBus delivers this on the main thread because of the onEventMainThread name; it only
     * arrives while registered, from initContent until releaseData.
     */
    public void onEventMainThread(KtvSound.KtvStartOrStopSing event) {
        isSinging = event.singing;
        LogUtils.logPrint(TAG, "event KtvStartOrStopSing:" + event.singing);
        updateAudioFocus();
    }

    @Override
    public final
    void initContent(Bundle savedInstanceState) {
        // Initialize sound
        Aquarius.initDefaultSoundSettings();

        setContentView(R.layout.activity_ktv_live);

        // Keeps the display on while the room screen is in front.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // With no cached own user info the activity finishes and the login session is reset.
        if (UserInfoManager.getInstance().getMyInfo() == null) {
            finish();
            AppApplication.resetLoginSession();
            IMProtoControler.getInstance().isLogined();
        }
        UserInfoManager.getInstance().updateMyInfo();

        // Resets the recorded music tone to 0 each time a room screen opens.
        Configure.getInstance().setRecordMusicTone(0);

        IMProtoControler.getInstance();
        protoController = KtvProtoController.instance;

        contentView = getContentView();

        LogUtils.logPrint(TAG, "getIntent:" + getIntent().getParcelableExtra("info"));

        EventBus.getDefault().register(this);

        KtvDataManager manager = KtvDataManager.instance;
        // The listener list is shared and outlives this activity, so the contains check keeps the
        // data manager from being added a second time when the screen is created again.
        ArrayList<SimpleUserManager.OnUserInfoUpdateListener> listeners = SimpleUserManager.getInstance().updateListeners;
        if (!listeners.contains(manager)) {
            listeners.add(manager);
        }

        // After a recreation the fragment manager already holds the fragment, so only a missing
        // one is created; commitAllowingStateLoss lets the add go through even after state was
        // saved.
        KtvLiveFragment fragment = (KtvLiveFragment)getSupportFragmentManager().findFragmentById(R.id.contentFrame);
        if (fragment == null) {
            fragment = new KtvLiveFragment();
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(R.id.contentFrame, fragment);
            transaction.commitAllowingStateLoss();
        }
        // A fresh presenter is made on every initContent, even for a reused fragment, and the
        // activity keeps the same reference for back handling and releaseData.
        fragment.presenter = new KtvLivePresenter(this, fragment, new KtvLiveDataSourceImpl());
        presenter = fragment.presenter;
        this.fragment = fragment;

        // Start timing the stay in the room
        if (NewUserTracker.instance != null) {
            // Stores the start time under the stay-timing key; releaseData reports the timing
            // under that same key when the user leaves.
            GoogleAnalyticsManager.eventStartTimes.put("KTV\u5305\u623f\u505c\u7559\u7edf\u8ba1", System.currentTimeMillis());
        }

        enableBackCallback();
    }

    @Override
    public final void applyContentInsets() {
    }

    @Override
    public final void releaseData() {
        EventBus.getDefault().unregister(this);
        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        audioManager.abandonAudioFocus(audioFocusListener);
        if (presenter != null) {
            presenter.destroy();
            presenter = null;
        }
        // roomType is read before the controller resets it to 0, so the level report below uses
        // the room just left; without a controller it stays 0 and nothing is reported.
        int roomType = 0;
        if (protoController != null) {
            roomType = protoController.roomType;
            KtvProtoController.sendCommand("kara::leaveRoom");
            // Marks the controller as leaving; a later successful onJoinRoom clears the flag.
            protoController.isLeaving = true;
            protoController.roomType = 0;
        }
        if (roomType > 0) {
            // Only levels 1, 2 and 4 report a stay time, each with its own label under the same
            // key; any other level reports nothing.
            int level = KtvRoomInfo.levelForUserCount(roomType);
            switch (level) {
                case 1:
                    NewUserTracker.trackTiming("KTV\u5305\u623f\u505c\u7559\u7edf\u8ba1", "\u516c\u5171\u623f\u505c\u7559\u65f6\u95f4");
                    break;
                case 2: {
                    NewUserTracker.trackTiming("KTV\u5305\u623f\u505c\u7559\u7edf\u8ba1", "\u5bb6\u65cf\u623f\u505c\u7559\u65f6\u95f4");
                    break;
                }
                case 4: {
                    NewUserTracker.trackTiming("KTV\u5305\u623f\u505c\u7559\u7edf\u8ba1", "\u79c1\u4eba\u623f\u505c\u7559\u65f6\u95f4");
                    break;
                }
            }
        }
    }

    public final void showQuitDialog() {
        // The OK button destroys the presenter, dismisses and finishes; the cancel button only
        // dismisses. Both use dismissAllowingStateLoss and clear quitDialog so the next back press
        // builds a new dialog.
        quitDialog = Alert.showUpdateDialog(this, getString(R.string.title_tip), getString(R.string.confirm_to_quit_ktv), getString(R.string.ok), getString(R.string.cancel), (v) -> {
            if (presenter != null) {
                presenter.destroy();
            }
            if (quitDialog != null) {
                quitDialog.dismissAllowingStateLoss();
            }
            quitDialog = null;
            finish();
        }, (v) -> {
            if (quitDialog != null) {
                quitDialog.dismissAllowingStateLoss();
            }
            quitDialog = null;
        });
    }

    @Override
    public final void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // getIntent still returns the intent that first opened the screen, since this method does
        // not replace it; a different room id only shows a long toast, e.g. origin room 101 and
        // new room 202 shows the hint with 202 while the screen stays in room 101.
        KtvRoomInfo newInfo = intent.getParcelableExtra("info");
        KtvRoomInfo origin = getIntent().getParcelableExtra("info");
        if (newInfo != null && origin != null) {
            int rid = newInfo.roomId;
            if (rid != origin.roomId) {
                String hint = getString(R.string.enter_another_room, rid);
                TipHelper.showText(hint, Toast.LENGTH_LONG);
            }
        }

        LogUtils.logPrint(TAG, "onNewIntent:" + intent.getParcelableExtra("info"));
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Focus is requested again on each resume, using the current isSinging value.
        updateAudioFocus();
    }

    /**
     * Abandons any held focus first so the new request replaces it with the gain type for the
     * current singing state.
     */
    public final void updateAudioFocus() {
        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        try {
            int focus;
            if (this.hasAudioFocus) {
                audioManager.abandonAudioFocus(this.audioFocusListener);
            }
            // Singing asks for exclusive transient focus, which asks other apps to stay silent;
            // otherwise normal long-term focus is requested.
            if (isSinging) {
                focus = AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_EXCLUSIVE;
            } else {
                focus = AudioManager.AUDIOFOCUS_GAIN;
            }
            // Any result but a failure counts as holding focus.
            this.hasAudioFocus = (audioManager.requestAudioFocus(audioFocusListener, AudioManager.STREAM_MUSIC, focus) != AudioManager.AUDIOFOCUS_REQUEST_FAILED);
            LogUtils.logPrint(TAG, "requestAudioFocus result:" + this.hasAudioFocus);
        } catch (Exception e) {
            LogUtils.logError(TAG, e);
        }
    }

}
