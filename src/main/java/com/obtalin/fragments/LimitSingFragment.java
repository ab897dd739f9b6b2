/*
 * Screen whose single button starts a singing session. On click it asks for microphone permission
 * with a message chosen by Android version, and once permission is granted it opens
 * SingSongActivity with an empty SingRecordData.
 */
package com.obtalin.fragments;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.obtalin.R;
import com.obtalin.activity.SingSongActivity;
import com.obtalin.manager.ActivityManager;
import com.obtalin.model.SingRecordData;
import com.obtalin.util.PermissionUtils;
import com.obtalin.util.UiUtils;

public class LimitSingFragment extends BaseFragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_limit_sing, container, false);
        UiUtils.applyInsetPaddingMode(view.findViewById(R.id.action_bar));
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.btn_limit_start_sing).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentActivity activity = getActivity();
                // A click after the fragment is detached has no activity to request permissions
                // from, so it is ignored.
                if (activity == null) {
                    return;
                }
                int h = R.string.permission_record_audio;
                // From Android Q on, the record-audio-only string is used; both the rejection text
                // and the never-ask-again text are built from the chosen string.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    h = R.string.permission_record_audio_only;
                }
                String rejectMsg = PermissionUtils.getRejectMessage(h, activity);
                PermissionUtils.requestRecordAudio(activity, rejectMsg, PermissionUtils.getNeverAskAgainMessage(activity, h), new PermissionUtils.SimplePermissionListener() {
                    @Override
                    public void onPermissionGranted(int permissionFlag) {
                        Intent intent = new Intent(getActivity(), SingSongActivity.class);
                        // Every track field is zero or empty, so the session starts with no music
                        // id and no file paths set; it travels as the SingRecordData extra.
                        SingRecordData data = new SingRecordData();
                        data.musicID = 0;
                        data.musicFilePath = "";
                        data.originaPath = "";
                        data.musicLyricPath = "";
                        intent.putExtra("SingRecordData", data);
                        ActivityManager.startCurrentActivity(intent);
                    }
                });
            }
        });
    }
}
