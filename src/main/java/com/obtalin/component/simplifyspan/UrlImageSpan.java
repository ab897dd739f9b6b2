/*
 * Starts a Glide load in the constructor and holds a placeholder width until the image arrives.
 * onLoaded then stores the drawable, hooks an animated drawable to the TextView, and either lays
 * the text out again or just redraws it. getSize and draw read the shared drawable and width
 * fields that the load callbacks change. cancel releases the request, after which the span draws
 * nothing.
 */
package com.obtalin.component.simplifyspan;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.style.ReplacementSpan;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.obtalin.component.simplifyspan.unit.UrlImageUnit;

/**
 * Reserves the unit's place in the text and draws the image once loaded; a loaded image whose
 * width was unknown makes the text lay out again.
 */
final class UrlImageSpan extends ReplacementSpan {
    private final UrlImageUnit unit;
    private final TextView textView;
    private final Context context;
    private final CustomTarget<?> target;
    /**
     * Null until the load finishes and again after it is cleared; draw skips while it is null.
     */
    private Drawable drawable;
    private int width;
    /**
     * Kept in a field because a Drawable holds its callback only through a weak reference; without
     * this field the callback could be collected and the animation would stop advancing.
     */
    private Drawable.Callback animationCallback;

    UrlImageSpan(Context context, TextView textView, UrlImageUnit unit) {
        this.context = context;
        this.textView = textView;
        this.unit = unit;
        // Until the image is known, a unit without a width reserves a square of its height, so a
        // height of 40 gives 40.
        this.width = unit.width > 0 ? unit.width : unit.height;
        // With no width given, Glide loads at the original width, and onLoaded works out the
        // aspect ratio later.
        int w = unit.width > 0 ? unit.width : CustomTarget.SIZE_ORIGINAL;
        if (unit.shownBefore) {
            // asBitmap decodes a single still frame, so an animated image is not replayed.
            RequestBuilder<Bitmap> request = Glide.with(context).asBitmap().load(unit.url);
            target = (unit.isCircle ? request.circleCrop() : request).into(new CustomTarget<Bitmap>(w, unit.height) {
                @Override
                public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                    onLoaded(new BitmapDrawable(context.getResources(), resource));
                }

                @Override
                public void onLoadCleared(Drawable placeholder) {
                    drawable = null;
                }
            });
        } else {
            RequestBuilder<Drawable> request = Glide.with(context).load(unit.url);
            target = (unit.isCircle ? request.circleCrop() : request).into(new CustomTarget<Drawable>(w, unit.height) {
                @Override
                public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                    onLoaded(resource);
                }

                @Override
                public void onLoadCleared(Drawable placeholder) {
                    drawable = null;
                }
            });
        }
    }

    private void onLoaded(Drawable resource) {
        drawable = resource;
        if (resource instanceof Animatable) {
            resource.setCallback(animationCallback = new Drawable.Callback() {
                @Override
                public void invalidateDrawable(Drawable who) {
                    textView.invalidate();
                }

                @Override
                public void scheduleDrawable(Drawable who, Runnable what, long when) {
                    // when is on the uptimeMillis clock, so subtracting the current time gives the
                    // delay that postDelayed needs.
                    textView.postDelayed(what, when - android.os.SystemClock.uptimeMillis());
                }

                @Override
                public void unscheduleDrawable(Drawable who, Runnable what) {
                    textView.removeCallbacks(what);
                }
            });
            ((Animatable) resource).start();
        }
        // Runs only when no width was given: a height of 40 and an intrinsic 200 x 100 image give
        // a newWidth of 80.
        if (unit.width <= 0 && resource.getIntrinsicHeight() > 0) {
            int newWidth = unit.height * resource.getIntrinsicWidth() / resource.getIntrinsicHeight();
            if (newWidth != width) {
                width = newWidth;
                // Setting the same text again makes the view measure it anew, so getSize reports
                // the new width; invalidate alone would keep the old 40-pixel slot.
                textView.setText(textView.getText());
                return;
            }
        }
        textView.invalidate();
    }

    void cancel() {
        // Clearing the target runs onLoadCleared, so after this call draw paints nothing.
        Glide.with(context).clear(target);
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        // marginRight adds empty space after the image; draw never paints into it.
        return width + unit.marginRight;
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        if (drawable == null) {
            return;
        }
        int h = unit.height;
        // verticalAlign 1 rests the image's bottom on the baseline y. Any other value lets
        // alignRatio place the image in the line box.
        float imageTop = unit.verticalAlign == 1 ? y - h : top + (bottom - top - h) * unit.alignRatio();
        canvas.save();
        canvas.translate(x, imageTop);
        drawable.setBounds(0, 0, width, h);
        drawable.draw(canvas);
        canvas.restore();
    }
}
