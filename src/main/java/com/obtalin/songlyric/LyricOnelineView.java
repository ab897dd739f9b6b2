/*
 * Shows one lyric line at a time, centred in a strip whose height is fixed by the text size.
 * loadLyric fills lyrics with LyricSentence objects from a LyricReader and resets currentIndex to
 * -1. updateCurrentLine then maps a playback time in milliseconds to an index and invalidates only
 * when the index changes, and onDraw draws that sentence at the precomputed baselineY. initPaints
 * must run after lineSpacingFactor is assigned, because both baselineY and onMeasure's height come
 * from lineSpacingFactor times textSize.
 */
package com.obtalin.songlyric;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import com.obtalin.R;

import java.io.File;
import java.util.ArrayList;

/**
 * 单行显示歌词的显示 View
 *
 */
public class LyricOnelineView extends View {
    // 歌词构造和显示相关
    public ArrayList lyrics;
    /**
     * -1, or any index at or past lyrics.size(), draws no text.
     */
    public int currentIndex;
    /**
     * Baseline that puts the vertical midpoint of the text at the centre of the measured height;
     * set in initPaints.
     */
    public float baselineY;

    public Paint textPaint;
    public Paint highlightPaint;

    // UI相关常量

    public final float lineSpacingFactor;

    /**
     * Pixel size from the fontsize_s dimension, or 10 if that lookup throws; onMeasure and
     * baselineY both scale from it.
     */
    public float textSize;

    /* 构造函数 */
    public LyricOnelineView(Context context) {
        super(context);
        try {
            this.getContext().getResources().getDimensionPixelSize(3);
        } catch (Resources.NotFoundException e) {

        }
        currentIndex = 0;
        lyrics = null;
        // Assigned before initPaints because a blank final read earlier yields 0, which would
        // collapse baselineY and the measured height.
        lineSpacingFactor = 4.0f;
        baselineY = 0;
        initPaints();
    }

    public LyricOnelineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        try {
            this.getContext().getResources().getDimensionPixelSize(3);
        } catch (Resources.NotFoundException e) {

        }
        currentIndex = 0;
        lyrics = null;
        lineSpacingFactor = 4.0f;
        baselineY = 0;
        initPaints();
    }


    /* 从歌曲文件中读入歌词 */
    public final void loadLyric(File mLyricFile) {
        // A missing or empty file returns early and keeps any lyrics and index loaded before.
        if (!mLyricFile.exists() || mLyricFile.length() == 0) {
            // 歌词文件不存在, 忽略歌词的显示过程
            return;
        }

        LyricReader reader = new LyricReader();
        reader.parseFile(mLyricFile, true);
        lyrics = reader.sentences;
        // -1 hides the text until updateCurrentLine finds a sentence that has started.
        currentIndex = -1;
    }

    /**
     * Shows the last line that starts at or before ms; nothing before the first line.
     */
    public final void updateCurrentLine(int ms) {
        if (lyrics == null) {
            return;
        }
        int index = -1;
        // Scans from the start and stops at the first sentence starting after ms, so it relies on
        // start-time order; with starts 0, 5000 and 9000, ms 6000 gives index 1 and ms -1 gives
        // -1.
        while (index + 1 < lyrics.size() && ((LyricSentence) lyrics.get(index + 1)).startTime <= ms) {
            index++;
        }
        // Redraws only when the line changes, so calling this on every playback tick costs a scan
        // but no extra draw.
        if (index != currentIndex) {
            currentIndex = index;
            invalidate();
        }
    }

    public final void initPaints() {
        textSize = 10;
        try {
            textSize = getResources().getDimensionPixelSize(R.dimen.fontsize_s);
        } catch (Resources.NotFoundException e) {

        }

        // 一般句子用白色，高亮句子用绿色
        int currentSentenceColor = 255;
        int normalLineColor = Color.argb(255, currentSentenceColor, currentSentenceColor, currentSentenceColor);

        // 一般的句子
        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setTextSize(textSize);
        textPaint.setColor(normalLineColor);
        textPaint.setTypeface(Typeface.SERIF);

        // 高亮的当前句子
        highlightPaint = new Paint();
        highlightPaint.setAntiAlias(true);
        highlightPaint.setTextSize(textSize);
        highlightPaint.setColor(Color.argb(255, 0x26, 0xf3, 0xa8));
        highlightPaint.setTypeface(Typeface.SERIF);

        Paint.FontMetrics textPaintFM = textPaint.getFontMetrics();
        // Centre of a box lineSpacingFactor * textSize high, plus half the glyph height, minus
        // descent: textSize 30, ascent -28 and descent 7 give 60 + 17.5 - 7 = 70.5.
        baselineY = (lineSpacingFactor * textSize / 2.f
                + (textPaintFM.descent - textPaintFM.ascent) / 2.f - textPaintFM.descent);
    }

    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (currentIndex >= 0) {
            if (null != lyrics && lyrics.size() > currentIndex) {
                LyricSentence sentence = (LyricSentence) lyrics.get(currentIndex);

                String text = sentence.text;
                float x;
                Rect bounds;

                // 这一句无歌词的话不做显示
                if (text != null && !"".equals(text.trim())) {

                    /* 这一句有歌词的话做显示 */
                    bounds = new Rect();
                    // The size is set again before measuring; drawing uses textPaint, while
                    // highlightPaint is touched only by initPaints and setShadowLayer.
                    textPaint.setTextSize(textSize);
                    textPaint.getTextBounds(text, 0, text.length(), bounds);

                    // Integer division happens before the float conversion: width 720 and bounds
                    // 301 give 209, and text wider than the view gets a negative x.
                    x = (getWidth() - bounds.width()) / 2;
                    canvas.drawText(text, x, baselineY, textPaint);
                }
            }
            return;
        }
        Canvas canvas2 = new Canvas();
        Paint paint = new Paint();
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        canvas2.drawPaint(paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int unused) {
        // Ignores the parent's height spec and forces an EXACTLY height: textSize 30 gives 120px.
        int heightPix = (int) (lineSpacingFactor * textSize);
        int heightMeasureSpec = MeasureSpec.makeMeasureSpec(heightPix,
                MeasureSpec.EXACTLY);

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public final void onSizeChanged(int xNew, int yNew, int xOld, int yOld) {
        super.onSizeChanged(xNew, yNew, xOld, yOld);

    }

    /**
     * Applies to both paints, but initPaints replaces them, so a later initPaints call drops the
     * shadow.
     */
    public void setShadowLayer(float radius, float x, float y, int color) {
        textPaint.setShadowLayer(radius, x, y, color);
        highlightPaint.setShadowLayer(radius, x, y, color);
    }
}
