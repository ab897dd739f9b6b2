/*
 * Shows a slideshow of photo URLs in an ImageSwitcher. Each photo is loaded with Glide into the
 * switcher's hidden next view, and the switcher flips with fade animations once the image is
 * ready. When autoPlay is on, the load listener advances currentIndex and posts message 123 to the
 * handler. A successful load posts it after intervalMs, and a failed load posts it immediately, so
 * the broken photo is skipped. An empty URL list hides both views.
 */
package com.obtalin.controller;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.ViewAnimator;
import android.widget.ViewSwitcher;

import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.obtalin.AppApplication;
import com.obtalin.R;
import com.obtalin.activity.WorkActivity;

import java.util.ArrayList;

public class PhotoSwitcher implements ViewSwitcher.ViewFactory {
	/**
	 * Delay in milliseconds between a photo finishing loading and the next advance message.
	 */
	public long intervalMs = 2700L;
	public int currentIndex;
	public int pendingIndex;
	public boolean autoPlay = false;
	public final WorkActivity workActivity;
	public final ImageSwitcher switcher;
	public final ArrayList<String> photoUrls = new ArrayList<>();
	public final Handler handler;    //调用方的线程

	public PhotoSwitcher(WorkActivity activity, ImageSwitcher switcher) {
		this.workActivity = activity;
		this.switcher = switcher;
		// Makes the switcher call makeView to create its child ImageViews, which showNextPhoto and
		// clearImages cast and load into.
		switcher.setFactory(this);
		handler = new Handler(new PhotoSwitchHandler(this));
	}

	/**
	 * The modulo wraps an index left past the end when the list shrank. For example, index 5 with
	 * 3 URLs shows index 2 and stores 2.
	 */
	public final void showNextPhoto() {
		int numPhoto = photoUrls.size();
		if (numPhoto <= 0) {
			clearImages();
			return;
		}

		String url = photoUrls.get(currentIndex %= numPhoto);
		final ImageView imageView = (ImageView) switcher.getNextView();
		imageView.setVisibility(View.VISIBLE);
		Glide.with(workActivity).load(url)
				.listener(new RequestListener<Drawable>() {
					@Override
					public final boolean onLoadFailed(@Nullable GlideException e, Object model, com.bumptech.glide.request.target.Target<Drawable> target, boolean isFirstResource) {
						// With one photo the next index equals the current one, so nothing is
						// posted and a failing URL is not retried in a loop.
						if (autoPlay) {
							int size = photoUrls.size();
							if (size > 0) {
								int newIndex = (currentIndex + 1) % size;
								if (newIndex != currentIndex) {
									currentIndex = newIndex;
									handler.sendEmptyMessage(123);
								}
							}
						}
						// Returning true marks the failure as handled, so Glide does not apply its
						// own failure handling to the view.
						return true;
					}

					@Override
					public final boolean onResourceReady(Drawable resource, Object model, com.bumptech.glide.request.target.Target<Drawable> target, com.bumptech.glide.load.DataSource dataSource, boolean isFirstResource) {
						ViewAnimator viewAnimator = switcher;
						viewAnimator.setInAnimation(AppApplication.getAvalibleContext(), R.anim.photo_switcher_fade_in);
						viewAnimator.setOutAnimation(AppApplication.getAvalibleContext(), R.anim.photo_switcher_fade_out);
						viewAnimator.showNext();

						// Pending advances are removed first, so only one delayed advance is
						// queued. For example, with 3 photos at index 2, the next index is 0.
						if (autoPlay) {
							handler.removeMessages(123);
							int size = photoUrls.size();
							if (size > 0) {
								int newIndex = (currentIndex + 1) % size;
								if (newIndex != currentIndex) {
									currentIndex = newIndex;
									handler.sendEmptyMessageDelayed(123, intervalMs);
								}
							}
						}
						// Returning false lets Glide go on to set the drawable into the view that
						// was just flipped in.
						return false;
					}
				}).into(imageView);
	}

	/**
	 * Hides both views and starts a new Glide load into each, which replaces any earlier request
	 * bound to that view.
	 */
	public final void clearImages() {
		ImageView currentView = (ImageView) switcher.getCurrentView();
		if (currentView != null) {
			currentView.setVisibility(View.GONE);
			Glide.with(workActivity).load("").into(currentView);
		}

		ImageView nextView = (ImageView) switcher.getNextView();
		if (nextView != null) {
			nextView.setVisibility(View.GONE);
			Glide.with(workActivity).load("").into(nextView);
		}
	}

	@Override
	public final View makeView() {
		ImageView imageView = new ImageView(workActivity);
		imageView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT));
		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		return imageView;
	}
}
