/*
 * Rotates a view around the Y axis with Camera perspective. It interpolates the angle from
 * fromDegrees to toDegrees while the depth shrinks from depthZ to zero. The public fields must be
 * set before the animation starts. initialize must run before applyTransformation, because
 * initialize is what creates the camera.
 */
package com.obtalin.util;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class Rotate3dAnimation extends Animation {
	public float centerX;
	public float centerY;
	public float fromDegrees;
	public float toDegrees;
	public float depthZ;

	@Override
	public final void applyTransformation(float interpolatedTime, Transformation t) {
		final Matrix matrix = t.getMatrix();
		// Linear between the two angles: from 0 to 90 at interpolatedTime 0.5 gives 45.
		final float degrees = fromDegrees  + ((toDegrees - fromDegrees) * interpolatedTime);
		final Camera camera = this.camera;
		camera.save();

		// The depth runs from depthZ at the start to 0 at the end, so the view moves toward its
		// normal depth as it turns.
		camera.translate(0.0f, 0.0f,  depthZ * (1.0f - interpolatedTime) );
		camera.rotateY( degrees);
		camera.getMatrix(matrix);
		camera.restore();
		// Shifting by minus the center before the camera matrix and back after it makes the
		// rotation pivot on (centerX, centerY) instead of the view's top-left corner.
		matrix.preTranslate(-centerX, -centerY);
		matrix.postTranslate(centerX, centerY);
	}

	public Camera camera;
	@Override
	public final void initialize(int width, int height, int parentWidth, int parentHeight) {
		super.initialize(width, height, parentWidth, parentHeight);
		camera = new Camera();
	}

	@Override
	public final void setAnimationListener(final AnimationListener listener) {
		super.setAnimationListener(listener);
	}
}
