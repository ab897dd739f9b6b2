/*
 * Shows the upload progress layout in a dialog fragment that the user cannot dismiss.
 */
package com.obtalin.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.obtalin.R;
import com.obtalin.component.ProgressWheel;

public class UploadDialog extends NormalDialogFragment {
	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// With cancelable off, neither the back key nor a touch outside closes the dialog, so it
		// stays until code dismisses it.
		setCancelable(false);
	}

	@Nullable
	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated without attaching to container, since the fragment attaches the returned view
		// itself.
		View view = inflater.inflate(R.layout.frag_upload, container, false);
		TextView progressTv = (TextView) view.findViewById(R.id.tv_progress);
		ProgressWheel progress = (ProgressWheel) view.findViewById(R.id.mProgressWheel);
		View transferBgBtn = view.findViewById(R.id.btn_transfer_background);
		transferBgBtn.setOnClickListener(null);
		View cancelBtn = view.findViewById(R.id.btn_cancel);
		cancelBtn.setOnClickListener(null);

		return view;
	}

}
