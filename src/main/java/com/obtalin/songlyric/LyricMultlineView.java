/*
 * Holds the paint set for a multi-line lyric display and draws one centred "no lyric" message.
 * Both constructors call initPaints, which reads text sizes from dimension resources and rebuilds
 * currentPaint, the two highlight paints, linePaints keyed 1 to 10, and, when showBorder is set,
 * three outline paints. The border, shadow, stroke colour and stroke width setters only store
 * values, so they take effect the next time initPaints runs. paddingTopPx starts at -1, gets an
 * 80dp default on a size change unless setPaddingTopDip already set it, and is the text baseline
 * in onDraw.
 */
package com.obtalin.songlyric;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;

import com.obtalin.R;
import com.obtalin.util.Util;

import java.util.HashMap;

/**
 * 多行的歌词View
 *
 */
public class LyricMultlineView extends View {
    /**
     * Paint for the current line: opaque white, serif, fake bold, at currentTextSize.
     */
    public Paint currentPaint;
    /**
     * Default only; initPaints overwrites it with the lyric_current_text_size dimension truncated
     * to int, and normalTextSize likewise.
     */
    public int currentTextSize = 60;

    public Paint highlightPaint;

    public Paint highlightNormalPaint;

    public int normalTextSize = 40;

    /**
     * Paints for the lines after the current one, keyed by how many lines below it they sit: key 1
     * is opaque white, key 2 has alpha 179, keys 3 onward have alpha 51; initPaints clears the
     * array and refills keys 1 to 10.
     */
    public SparseArray<Paint> linePaints = new SparseArray<Paint>();


    /**
     * -1 means unset; onSizeChanged replaces any negative value with 80dp in pixels, and onDraw
     * uses the value as the baseline y of the message.
     */
    public int paddingTopPx = -1;

    /**
     * Created lazily by the first onDraw, not by initPaints, so it does not follow shadowEnabled
     * or showBorder.
     */
    public Paint noLyricPaint = null;

    /**
     * The three stroke paints stay null until initPaints runs with showBorder true; a later run
     * with showBorder false leaves the earlier instances in place.
     */
    public Paint currentStrokePaint;
    public Paint boldStrokePaint;
    public Paint normalStrokePaint;
    /**
     * Read only inside initPaints, as strokeWidth is; setShadow also copies strokeWidth onto each
     * shadowed paint.
     */
    public int strokeColor = 0xFF000000;
    public int strokeWidth = 2;
    public boolean showBorder = false;

    /**
     * True by default, so the constructors' initPaints call gives six paints a shadow.
     */
    public boolean shadowEnabled = true;

    /* 构造函数 */
    public LyricMultlineView(Context context) {
        super(context);
        initPaints();
    }

    public LyricMultlineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    /**
     * Gives a paint a grey drop shadow of radius 5, offset 1.5px right and down, and copies
     * strokeWidth onto it; a null paint is ignored.
     */
    private void setShadow(Paint paint) {
        if (null != paint) {
            paint.setStrokeWidth(strokeWidth);
            paint.setShadowLayer(5f, 1.5f, 1.5f, Color.parseColor("#515151"));
        }

    }


    /**
     * Converts density-independent pixels to pixels through the shared Util helper, using this
     * view's context.
     */
    public final int dipToPx(int dip) {
        return Util.dpToPxContext(getContext(), dip);
    }

    /**
     * Returns 0 in every case.
     */
    public int getPreludeSeconds() {
        return 0;
    }

    /* 设置画笔的字号颜色 */
    public final void initPaints() {
        // 当前句子和普通句子使用白色
        int currentSentenceColor = 255;
        // Alpha values: 255 for the current and next line, 179 (about 70%) for nextLineColor,
        // which goes to the second line below, and 255 / 5 = 51 by integer division (about 20%)
        // for the rest.
        int currentLineColor = Color.argb(255, currentSentenceColor, currentSentenceColor, currentSentenceColor);
        int nextLineColor = Color.argb(179, currentSentenceColor, currentSentenceColor, currentSentenceColor);
        int normalLineColor = Color.argb(255 / 5, currentSentenceColor, currentSentenceColor, currentSentenceColor);

        HashMap<Integer, Integer> recordHashMap = new HashMap<Integer, Integer>();

        // 一些直接get()到的，并没有马上用到的变量汇总在这里
        Rect rectangle = new Rect();

        // 初始化SparseArray结构，SparseArray比HashMap更高效
        if (linePaints == null) {
            linePaints = new SparseArray<Paint>();
        }
        // Cleared before refilling so repeated initPaints calls replace entries instead of
        // stacking them; append then gets keys in ascending order 1 to 10.
        linePaints.clear();

        // 结果未被使用
        dipToPx(12);
        // getDimension returns pixels as a float and the cast truncates, so 42.9 becomes 42.
        currentTextSize = (int) getResources().getDimension(R.dimen.lyric_current_text_size);
        normalTextSize = (int) getResources().getDimension(R.dimen.lyric_normal_text_size);
        // 当前句子
        currentPaint = new Paint();
        currentPaint.setAntiAlias(true);
        currentPaint.setTextSize(currentTextSize);
        currentPaint.setColor(currentLineColor);
        currentPaint.setTypeface(Typeface.SERIF);
        currentPaint.setFakeBoldText(true);

        // 当前句子的当前形象高亮
        highlightPaint = new Paint();
        highlightPaint.setAntiAlias(true);
        highlightPaint.setTextSize(currentTextSize);
        highlightPaint.setColor(Color.argb(0xff, 0xf0, 0x38, 0x49));

        //当前句子的当前形象非高亮
        highlightNormalPaint = new Paint();
        highlightNormalPaint.setAntiAlias(true);
        highlightNormalPaint.setTextSize(normalTextSize);
        highlightNormalPaint.setColor(Color.argb(0xAA, 0xf0, 0x38, 0x49));
        highlightNormalPaint.setTypeface(Typeface.SERIF);
        highlightNormalPaint.setFakeBoldText(true);

        // 当前句子的当前形象高亮
        highlightPaint.setTypeface(Typeface.SERIF);
        highlightPaint.setFakeBoldText(true);

        // 下一句
        Paint nextLinePaint = new Paint();
        nextLinePaint.setAntiAlias(true);
        nextLinePaint.setTextSize(normalTextSize);
        nextLinePaint.setColor(currentLineColor);
        nextLinePaint.setTypeface(Typeface.SERIF);

        // 下下一句
        Paint next2LinePaint = new Paint();
        next2LinePaint.setAntiAlias(true);
        next2LinePaint.setTextSize(normalTextSize);
        next2LinePaint.setColor(nextLineColor);
        next2LinePaint.setTypeface(Typeface.SERIF);

        // 再下一句
        Paint normalLinePaint = new Paint();
        normalLinePaint.setAntiAlias(true);
        normalLinePaint.setTextSize(normalTextSize);
        normalLinePaint.setColor(normalLineColor);
        normalLinePaint.setTypeface(Typeface.SERIF);

        // Shadows go only on the current, highlight and first three following-line paints; the
        // paints for keys 4 to 10 built below never get one.
        if (shadowEnabled) {
            setShadow(currentPaint);
            setShadow(highlightPaint);
            setShadow(nextLinePaint);
            setShadow(next2LinePaint);
            setShadow(normalLinePaint);
            setShadow(highlightNormalPaint);
        }
        linePaints.append(1, nextLinePaint);
        linePaints.append(2, next2LinePaint);
        linePaints.append(3, normalLinePaint);

        // 所有其他的句子，各用一支不带阴影的画笔
        for (int i = 4; i <= 10; ++i) {
            Paint otherLinePaint = new Paint();
            otherLinePaint.setAntiAlias(true);
            otherLinePaint.setTextSize(normalTextSize);
            otherLinePaint.setColor(normalLineColor);
            otherLinePaint.setTypeface(Typeface.SERIF);
            linePaints.append(i, otherLinePaint);
        }

        // Outline paints mirror the fill sizes: two at currentTextSize, one of them fake bold, and
        // one at normalTextSize, all STROKE style in strokeColor at strokeWidth.
        if (showBorder) {
            currentStrokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            currentStrokePaint.setTextSize(currentTextSize);
            currentStrokePaint.setStyle(Paint.Style.STROKE);
            currentStrokePaint.setStrokeWidth(strokeWidth);
            currentStrokePaint.setColor(strokeColor);
            currentStrokePaint.setTypeface(Typeface.SERIF);

            boldStrokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            boldStrokePaint.setTextSize(currentTextSize);
            boldStrokePaint.setColor(strokeColor);
            boldStrokePaint.setStyle(Paint.Style.STROKE);
            boldStrokePaint.setStrokeWidth(strokeWidth);
            boldStrokePaint.setFakeBoldText(true);
            boldStrokePaint.setTypeface(Typeface.SERIF);

            normalStrokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            normalStrokePaint.setStyle(Paint.Style.STROKE);
            normalStrokePaint.setTextSize(normalTextSize);
            normalStrokePaint.setColor(strokeColor);
            normalStrokePaint.setStrokeWidth(strokeWidth);
            normalStrokePaint.setTypeface(Typeface.SERIF);
        }

        int color = highlightPaint.getColor();
        ColorDrawable drawable = new ColorDrawable(color);
        int alpha = drawable.getAlpha();

        Color.red(color);
        Color.green(color);
        Color.blue(color);

    }

    public final Rect textBounds = new Rect();

    @Override
    public final void onDraw(Canvas canvas) {
        // The first draw builds the paint from the yellow font colour and the fontsize_m
        // dimension; later draws reuse it.
        if (noLyricPaint == null) {
            noLyricPaint = new Paint();
            noLyricPaint.setColor(getResources().getColor(R.color.fontcolor_yellow));
            noLyricPaint.setTextSize(getResources().getDimensionPixelSize(R.dimen.fontsize_m));
            noLyricPaint.setAntiAlias(true);
            noLyricPaint.setTypeface(Typeface.SERIF);
        }
        String text = getResources().getString(R.string.no_lyric);
        noLyricPaint.getTextSize();
        Rect bounds = textBounds;
        if (bounds == null) {
            bounds = new Rect();
        }
        noLyricPaint.getTextBounds(text, 0, text.length(), bounds);
        // Centred with integer arithmetic: width 1080 and text bounds 301 give 540 - 150 = 390; y
        // is a baseline, so the glyphs sit above paddingTopPx.
        canvas.drawText(text, getWidth() / 2 - bounds.width() / 2,
                paddingTopPx, noLyricPaint);

    }

    @Override
    public final void onSizeChanged(int xNew, int yNew, int xOld, int yOld) {
        super.onSizeChanged(xNew, yNew, xOld, yOld);
        // Only fills the default, so a value already set through setPaddingTopDip survives
        // resizes.
        if (paddingTopPx < 0) {
            paddingTopPx = dipToPx(80);
        }
    }

    /**
     * Overrides the 80dp default; onDraw reads the field, so the new value shows on the next draw.
     */
    public void setPaddingTopDip(int top) {
        paddingTopPx = dipToPx(top);
    }

    public void setStrokeColor(int color) {
        this.strokeColor = color;
    }

    public void setStrokeWidth(int width) {
        this.strokeWidth = width;
    }

    /**
     * Stores the flag without rebuilding paints, like the setters around it; initPaints must run
     * again for it to apply.
     */
    public void setShowBorder(boolean showBorder) {
        this.showBorder = showBorder;
    }

    public void setShadowEnabled(boolean shadowEnabled) {
        this.shadowEnabled = shadowEnabled;
    }


}
