/*
 * Draws the image as a filled circle. onDraw turns the drawable into a bitmap, scales it so its
 * shorter side spans the diameter, centers it in the padded area and paints the circle through a
 * bitmap shader. setCoverColor and setDrawForeground only change the cover paint or flag and then
 * redraw. The cover circle shares the image circle's center and radius.
 */
package com.obtalin.component;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * Shows its image center-cropped into a circle; with drawForeground on, a cover color is drawn
 * over the circle.
 */
public class CircleImageView extends AppCompatImageView {
    private final Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint coverPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Matrix shaderMatrix = new Matrix();
    /**
     * When true, onDraw paints a second circle in coverPaint's color over the image.
     */
    private boolean drawForeground;

    public CircleImageView(Context context) {
        this(context, null);
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setCoverColor(int color) {
        coverPaint.setColor(color);
        invalidate();
    }

    public void setDrawForeground(boolean draw) {
        drawForeground = draw;
        invalidate();
    }

    /**
     * BitmapDrawables are used as they are. Any other drawable is drawn into a new bitmap at its
     * intrinsic size, at least 1×1, so a drawable without a size (intrinsic -1) still yields a
     * bitmap.
     */
    private static Bitmap toBitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        int w = Math.max(1, drawable.getIntrinsicWidth());
        int h = Math.max(1, drawable.getIntrinsicHeight());
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, w, h);
        drawable.draw(canvas);
        return bitmap;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable drawable = getDrawable();
        int w = getWidth() - getPaddingLeft() - getPaddingRight();
        int h = getHeight() - getPaddingTop() - getPaddingBottom();
        // Nothing is drawn without an image or when no room is left inside the padding.
        if (drawable == null || w <= 0 || h <= 0) {
            return;
        }
        Bitmap bitmap = toBitmap(drawable);
        if (bitmap == null) {
            return;
        }
        float radius = Math.min(w, h) / 2f;
        float cx = getPaddingLeft() + w / 2f;
        float cy = getPaddingTop() + h / 2f;
        // Center-crop scale: the shorter bitmap side fills the diameter. A 200×100 bitmap in a
        // circle of radius 50 gets scale 1, and the circle cuts off the extra width.
        float scale = 2 * radius / Math.min(bitmap.getWidth(), bitmap.getHeight());
        shaderMatrix.setScale(scale, scale);
        // Moves the scaled bitmap so its center sits on the circle's center; in the example the
        // offset is cx − 100, cy − 50.
        shaderMatrix.postTranslate(cx - bitmap.getWidth() * scale / 2f, cy - bitmap.getHeight() * scale / 2f);
        BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        shader.setLocalMatrix(shaderMatrix);
        bitmapPaint.setShader(shader);
        canvas.drawCircle(cx, cy, radius, bitmapPaint);
        if (drawForeground) {
            canvas.drawCircle(cx, cy, radius, coverPaint);
        }
    }
}
