/*
 * Registration screen that inflates its layout, sets the title, and closes the host activity when
 * the back button is tapped.
 */
package com.obtalin.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.obtalin.R;

public class RegisterFragment extends BaseFragment implements View.OnClickListener {

	@Nullable
	@Override
	public final View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		return inflater.inflate(R.layout.frag_register, container, false);
	}

	@Override
	public final void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		TextView actionBarTextView = view.findViewById(R.id.action_title);
		actionBarTextView.setText(R.string.register_account);
		RelativeLayout pwdSettingLayout = view.findViewById(R.id.ll_pwd_setting);
		LinearLayout validPhoneLayout = view.findViewById(R.id.ll_valide_phone);

		// Both views use this fragment as their listener.
		findViewInRoot(R.id.action_back).setOnClickListener(this);
		findViewInRoot(R.id.btn_play).setOnClickListener(this);
	}

	@Override
	public final void onClick(View view) {
		// onClick acts only on action_back; taps on other views do nothing here.
		if (view.getId() == R.id.action_back) {
			getActivity().finish();
		}
	}
}
