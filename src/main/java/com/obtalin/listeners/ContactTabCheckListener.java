/*
 * Switches the contact screen between its two child panes when a tab radio button is checked, and
 * slides a border indicator under the checked button. The chosen index is written into the
 * fragment's arguments under "position". One container view is shown and the other hidden. The
 * matching child fragment is added only the first time its container is empty.
 */
package com.obtalin.listeners;

import android.os.Bundle;
import android.view.View;
import android.widget.RadioGroup;

import androidx.fragment.app.FragmentTransaction;

import com.nineoldandroids.view.ViewHelper;
import com.obtalin.R;
import com.obtalin.fragments.ContactFragment;

/**
 * 标签切换监听器
 */
public final class ContactTabCheckListener implements RadioGroup.OnCheckedChangeListener {
	/**
	 * Host that holds the two container views, the two child fragments and the tab border view
	 * that this handler switches between.
	 */
	public final ContactFragment contactFragment;

	public ContactTabCheckListener(ContactFragment contactFragment) {
		this.contactFragment = contactFragment;
	}

	@Override
	public final void onCheckedChanged(RadioGroup group, final int checkedId) {
		// Stays -1 for any id other than the two tabs, so the border is then placed at once below
		// and no delayed placement is scheduled.
		int position = -1;
		final ContactFragment contactFragment = this.contactFragment;
		if (checkedId == R.id.im_tab_attention) {
			position = 1;
			Bundle bundle = contactFragment.getArguments();
			if (bundle != null) {
				bundle.putInt("position", 1);
			}

			contactFragment.container1View.setVisibility(View.GONE);
			contactFragment.container2View.setVisibility(View.VISIBLE);
			// The child fragment is added only when its container holds none, so switching back
			// and forth reuses the fragment already attached instead of adding another copy.
			if (contactFragment.getChildFragmentManager().findFragmentById(R.id.container2)
					== null) {
				FragmentTransaction transaction = contactFragment.getChildFragmentManager()
						.beginTransaction();
				transaction.add(R.id.container2,
						contactFragment.imFriendsFragment);
				// Allowing state loss lets a tab switch that comes after the host's state is saved
				// go through without an exception.
				transaction.commitAllowingStateLoss();
			}
		} else if (checkedId == R.id.im_tab_msg) {
			position = 0;
			Bundle bundle = contactFragment.getArguments();
			if (bundle != null) {
				bundle.putInt("position", 0);
			}
			contactFragment.container1View.setVisibility(View.VISIBLE);
			contactFragment.container2View.setVisibility(View.GONE);
			if (contactFragment.getChildFragmentManager().findFragmentById(R.id.container1)
					== null) {
				FragmentTransaction transaction = contactFragment.getChildFragmentManager()
						.beginTransaction();
				transaction.add(R.id.container1,
						contactFragment.messageFragment);
				transaction.commitAllowingStateLoss();
			}
		}

		final View checkedView = group.findViewById(checkedId);
		final int left = checkedView.getLeft();
		// A left of 0 is a real position for the first tab, so only the second tab (position 1)
		// reading 0 is taken to mean layout has not run yet. In that case the border is shown and
		// moved after 600 ms, using the left value read at that later time.
		if (left == 0 && position > 0) {
			// 在运行时候还没有记录坐标信息, 延时一下再处理
			contactFragment.tabBorderView.postDelayed(new Runnable() {
				@Override
				public void run() {
					contactFragment.tabBorderView.setVisibility(View.VISIBLE);
					ViewHelper.setTranslationX(contactFragment.tabBorderView, checkedView.getLeft());
				}
			}, 600);
		} else {
			ViewHelper.setTranslationX(contactFragment.tabBorderView, left);
		}
	}
}
