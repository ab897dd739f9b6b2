/*
 * Once the sing permission is granted, records a start-sing event and opens SingSongActivity. The
 * activity receives a SingRecordData with music id 0 and empty music, original and lyric paths,
 * passed as the intent extra "SingRecordData". The intent is built against the fragment's activity
 * and started through ActivityManager.startCurrentActivity.
 */
package com.obtalin.listeners;

import android.content.Intent;

import com.obtalin.activity.SingSongActivity;
import com.obtalin.fragments.SongChooseFragment;
import com.obtalin.manager.ActivityManager;
import com.obtalin.manager.NewUserTracker;
import com.obtalin.model.SingRecordData;
import com.obtalin.util.PermissionUtils;

/**
 * 权限获取监听器
 */
public final class SingPermissionListener extends PermissionUtils.SimplePermissionListener {

	public final SongChooseFragment fragment;

	public SingPermissionListener(SongChooseFragment fragment) {
		super();
		this.fragment = fragment;
	}

	@Override
	public final void onPermissionGranted(int requestCode) {
		NewUserTracker.trackStartSing();
		Intent intent = new Intent(fragment.getActivity(), SingSongActivity.class);
		SingRecordData singData = new SingRecordData();
		singData.musicID = 0;
		singData.musicFilePath = "";
		singData.originaPath = "";
		singData.musicLyricPath = "";
		intent.putExtra("SingRecordData", singData);
		ActivityManager.startCurrentActivity(intent);
	}
}
