/*
 * Shows local recordings in two pager tabs, each a LocalSongFragment with TYPE 0 or 1, and gives
 * each tab its own manage mode. The right action text toggles between manage and cancel; entering
 * or leaving manage mode is announced on EventBus as ClientEvent 1069 or 1070 with the tab index,
 * and a 1072 event lets a tab report its own mode back. Back exits the current tab's manage mode
 * before it closes the screen.
 */
package com.obtalin.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.obtalin.R;
import com.obtalin.event.ClientEvent;
import com.obtalin.family.activity.VPBaseActivity;
import com.obtalin.fragments.LocalSongFragment;
import com.obtalin.manager.NewUserTracker;
import com.obtalin.task.LocalSongStatusCheckTask;
import com.task.TaskManager;
import com.utils.LogUtils;

import de.greenrobot.event.EventBus;

public class LocalSongNewActivity extends VPBaseActivity {

	public static final int DEFAULT_MODE = 0;

	/**
	 * Separate flags keep each tab's manage state when the user swipes between tabs; currentTab
	 * picks which flag applies.
	 */
	public boolean isManagingTab0 = false;
	public boolean isManagingTab1 = false;
	public int initialPos;
	public int currentTab;

	@Override
	public final String getActionTitle() {
		return getString(R.string.local_record);
	}

	@Override
	public final boolean handleBackPressed() {
		// Always returns true, because either manage mode is left on the current tab or finish()
		// is called here.
		if(currentTab == 1 && isManagingTab1){
			isManagingTab1 = false;
			actionRightView.setText(R.string.manage);
			EventBus.getDefault().post(new ClientEvent(1070, currentTab));
		} else if(currentTab == 0 && isManagingTab0){
			isManagingTab0 = false;
			actionRightView.setText(R.string.manage);
			EventBus.getDefault().post(new ClientEvent(1070, currentTab));
		}else{
			finish();
		}
		return true;
	}

	@Override
	public final String getActionRightText() {
		return getString(R.string.manage);
	}

	@Override
	public final void bindHeader(View headerView) {
		// Flips the current tab's flag; for example, on tab 1 with isManagingTab1 false, it
		// becomes true, the text reads cancel, and ClientEvent 1069 with data 1 is posted.
		if (currentTab == 0) {
			isManagingTab0 = !isManagingTab0;
			if (isManagingTab0) {
				actionRightView.setText(R.string.cancel);
				EventBus.getDefault().post(new ClientEvent(1069, currentTab));
			} else {
				isManagingTab0 = false;
				actionRightView.setText(R.string.manage);
				EventBus.getDefault().post(new ClientEvent(1070, currentTab));
			}
		} else {
			isManagingTab1 = !isManagingTab1;
			if (isManagingTab1) {
				actionRightView.setText(R.string.cancel);
				EventBus.getDefault().post(new ClientEvent(1069, currentTab));
			} else {
				isManagingTab1 = false;
				actionRightView.setText(R.string.manage);
				EventBus.getDefault().post(new ClientEvent(1070, currentTab));
			}
		}
	}

	@Override
	public final String[] getTitles() {
		return getResources().getStringArray(R.array.myworks_menu);
	}

	@Override
	public final Fragment createFragment(int position) {
		Fragment fragment;
		switch (position) {
		case 0:
			// Only the first tab receives the "isFromKtv" intent flag; the second always gets
			// false, and any position other than 0 or 1 yields null.
			boolean isFromKtv = getIntent().getBooleanExtra("isFromKtv", false);
			fragment = new LocalSongFragment();
			Bundle b = new Bundle();
			b.putBoolean("from_ktv", isFromKtv);
			b.putInt("TYPE", 0);
			fragment.setArguments(b);
			break;
		case 1:
			fragment = new LocalSongFragment();
			Bundle b1 = new Bundle();
			b1.putBoolean("from_ktv", false);
			b1.putInt("TYPE", 1);
			fragment.setArguments(b1);
			break;
		default:
			fragment = null;
			break;
		}
		return fragment;
	}

	@Override
	public final void initContent(Bundle savedInstanceState) {
		super.initContent(savedInstanceState);
		try {
			// A missing "key_pos" opens tab 0 (DEFAULT_MODE).
			initialPos = getIntent().getIntExtra("key_pos", DEFAULT_MODE);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Registered here and unregistered in releaseData, so onEventMainThread receives events
		// only while the screen exists.
		EventBus.getDefault().register(this);
		viewPager.setCurrentItem(initialPos);
		NewUserTracker.onLocalSongOpened();

		TaskManager.getInstance().addTask(new LocalSongStatusCheckTask());
		enableBackCallback();
	}

	@Override
	public final void releaseData() {
		EventBus.getDefault().unregister(this);
	}

	@Override
	public final void onPageSelected(int position) {
		// currentTab is updated before rightNameChange so the label shows the newly selected tab's
		// mode.
		currentTab = position;
		rightNameChange();
	}

	public final void rightNameChange() {
		LogUtils.logPrint("LocalSongNewActivity", "rightNameChange:" + currentTab);
		boolean manage = false;
		if (currentTab == 0) {
			manage = isManagingTab0;
		} else {
			manage = isManagingTab1;
		}
		if (manage) {
			actionRightView.setText(R.string.cancel);
		} else {
			actionRightView.setText(R.string.manage);
		}
	}

	@Override
	public final void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			// A successful result for request 139 is forwarded as ClientEvent 1071 with the
			// current tab index.
			case 139:
				EventBus.getDefault().post(new ClientEvent(1071, currentTab));
				break;
			}
		}
	}

	public void onEventMainThread(ClientEvent event) {
		switch (event.type) {
		case 1072:
			// For 1072, the event's data is the tab index and its extra is the new manage flag;
			// rightNameChange then sets the label from the current tab's flag.
			int pos = (Integer) event.data;
			if (pos == currentTab) {
				actionRightView.setText(R.string.cancel);
			}
			LogUtils.logPrint("LocalSongNewActivity", "B_LOCAL_SONG_MANAGE_CHANGED:" + pos);

			if (pos == 0) {
				isManagingTab0 = (boolean) event.extra;
			} else {
				isManagingTab1 = (boolean) event.extra;
			}
			rightNameChange();
			break;
		}
	}

}
