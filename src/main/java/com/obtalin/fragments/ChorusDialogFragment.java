/*
 * Dialog that lets the user pick a way to sing a song (chorus, solo, MV, chorus MV, MTV, or lyric
 * cut first), and also holds an MTV guide overlay. onCreateView stretches the content to screen
 * width and routes every option's click to onClick. Each option wraps the arguments bundle in a
 * Runnable, and requestRecordPermission hands it to a PermissionCallback, so the launch runs only
 * after record-audio permission is granted. The dialog is dismissed right after the request is
 * made, without waiting for the result.
 */
package com.obtalin.fragments;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;

import com.obtalin.Configure;
import com.obtalin.R;
import com.obtalin.activity.LyricCut2Activity;
import com.obtalin.manager.ActivityManager;
import com.obtalin.model.SongInfo;
import com.obtalin.util.PermissionUtils;
import com.tencent.mmkv.MMKV;

// 选择合唱方式对话框
public class ChorusDialogFragment extends NormalDialogFragment implements View.OnClickListener {
    /**
     * Guide overlay views, hidden together when the cover is tapped.
     */
    public View mtvGuideCover;
    public View mtvGuideImage;

    /**
     * Chooses the hint by API level: the general record-audio text below Android 10 (Q), the
     * audio-only text from Q on. The same hint feeds both the rejection message and the
     * never-ask-again message. If the fragment has no activity, nothing is requested and the
     * action never runs.
     */
    public final void requestRecordPermission(Runnable action) {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            final int hint;
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                hint = R.string.permission_record_audio;
            } else {
                hint = R.string.permission_record_audio_only;
            }
            PermissionUtils.requestRecordAudio(activity, PermissionUtils.getRejectMessage(hint, activity),
                    PermissionUtils.getNeverAskAgainMessage(activity, hint),
                    new PermissionCallback(action));
        }
    }

    @Override
    public final void onClick(View v) {
        // The guide cover is handled first and returns early, so it needs no arguments and does
        // not dismiss the dialog.
        if (v.getId() == R.id.mtv_guide_cover) {
            mtvGuideCover.setVisibility(View.GONE);
            mtvGuideImage.setVisibility(View.GONE);
            // Storing false under CONFIG_MTV_GUIDE in MMKV keeps the flag off across later
            // sessions.
            MMKV prefs = Configure.getInstance().prefs;
            prefs.putBoolean("CONFIG_MTV_GUIDE", false);
            prefs.apply();
            return;
        }
        final Bundle args = getArguments();
        // Without arguments there is no song to act on, so the dialog just closes.
        if (args == null) {
            dismissAllowingStateLoss();
            return;
        }
        int id = v.getId();
        // Every action gets the same bundle and reads "info" from it only when the grant callback
        // runs.
        if (id == R.id.chorus_sing_layout) {
            requestRecordPermission(new ChorusSingAction(args));
        } else if (id == R.id.alone_sing_layout) {
            requestRecordPermission(new AloneSingAction(args));
        } else if (id == R.id.mv_sing_layout) {
            requestRecordPermission(new MvSingAction(args));
        } else if (id == R.id.chorus_mv_sing_layout) {
            requestRecordPermission(new ChorusMvSingAction(args));
        } else if (id == R.id.mv_sing_frag_layout) {
            // Reads the activity at click time, since by the time the permission result arrives
            // the dialog has been dismissed and getActivity() may be null.
            final FragmentActivity host = getActivity();
            requestRecordPermission(new Runnable() {

                @Override
                public final void run() {
                    FragmentActivity activity = host;
                    SongInfo info = args.getParcelable("info");
                    Intent intent = new Intent(activity, LyricCut2Activity.class);
                    intent.putExtra("info", info);
                    ActivityManager.startCurrentActivity(intent);
                }
            });
        } else if (id == R.id.mtv_sing_layout) {
            requestRecordPermission(new MtvSingAction(args));
        }
        // Reached for every option id, including unmatched ones, so actions must not depend on
        // this fragment still being attached.
        dismissAllowingStateLoss();
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View v = inflater.inflate(R.layout.chorus_dialog_layout, container, false);
        DisplayMetrics metrics = new DisplayMetrics();
        // Reads the default display's metrics so the content's minimum width is the full screen
        // width. This requires the fragment to be attached.
        Display defaultDisplay = getActivity().getWindowManager().getDefaultDisplay();
        defaultDisplay.getMetrics(metrics);
        v.setMinimumWidth(metrics.widthPixels);
        mtvGuideCover = v.findViewById(R.id.mtv_guide_cover);
        mtvGuideCover.setOnClickListener(this);
        mtvGuideImage = v.findViewById(R.id.mtv_guide_image);

        v.findViewById(R.id.chorus_sing_layout).setOnClickListener(this);
        v.findViewById(R.id.alone_sing_layout).setOnClickListener(this);
        v.findViewById(R.id.mv_sing_layout).setOnClickListener(this);
        v.findViewById(R.id.mv_sing_frag_layout).setOnClickListener(this);
        v.findViewById(R.id.chorus_mv_sing_layout).setOnClickListener(this);
        // The MTV option layout is also kept in a field, unlike the other options.
        mtvSingLayout = v.findViewById(R.id.mtv_sing_layout);
        mtvIconView = v.findViewById(R.id.icon_mtv);
        mtvSingLayout.setOnClickListener(this);
        return v;
    }

    public View mtvSingLayout;
    public View mtvIconView;
}
