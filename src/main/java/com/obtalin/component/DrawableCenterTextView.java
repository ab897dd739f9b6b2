/*
 * A CompatTextView subclass that shifts its drawing so a left compound drawable and the text
 * center horizontally, and a top drawable and the text center vertically; with both set, both
 * shifts apply.
 */
package com.obtalin.component;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

/**
 * 让复合 Drawable 显示在 TextView 中间 (水平居中 | 垂直居中)
 */
public class DrawableCenterTextView extends CompatTextView {
    /**
     * Reused on every draw so onDraw does not allocate a Rect.
     */
    public final Rect textBounds = new Rect();

    public DrawableCenterTextView(Context context) {
        super(context);
    }

    public DrawableCenterTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DrawableCenterTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public final void onDraw(Canvas canvas) {
        // 计算前后偏移量
        Drawable[] drawables = getCompoundDrawables();
        if (drawables != null) {
            // drawableLeft设置水平居中
            if (drawables[0] != null) {
                // Text width is rounded to the nearest pixel.
                int textWidth = (int) (getPaint().measureText(getText().toString()) + 0.5F);
                //算图标和文字间隔部分的宽度
                int drawablePadding = getCompoundDrawablePadding();
                //大图的宽度
                int drawableWidth = drawables[0].getIntrinsicWidth();
                //左边空余的距离，计算方法是总宽度减去有图标的部分，然后两边分摊空余部分
                float leftOffsetSize = (getWidth() - textWidth - drawableWidth - drawablePadding) / 2.0F;
                //将图片的绘制x点更新即可
                canvas.translate(leftOffsetSize, 0);
            }
            // drawableTop设置垂直居中
            if (drawables[1] != null) {
                //测量出文字的显示范围
                String text = getText().toString();
                // getTextBounds measures the tight ink box of the text, not the line height, so
                // the shift depends on the glyphs shown.
                getPaint().getTextBounds(text, 0, text.length(),textBounds);
                float textHeight = textBounds.height();

                //算图标和文字间隔部分的高度
                int drawablePadding = getCompoundDrawablePadding();
                //大图的高度
                int drawableHeight = drawables[1].getIntrinsicHeight();
                // 上边空余的距离，计算方法是总高度减去有图标的部分，然后两边分摊空余部分
                float topOffsetSize = (getHeight() - textHeight - drawableHeight - drawablePadding) / 2;
                //将图片的绘制y点更新即可
                canvas.translate(0, topOffsetSize);
            }
        }

        // The translations take effect only because they come before this call. Example for the
        // top drawable: height 100, text bounds 20, drawable 40 and padding 8 give a shift of
        // (100-68)/2 = 16.
        super.onDraw(canvas);
    }
}
