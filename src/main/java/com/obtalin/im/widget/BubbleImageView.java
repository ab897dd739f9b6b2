/*
 * Draws its image clipped to a chat-bubble outline: a rounded rectangle with a triangular arrow on
 * the left or right edge. Each image setter turns the image into a Bitmap and calls updateShader,
 * which builds a BitmapShader scaled to cover the whole view and centered; onSizeChanged rebuilds
 * it for the new size. onDraw traces the bubble path inside the padding, fills it with that shader
 * and then passes the path to the subclass's drawOverlay. Corner and arrow sizes come from styled
 * attributes read in the two- and three-argument constructors, with dp defaults.
 */
package com.obtalin.im.widget;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ImageView;

import com.obtalin.R;

public abstract class BubbleImageView extends ImageView {
    public static final Bitmap.Config DEFAULT_CONFIG = Bitmap.Config.ARGB_8888;
    public Paint paint;
    public BitmapShader shader;
    /**
     * Source of the shader; when it is null, updateShader clears paint and nothing is drawn.
     */
    public Bitmap bitmap;
    public Rect viewBounds;
    public int bitmapWidth;
    public int bitmapHeight;
    public Matrix matrix;
    /**
     * Field initializers run after the ImageView constructor, so getContext() is available for
     * these conversions.
     */
    public int cornerRadius = dpToPx(10);
    public int arrowY = dpToPx(40);
    public int arrowWidth = dpToPx(20);
    public int arrowHeight = dpToPx(20);
    /**
     * Moves the arrow tip up from arrowY by this many pixels.
     */
    public int arrowOffset = 0;
    // 0: arrow on the left edge, otherwise on the right edge
    public int arrowSide = 0;

    /**
     * The result is truncated, e.g. 10 dp at a density of 2.625 gives 26.25 and so 26 px.
     */
    public final int dpToPx(int dp) {
        Resources r = getContext().getResources();
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics());
    }

    /**
     * Without attributes every dp default stays. Each dimension is truncated to whole pixels, and
     * the TypedArray is recycled after reading.
     */
    public final void readAttributes(AttributeSet attrs) {
        if(attrs != null) {
            TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.BubbleImageView);
            cornerRadius = (int) a.getDimension(0, cornerRadius);
            arrowHeight = (int) a.getDimension(1, arrowHeight);
            arrowOffset = (int) a.getDimension(3, arrowOffset);
            arrowY = (int) a.getDimension(4, arrowY);
            arrowWidth = (int) a.getDimension(5, cornerRadius);
            arrowSide = a.getInt(2, arrowSide);
            a.recycle();
        }
    }

    public BubbleImageView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        readAttributes(attrs);
    }

    public BubbleImageView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        readAttributes(attrs);
    }

    /**
     * Reads no attributes, so all defaults apply.
     */
    public BubbleImageView(Context context) {
        super(context);
    }

    /**
     * Returns null for a null drawable and when rasterizing fails for lack of memory or an invalid
     * size. A ColorDrawable is painted into a 1×1 bitmap, which the CLAMP shader stretches into a
     * solid fill.
     */
    public static Bitmap toBitmap(Drawable drawable) {
        if(drawable != null) {
            if(drawable instanceof BitmapDrawable) {
                return ((BitmapDrawable) drawable).getBitmap();
            }

            try {
                Bitmap bitmap;

                if(drawable instanceof ColorDrawable) {
                    bitmap = Bitmap.createBitmap(1, 1, DEFAULT_CONFIG);
                } else {
                    // createBitmap throws for drawables with no intrinsic size (-1); that case
                    // returns null below.
                    bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), DEFAULT_CONFIG);
                }

                Canvas canvas = new Canvas(bitmap);
                drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
                drawable.draw(canvas);
                return bitmap;
            } catch (OutOfMemoryError e) {
                return null;
            } catch (IllegalArgumentException e) {
                return null;
            }
        }
        return null;
    }

    public final void updateShader() {
        if (bitmap == null) {
            paint = null;
            return;
        }

        shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setShader(shader);

        bitmapHeight = bitmap.getHeight();
        bitmapWidth = bitmap.getWidth();
        float scale = 0F;
        float dx = 0F;
        float dy = 0F;
        matrix = new Matrix();
        matrix.set(null);
        // Before layout the view is 0×0, which yields a scale of 0; onSizeChanged runs
        // updateShader again once the size is known.
        viewBounds = new Rect(0, 0, getRight() - getLeft(), getBottom() - getTop());

        // Picks the scale by cross-multiplying the aspect ratios. Example: a 400×200 bitmap in a
        // 300×300 view gives 120000 > 60000, so scale = 300/200 = 1.5. The scaled width is then
        // 600 and dx = (300 − 600)/2 = −150, cropping equal parts from both sides.
        if (bitmapWidth * viewBounds.height() > viewBounds.width() * bitmapHeight) {
            scale = (float) viewBounds.height() / (float) bitmapHeight;
            dx = (viewBounds.width() - bitmapWidth * scale) * 0.5f;
        } else {
            scale = (float) viewBounds.width() / (float) bitmapWidth;
            dy = (viewBounds.height() - bitmapHeight * scale) * 0.5f;
        }

        matrix.setScale(scale, scale);
        // Offsets are snapped to whole pixels by adding 0.5 and truncating.
        matrix.postTranslate((int) (dx + 0.5f), (int) (dy + 0.5f));
        shader.setLocalMatrix(matrix);
        this.invalidate();
    }

    @Override
    public final void onDraw(Canvas canvas) {
        // ImageView's own drawing is skipped entirely, so the image appears only through the
        // shader-filled path.
        if (getDrawable() == null || paint == null) {
            return;
        }

        // Local coordinates of the inner edge of the padding.
        int right = getRight() - getLeft() - getPaddingRight();
        int bottom = getBottom() - getTop() - getPaddingBottom();

        RectF rect = new RectF(getPaddingLeft(), getPaddingTop(), right, bottom);
        Path path = new Path();
        // The body's left edge sits arrowWidth in from rect.left. The arrow's base spans arrowY to
        // arrowY + arrowHeight, and its tip sits at rect.left, arrowOffset above arrowY. With the
        // defaults (40 dp, 20 dp, offset 0) the base runs from 40 to 60 dp and the tip is level
        // with its top.
        if (arrowSide == 0) {// arrow on the left
            path.moveTo(cornerRadius + arrowWidth, rect.top);
            path.lineTo(rect.width(), rect.top);
            path.arcTo(new RectF(rect.right - cornerRadius * 2, rect.top, rect.right, rect.top + cornerRadius * 2),
                    270, 90);
            path.lineTo(rect.right, rect.top);
            path.arcTo(
                    new RectF(rect.right - cornerRadius * 2, rect.bottom - cornerRadius * 2, rect.right, rect.bottom), 0,
                    90);
            path.lineTo(rect.left + arrowWidth, rect.bottom);
            path.arcTo(
                    new RectF(rect.left + arrowWidth, rect.bottom - cornerRadius * 2, rect.left + arrowWidth + cornerRadius * 2, rect.bottom),
                    90, 90);
            path.lineTo(rect.left + arrowWidth, arrowY + arrowHeight);
            path.lineTo(rect.left, arrowY - arrowOffset);
            path.lineTo(rect.left + arrowWidth, arrowY);
            path.lineTo(rect.left + arrowWidth, rect.top);
            path.arcTo(
                    new RectF(rect.left + arrowWidth, rect.top, rect.left + arrowWidth + cornerRadius * 2, rect.top + cornerRadius * 2),
                    180, 90);
            path.close();
        } else {// arrow on the right
            path.moveTo(cornerRadius, rect.top);
            path.lineTo(rect.width(), rect.top);
            path.arcTo(new RectF(rect.right - cornerRadius * 2 - arrowWidth, rect.top, rect.right - arrowWidth,
                            rect.top + cornerRadius * 2),
                    270, 90);
            path.lineTo(rect.right - arrowWidth, arrowY);
            path.lineTo(rect.right, arrowY - arrowOffset);
            path.lineTo(rect.right - arrowWidth, arrowY + arrowHeight);
            path.lineTo(rect.right - arrowWidth, rect.height() - cornerRadius);
            path.arcTo(new RectF(rect.right - cornerRadius * 2 - arrowWidth,
                            rect.bottom - cornerRadius * 2, rect.right - arrowWidth, rect.bottom), 0,
                    90);
            path.lineTo(rect.left, rect.bottom);
            path.arcTo(new RectF(rect.left, rect.bottom - cornerRadius * 2, rect.left + cornerRadius * 2,
                            rect.bottom),
                    90, 90);
            path.lineTo(rect.left, rect.top);
            path.arcTo(new RectF(rect.left, rect.top, rect.left + cornerRadius * 2, rect.top + cornerRadius * 2),
                    180, 90);
            path.close();
        }

        canvas.drawPath(path, paint);
        // The overlay receives the same outline and the width taken by the arrow.
        drawOverlay(canvas, path, arrowWidth);
    }

    /**
     * Called at the end of every onDraw that reaches the bubble fill.
     */
    public abstract void drawOverlay(Canvas canvas, Path path, int arrowWidth);

    @Override
    public final void onSizeChanged(int w, int h, int oldw, int oldh) {
        // The shader's scale depends on the view size, so it is rebuilt here.
        super.onSizeChanged(w, h, oldw, oldh);
        updateShader();
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        bitmap = bm;
        updateShader();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // Non-bitmap drawables are rasterized once here. A null result clears the paint, so the
        // previous image is not drawn.
        bitmap = toBitmap(drawable);
        updateShader();
    }

    @Override
    public void setImageURI(Uri uri) {
        super.setImageURI(uri);
        // getDrawable() returns what super resolved from the URI, which is then rasterized like
        // any other drawable.
        bitmap = toBitmap(getDrawable());
        updateShader();
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        bitmap = toBitmap(getDrawable());
        updateShader();
    }
}
