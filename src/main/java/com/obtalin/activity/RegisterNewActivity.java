package com.obtalin.activity;

import android.os.Bundle;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.obtalin.fragments.RegisterFragment;

public class RegisterNewActivity extends BaseActivity {
	@Override
	public final void initContent(final Bundle savedInstanceState) {
		// The container id 4 is set on the FrameLayout created here, so ft.add can find it; it
		// must not clash with other ids in this view tree.
		int containerViewId = 4;
		FrameLayout frameLayout = new FrameLayout(this);
		frameLayout.setId(containerViewId);
		setContentView(frameLayout);
		if (savedInstanceState != null) {
			return;
		}
		RegisterFragment registerFragment = new RegisterFragment();
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction ft = fragmentManager.beginTransaction();
		// add, not replace, runs only when there is no saved state, so a re-created activity keeps
		// just the restored fragment.
		ft.add(containerViewId, registerFragment);
		ft.commit();
	}
}
