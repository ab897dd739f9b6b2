/*
 * An ImageView that dims its image while pressed, or its background when no image is set: alpha
 * drops to 120 on down and returns to 255 on up or cancel.
 */
package com.obtalin.component;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

public class RCImageButton extends ImageView implements View.OnTouchListener{

	public Drawable targetDrawable;

	/**
	 * This constructor registers no touch listener, so a view built this way never dims.
	 */
	public RCImageButton(Context context) {
		super(context);
	}

	public RCImageButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnTouchListener(this);
	}
	public RCImageButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setOnTouchListener(this);
	}

	@Override
	public final boolean onTouch(View v, MotionEvent event) {

		targetDrawable = this.getDrawable();
		if (targetDrawable == null) {
			targetDrawable = this.getBackground();
		}
		if (targetDrawable == null) {
			return false;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			targetDrawable.setAlpha(120);

			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			targetDrawable.setAlpha(255);
			break;
		}
		// Returning false leaves the event to the view's own touch handling, so clicks still work.
		return false;
	}
}
