/*
 * Turns touch gestures on an ImageView into an image matrix built from two parts. The base matrix
 * fits the drawable into the padded view, and the supplementary matrix holds the user's zoom and
 * pan. The scale and gesture detectors change only the supplementary matrix and then call apply.
 * apply combines both matrices into the draw matrix, clamps the image against the view's edges and
 * hands the result to the view. A change in view size calls update, which fits the image again and
 * drops any zoom.
 */
package com.obtalin.component.photoview;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;

/**
 * Makes an ImageView zoomable: the image is fitted to the view, pinch zooms (1x..4x), drag pans
 * a zoomed image, double tap toggles 1x/2.5x, a single tap goes to viewTapListener.
 */
public class PhotoViewAttacher implements View.OnTouchListener, View.OnLayoutChangeListener {
    private static final float MAX_SCALE = 4f;
    private static final float DOUBLE_TAP_SCALE = 2.5f;

    public OnViewTapListener viewTapListener;
    private final ImageView imageView;
    /**
     * Fit of the drawable into the padded view; only update rebuilds it.
     */
    private final Matrix baseMatrix = new Matrix();
    /**
     * User zoom and pan on top of the fit. Its x scale is the zoom level that getScale reads, and
     * apply writes its edge correction back here so the clamp carries into the next gesture.
     */
    private final Matrix suppMatrix = new Matrix();
    /**
     * Holds baseMatrix followed by suppMatrix plus the edge correction; it is rebuilt on every
     * apply.
     */
    private final Matrix drawMatrix = new Matrix();
    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector gestureDetector;

    public PhotoViewAttacher(ImageView imageView) {
        this.imageView = imageView;
        // With the MATRIX scale type the view draws with the matrix given to setImageMatrix
        // instead of its own fit.
        imageView.setScaleType(ImageView.ScaleType.MATRIX);
        imageView.setOnTouchListener(this);
        imageView.addOnLayoutChangeListener(this);
        scaleDetector = new ScaleGestureDetector(imageView.getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float factor = detector.getScaleFactor();
                // Clamps the resulting zoom to 1..MAX_SCALE and derives the factor from the
                // clamped value. For example, at 3.5x a pinch factor of 1.5 would give 5.25, which
                // is clamped to 4, so the applied factor becomes 4/3.5, about 1.14.
                float target = Math.max(1f, Math.min(MAX_SCALE, getScale() * factor));
                factor = target / getScale();
                // Scaling about the pinch focus keeps the point under the fingers in place.
                suppMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                apply();
                return true;
            }
        });
        gestureDetector = new GestureDetector(imageView.getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                // Scroll distances are previous minus current position, so negating them moves the
                // image with the finger; apply then pulls it back if this opens a gap at an edge.
                suppMatrix.postTranslate(-dx, -dy);
                apply();
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // The 1.01 threshold tolerates float drift around 1x. Any zoom above it returns to
                // 1x; otherwise the image zooms to 2.5x about the tapped point.
                float target = getScale() > 1.01f ? 1f : DOUBLE_TAP_SCALE;
                float factor = target / getScale();
                suppMatrix.postScale(factor, factor, e.getX(), e.getY());
                apply();
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // Called only after the double tap timeout passes without a second tap, so a
                // double tap never also reports a single tap.
                if (viewTapListener != null) {
                    viewTapListener.onViewTap(imageView);
                }
                return true;
            }
        });
    }

    /**
     * Reads only the x scale. Every scale in this class uses the same factor on both axes, so this
     * value stands for both.
     */
    private float getScale() {
        float[] values = new float[9];
        suppMatrix.getValues(values);
        return values[Matrix.MSCALE_X];
    }

    /** Fits the current drawable to the view again and drops any zoom. */
    public void update() {
        Drawable drawable = imageView.getDrawable();
        int vw = imageView.getWidth() - imageView.getPaddingLeft() - imageView.getPaddingRight();
        int vh = imageView.getHeight() - imageView.getPaddingTop() - imageView.getPaddingBottom();
        baseMatrix.reset();
        // With no drawable, a view not yet laid out, or a drawable without intrinsic size, the
        // base stays the identity.
        if (drawable != null && vw > 0 && vh > 0 && drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0) {
            baseMatrix.setRectToRect(new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight()),
                    new RectF(0, 0, vw, vh), Matrix.ScaleToFit.CENTER);
        }
        // Resetting suppMatrix drops all zoom and pan.
        suppMatrix.reset();
        apply();
    }

    /** Applies the zoom, keeping the image from being dragged away from the view's edges. */
    private void apply() {
        drawMatrix.set(baseMatrix);
        drawMatrix.postConcat(suppMatrix);
        Drawable drawable = imageView.getDrawable();
        if (drawable != null) {
            RectF rect = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            drawMatrix.mapRect(rect);
            int vw = imageView.getWidth(), vh = imageView.getHeight();
            // Each axis is handled alone. An image no wider than the view is centered: width 600
            // in a 1080 view with left 100 gives dx = 240 - 100 = 140. A wider image is only
            // pushed back so no gap shows at its left or right edge.
            float dx = rect.width() <= vw ? (vw - rect.width()) / 2 - rect.left
                    : rect.left > 0 ? -rect.left : rect.right < vw ? vw - rect.right : 0;
            float dy = rect.height() <= vh ? (vh - rect.height()) / 2 - rect.top
                    : rect.top > 0 ? -rect.top : rect.bottom < vh ? vh - rect.bottom : 0;
            // The correction also goes into suppMatrix, so the next gesture starts from the
            // clamped position; drawMatrix gets it directly, so the concat need not be redone.
            suppMatrix.postTranslate(dx, dy);
            drawMatrix.postTranslate(dx, dy);
        }
        imageView.setImageMatrix(drawMatrix);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        if (v.getParent() != null) {
            // While the image is zoomed past 1x, parents are asked not to intercept, so drags
            // reach the detectors for panning.
            v.getParent().requestDisallowInterceptTouchEvent(getScale() > 1.01f);
        }
        // Returning true consumes every event, so the view's own click handling never runs and
        // taps go only through viewTapListener.
        return true;
    }

    @Override
    public void onLayoutChange(View v, int l, int t, int r, int b, int ol, int ot, int or, int ob) {
        // Refits only when the size changed, so a layout that merely moves the view keeps the
        // current zoom.
        if (r - l != or - ol || b - t != ob - ot) {
            update();
        }
    }

    public interface OnViewTapListener {
        void onViewTap(ImageView view);
    }
}
