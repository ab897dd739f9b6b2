/*
 * Wraps a TextureView so callers get a Surface plus callbacks when it becomes available or is
 * destroyed, and can optionally fix the height from the width by an aspect ratio. The view listens
 * to its own texture and attach events: texture availability creates the Surface and sets
 * surfaceAvailable, while destruction or detach clears both. setListener fires onSurfaceAvailable
 * at once if the surface is already up, so listeners set late still get notified. Two XML
 * attributes set the ratio and whether detach drops the listener.
 */
package com.obtalin.component;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.SurfaceTexture;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;

import androidx.annotation.NonNull;

import com.obtalin.R;
import com.utils.LogUtils;

public class SurfaceCompatView extends TextureView implements TextureView.SurfaceTextureListener, View.OnAttachStateChangeListener {
	Listener listener;
	private Surface surface;
	/**
	 * Width divided by height; 0 falls back to normal measuring. With XML attributes present but
	 * no ratio set, it becomes 0.
	 */
	private float	aspectRatio = 1;
	private boolean clearListenerOnDetach;
	private boolean surfaceAvailable = false;

	public interface Listener {
		void onSurfaceAvailable();
		void onSurfaceDestroyed();
	}

	public SurfaceCompatView(Context context) {
		this(context, null);
	}

	public SurfaceCompatView(Context context, AttributeSet attributeSet) {
		this(context, attributeSet, 0);
	}

	public SurfaceCompatView(Context context, AttributeSet attributeSet, int defStyleAttr) {
		super(context, attributeSet, defStyleAttr);

		if (attributeSet != null) {
			TypedArray typedArray = context.obtainStyledAttributes(attributeSet,
				R.styleable.SurfaceCompatView, defStyleAttr, 0);
			// Reads the styleable entries by index: 1 for clearing on detach and 0 for the ratio.
			clearListenerOnDetach = typedArray.getBoolean(1, false);
			aspectRatio = typedArray.getFloat(0, 0);
			typedArray.recycle();
		}

		setSurfaceTextureListener(this);
		addOnAttachStateChangeListener(this);
	}

	public void setListener(Listener listener) {
		this.listener = listener;
		if (listener != null && surfaceAvailable) {
			listener.onSurfaceAvailable();
		}
	}

	public Surface getSurface() {
		// Returns null unless the texture is currently available, so callers cannot get a Surface
		// from a destroyed texture.
		return surfaceAvailable && surface != null ? surface : null;
	}

	@Override
	protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (aspectRatio != 0.0f) {
			int widthSpecSize = MeasureSpec.getSize(widthMeasureSpec);
			// Height follows width only: width 1080 with ratio 1.5 gives 720, whatever the height
			// spec says.
			int heightSpecSize = (int)((float)widthSpecSize / aspectRatio);
			setMeasuredDimension(widthSpecSize, heightSpecSize);
		} else {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		LogUtils.logPrint("SurfaceCompatView", "onSizeChanged w:%d,h:%d,oldw:%d,oldh:%d", w, h, oldw, oldh);
	}

	@Override
	public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
		LogUtils.logPrint("SurfaceCompatView", "onSurfaceTextureAvailable 0");
		surfaceAvailable = true;
		surface = new Surface(surfaceTexture);
		if (listener != null) {
			LogUtils.logPrint("SurfaceCompatView", "onSurfaceTextureAvailable 1");
			listener.onSurfaceAvailable();
		}
	}

	@Override
	public void onSurfaceTextureSizeChanged(@NonNull SurfaceTexture surfaceTexture, int width, int height) {
		LogUtils.logPrint("SurfaceCompatView", "onSurfaceTextureSizeChanged w:%d,h:%d", width, height);
	}

	@Override
	public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
		LogUtils.logPrint("SurfaceCompatView", "onSurfaceTextureDestroyed 0");
		// The flag is cleared before the listener runs so getSurface already returns null inside
		// onSurfaceDestroyed.
		surfaceAvailable = false;
		if (listener != null) {
			LogUtils.logPrint("SurfaceCompatView", "onSurfaceTextureDestroyed 1");
			listener.onSurfaceDestroyed();
		}
		surface = null;
		// Returning true lets TextureView release the SurfaceTexture itself.
		return true;
	}

	@Override
	public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
	}

	@Override
	public void onViewAttachedToWindow(View view) {
		LogUtils.logPrint("SurfaceCompatView", "onViewAttachedToWindow:" + view);
	}

	@Override
	public void onViewDetachedFromWindow(View view) {
		LogUtils.logPrint("SurfaceCompatView", "onViewDetachedFromWindow:" + view);
		// Detach clears the surface state without calling onSurfaceDestroyed; only a view
		// configured for it also loses its listener.
		surfaceAvailable = false;
		if (clearListenerOnDetach) {
			listener = null;
		}
		surface = null;
	}
}
