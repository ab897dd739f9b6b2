/*
 * Glide target that shows placeholder, error and loaded drawables as the view's background rather
 * than as image content. Every update goes through setBackgroundDrawable, which can keep the
 * view's padding unchanged. Size measurement can be skipped so the load runs without waiting for
 * layout.
 */
package app.alravex.glide;

import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.request.target.SizeReadyCallback;
import com.bumptech.glide.request.target.ViewTarget;
import com.bumptech.glide.request.transition.Transition;

/**
 * A target that sets the loaded {@link Drawable} as the background of the wrapped {@link View}.
 */
public class DrawableBackgroundViewTarget extends ViewTarget<View, Drawable> {

  public DrawableBackgroundViewTarget(View view) {
    super(view);
  }

  @Override
  public void onLoadFailed(@Nullable Drawable errorDrawable) {
    setBackgroundDrawable(null);
    setBackgroundDrawable(errorDrawable);
  }

  /**
   * When true, getSize reports Integer.MIN_VALUE for both sides, which Glide treats as the
   * original size, and does not wait for the view to be measured.
   */
  public boolean ignoreSize = false;
  /**
   * When true the new background may change the view's padding, as a nine-patch with padding does;
   * when false the earlier padding is restored.
   */
  public boolean adjustPadding = true;

  @Override
  public void getSize(@NonNull SizeReadyCallback request) {
    if (ignoreSize) {
      request.onSizeReady(Integer.MIN_VALUE, Integer.MIN_VALUE);
      return;
    }
    super.getSize(request);
  }

  @Override
  public void onLoadStarted(@Nullable Drawable placeholder) {
    setBackgroundDrawable(null);
    setBackgroundDrawable(placeholder);
  }

  public void setBackgroundDrawable(@Nullable Drawable drawable) {
    // Padding is read before setBackground because setting a background can replace it with the
    // drawable's own padding.
    int l = view.getPaddingLeft(), t = view.getPaddingTop(), r = view.getPaddingRight(), b = view.getPaddingBottom();
    view.setBackground(drawable);
    if (!adjustPadding) view.setPadding(l, t, r, b);
  }

  @Override
  public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
    Drawable drawable = resource;
    setBackgroundDrawable(null);
    setBackgroundDrawable(drawable);
  }
}
