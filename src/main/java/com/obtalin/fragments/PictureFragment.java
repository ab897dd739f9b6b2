/*
 * Shows a single image, loaded with Glide from the "url" string in the fragment's arguments, with
 * a default image as placeholder while loading.
 */
package com.obtalin.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.obtalin.R;

public class PictureFragment extends BaseFragment {
	@Nullable
	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final View contentView = inflater.inflate(R.layout.simple_picture_layout, container, false);
		final ImageView photoView = contentView.findViewById(R.id.photo);
		final Bundle arguments = getArguments();
		// The request is tied to this fragment, so Glide cancels it when the fragment is torn
		// down.
		Glide.with(this)
				.load(arguments.getString("url"))
				.placeholder(R.drawable.default_image)
				.into(photoView);
		return contentView;
	}
}
