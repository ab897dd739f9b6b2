/*
 * Renders a scrolling list of timed lyric sentences that can follow playback time or set it.
 * loadLyric and loadLyricRange parse a file into sentences and clear items. layoutLines then
 * builds one centered StaticLayout per sentence, either at once when the width is known or later
 * from onMeasure. updateCurrentLine, fed with playback time, advances currentIndex and animates
 * the scroll so that sentence sits at textTop. onDraw paints earlier lines, the current line with
 * a per-word highlight, and the following lines. Dragging and flinging in onTouchEvent and
 * computeScroll move currentIndex and playTime themselves and report the chosen time through the
 * seek listener, until setFlingOver hands control back to playback.
 */
package com.obtalin.songlyric;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.OverScroller;

import com.obtalin.R;
import com.obtalin.util.Util;

import java.io.File;
import java.util.ArrayList;

public class LyricView extends View implements ScrollerHelper.OnScrollListener {
    /**
     * Height last computed for lastSizeHeight, reused by onMeasure while the offered height stays
     * the same.
     */
    public int cachedHeight;
    /**
     * Index into sentences and items of the line drawn highlighted; the touch, fling and playback
     * updates clamp it to the sentence range.
     */
    public int currentIndex;
    public boolean drawByWord;
    /**
     * Taken from the reader's startOffset on load; loadLyric derives preludeSeconds from it.
     */
    public int duration;
    /**
     * Baseline of the no-lyric message, 80dp from the top.
     */
    public final int emptyTextY;
    public Paint emptyPaint;

    public interface OnSeekToTimeListener {
        void onSeekToTime(int queryTime);
    }

    public interface OnLrcEndingListener {
        void onLrcEnding();
    }

    public OnSeekToTimeListener seekListener;
    public OnLrcEndingListener lrcEndingListener;

    /**
     * Set when a drag ends and cleared only by setFlingOver; while set, playback stops moving
     * currentIndex and computeScroll maps the scroll position to a line instead.
     */
    public boolean flinging;
    public boolean valid;
    /**
     * End time of the last sentence once onLrcEnding has fired for it; nonzero blocks a repeated
     * call, and zero re-arms it.
     */
    public int endingTime;
    /**
     * When set, earlier lines are drawn above the current one, and updateCurrentLine also accepts
     * times earlier than playTime.
     */
    public boolean keepPrevious;
    public boolean scrollEnabled;

    public ArrayList<LyricSentence> sentences;
    /**
     * Laid-out form of sentences, in the same order and of the same length; null after a load
     * until layoutLines runs.
     */
    public LyricItem[] items;

    /**
     * How many lines after the current one onDraw paints, set by onMeasure.
     */
    public int visibleLines;
    /**
     * Normal line text height plus lineGap, the unit used to turn scroll offsets into line counts.
     */
    public final int lineStep;
    public final int lineGap;
    public int viewWidth;
    public final int lineTextHeight;
    public final int highlightTextHeight;
    public int preludeSeconds;
    public int lastSizeHeight;
    /**
     * Time the view shows, set by playback or, while dragging and flinging, to the start time of
     * the line reached; zero turns the word highlight off.
     */
    public int playTime;
    public final int strokeWidth;
    public final Paint textPaint;
    public final Paint highlightPaint;
    public final Paint lyricPaint;
    public Paint prevPaint;
    /**
     * Top of the first laid-out sentence; updateCurrentLine scrolls each new current sentence to
     * this position.
     */
    public int textTop;
    /**
     * Rectangle of the first text line of the current sentence, refreshed in drawCurrentLine; drag
     * and fling compare scroll offsets against it to count the lines passed.
     */
    public final Rect currentBounds;

    /**
     * Line slots reserved above the first sentence; also the most earlier lines onDraw shows.
     */
    public int lineOffset;
    /**
     * When above zero, onMeasure sizes the view for exactly this many lines instead of taking the
     * offered height.
     */
    public int fixedLines;
    public final ScrollerHelper scroller;

    /**
     * Last time reported when a fling ends, so computeScroll reports each time once; -1 means
     * nothing reported yet.
     */
    public int lastSeekTime;
    public final int normalTextSize;
    /**
     * Draws one laid-out sentence at its stored position plus y, taking only the color from paint,
     * because the layout keeps its own TextPaint and only its color is overwritten here. Items
     * whose text Util reports as empty are skipped.
     */
    public static void drawItem(Canvas canvas, int y, LyricItem li, Paint paint) {
        if(!Util.isEmptyString(li.text)) {
            int oldColor = paint.getColor();
            canvas.save();
            canvas.translate(li.lineOffset, y + li.spacing);
            // All layouts from one layoutLines pass share a single TextPaint, so the color must be
            // set again on every call.
            li.layout.getPaint().setColor(oldColor);
            li.layout.draw(canvas);
            canvas.restore();
        }
    }

    /**
     * Stacks the sentences top to bottom in content coordinates: each gets a StaticLayout wrapped
     * to 74% of viewWidth, and its top is stored in spacing. For a viewWidth of 1000 the wrap
     * width is 740 and each item starts 130 px from the left. Does nothing without sentences. It
     * reuses items if already allocated, which is why the loaders null it first to get an array of
     * the new size.
     */
    public final synchronized void layoutLines() {
        if (this.sentences == null || this.sentences.size() <= 0) {
            return;
        }
        int count = this.sentences.size();
        if (this.items == null) {
            this.items = new LyricItem[count];
        }
        TextPaint textPaint = new TextPaint(this.lyricPaint);
        // Reserves lineOffset line slots above the first sentence; lineGap 10, lineStep 50, an
        // offset of 1 and no padding put the first top at 60.
        int y = this.lineGap + (this.lineStep * this.lineOffset) + getPaddingTop();
        this.textTop = y;
        int maxWidth = (int) (this.viewWidth * 0.74f);
        for (int i = 0; i < count; i++) {
            LyricSentence ls = this.sentences.get(i);
            String text = ls.text;
            LyricItem li = new LyricItem();
            StaticLayout layout = new StaticLayout(text, textPaint, maxWidth, Layout.Alignment.ALIGN_CENTER, 1.0f, 0.0f, false);
            li.layout = layout;
            li.spacing = y;
            li.lineOffset = (this.viewWidth - maxWidth) / 2;
            li.words = ls.words;
            li.text = text;
            this.items[i] = li;
            // The next sentence starts one gap below the full height of this one, so wrapped
            // sentences push later ones down.
            y += this.lineGap + layout.getHeight();
        }
    }

    /**
     * Draws the current sentence line by line with textPaint, centered on the view width, then
     * draws the part already sung over it with highlightPaint. Word timings set the extent: the
     * word containing playTime is filled in proportion to its elapsed time by clipping the
     * highlighted text. Returns early when the index is past the end or the text is empty.
     */
    public void drawCurrentLine(Canvas canvas) {
        if (this.currentIndex >= this.sentences.size()) {
            return;
        }
        LyricItem li = this.items[this.currentIndex];
        String txt = li.text;
        if (txt == null || txt.length() == 0) {
            return;
        }
        // Extra height of the highlight font; each wrapped line is pushed down by it once more
        // than the line before.
        int hd = this.highlightTextHeight - this.lineTextHeight;
        int maxWidth = getWidth();
        // highlight word by word only while playing and neither dragging nor flinging
        boolean isScrolling = this.drawByWord && !((this.scroller.scroller != null && this.scroller.lineIndex != 1) ? this.flinging : true) && this.playTime != 0;
        int n = this.playTime;
        int lineCount = li.layout.getLineCount();
        int wordCount = li.words.size();
        int wordIndex = 0;
        int preWordIndex = 0;
        int sumCount = 0;
        if (isScrolling) {
            // find the word being sung; sumCount ends after it, preWordIndex before it
            for (; wordIndex < wordCount; wordIndex++) {
                LyricWord word = li.words.get(wordIndex);
                sumCount += word.text.length();
                if (n <= word.endTime) {
                    break;
                }
                preWordIndex = sumCount;
            }
        }
        // After the word loop, wordIndex equals wordCount when every word's endTime is before
        // playTime, which means the whole sentence is sung.
        int y = li.spacing;
        int line = 0;
        int preLineLength = 0;
        while (line < lineCount) {
            Rect bounds;
            int lineStart = li.layout.getLineStart(line);
            int lineEnd = li.layout.getLineEnd(line);
            String lineText = li.text.substring(lineStart, lineEnd);
            // Character offset where this line ends, counted from the sentence start;
            // preLineLength is where it begins.
            int lineLength = lineEnd - lineStart + preLineLength;
            // Only the first line's bounds go into currentBounds, which the drag and fling code
            // reads.
            if (line == 0) {
                bounds = this.currentBounds;
            } else {
                bounds = null;
            }
            if (bounds == null) {
                bounds = new Rect();
            }
            this.textPaint.getTextBounds(lineText, 0, lineText.length(), bounds);
            int textWidth = bounds.right - bounds.left;
            int x = (maxWidth - textWidth) / 2;
            int textHeight = bounds.bottom - bounds.top;
            // Baseline in content coordinates; y already includes the extra height added for
            // earlier lines.
            int baseline = li.layout.getLineTop(line) + y + textHeight;
            y += hd;
            bounds.left = x;
            bounds.right = x + textWidth;
            int top = baseline - textHeight;
            bounds.top = top;
            bounds.bottom = baseline;
            float f = x;
            float centerY = baseline;
            // The unsung base text is drawn first, and the highlight is painted over it.
            canvas.drawText(li.text.substring(lineStart, lineEnd), f, centerY, this.textPaint);
            if (isScrolling) {
                // The current word ends past this line: highlight up to the word's start, or with
                // a clip while the word is in progress.
                if (lineLength < sumCount) {
                    if (wordIndex >= wordCount) {
                        canvas.drawText(li.text.substring(lineStart, lineEnd), f, centerY, this.highlightPaint);
                    } else {
                        LyricWord word = li.words.get(wordIndex);
                        // The current word has not started yet, so only the text before it is
                        // highlighted, drawn from the line's start x.
                        if (n <= word.startTime) {
                            if (preWordIndex > preLineLength) {
                                canvas.drawText(li.text.substring(preLineLength, preWordIndex), f, centerY, this.highlightPaint);
                            }
                        } else {
                            // Unsung width of the current word: a word 80 px wide timed from 1000
                            // to 2000 at playTime 1500 leaves 40 px.
                            float div_all_width = this.highlightPaint.measureText(word.text);
                            div_all_width *= ((float) (word.endTime - n)) / (word.endTime - word.startTime);
                            if (div_all_width > sumCount - lineLength && preLineLength + sumCount <= li.text.length()) {
                                // The clip edge is the width from the line start through the
                                // current word, minus its unsung width; with 200 px and 40 px
                                // unsung, the highlight stops 160 px right of the line start.
                                float current_width = this.highlightPaint.measureText(li.text, preLineLength, sumCount) + 0.0f - div_all_width;
                                canvas.save();
                                canvas.clipRect(0.0f, top, current_width + f, baseline + textHeight);
                                canvas.drawText(li.text.substring(lineStart, lineEnd), f, centerY, this.highlightPaint);
                                canvas.restore();
                            } else {
                                canvas.drawText(li.text.substring(lineStart, lineEnd), f, centerY, this.highlightPaint);
                            }
                        }
                    }
                } else if (lineLength >= sumCount) {
                    if (wordIndex < wordCount) {
                        if (preLineLength < sumCount) {
                            LyricWord word = li.words.get(wordIndex);
                            if (n <= word.startTime) {
                                if (preWordIndex > preLineLength) {
                                    canvas.drawText(li.text.substring(preLineLength, preWordIndex), f, centerY, this.highlightPaint);
                                }
                            } else {
                                float div_pre_width = this.highlightPaint.measureText(li.text, preLineLength, sumCount) + 0.0f;
                                float div_pre_width2 = div_pre_width - ((float) (word.endTime - n)) / (word.endTime - word.startTime) * this.highlightPaint.measureText(word.text);
                                canvas.save();
                                canvas.clipRect(0.0f, top, div_pre_width2 + f, baseline + textHeight);
                                canvas.drawText(li.text.substring(lineStart, lineEnd), f, centerY, this.highlightPaint);
                                canvas.restore();
                            }
                        }
                    } else {
                        // Every word has ended, so the whole line is highlighted.
                        canvas.drawText(li.text.substring(lineStart, lineEnd), f, centerY, this.highlightPaint);
                    }
                }
            }
            line++;
            preLineLength = lineLength;
        }
    }

    /**
     * Draws an upcoming sentence with lyricPaint, the dimmer color set in setColors.
     */
    public void drawNextLine(Canvas canvas, int y, int idx, LyricItem li) {
        drawItem(canvas, y, li, this.lyricPaint);
    }

    @Override
    public final void computeScroll() {
        ScrollerHelper sh = this.scroller;
        if (sh == null) {
            return;
        }
        OverScroller scroller = sh.scroller;
        if (!scroller.computeScrollOffset()) {
            scroller = null;
        }
        if (scroller != null) {
            int sx = getScrollX();
            int sy = getScrollY();
            int cx = scroller.getCurrX();
            int cy = scroller.getCurrY();
            if (sx != cx || sy != cy) {
                scrollTo(cx, cy);
                if (this.flinging) {
                    int indexChanged;
                    // With lineStep 50 and a current first line from 100 to 140, the thresholds
                    // are 50 and 90. cy 200 moves (200-50)/50 = 3 lines on, and cy 20 moves
                    // (20-90)/50 = -1 line, since integer division truncates.
                    int upline_threshold = this.currentBounds.top - this.lineStep;
                    int downline_threshold = this.currentBounds.bottom - this.lineStep;
                    if (cy > downline_threshold) {
                        indexChanged = (cy - upline_threshold) / this.lineStep;
                    } else if (cy < upline_threshold) {
                        indexChanged = (cy - downline_threshold) / this.lineStep;
                    } else {
                        indexChanged = 0;
                    }
                    this.currentIndex = indexChanged + this.currentIndex;
                    if (this.currentIndex >= this.sentences.size()) {
                        this.currentIndex = this.sentences.size() - 1;
                    } else if (this.currentIndex < 0) {
                        this.currentIndex = 0;
                    }
                    this.playTime = this.sentences.get(this.currentIndex).startTime;
                }
            }
            invalidate();
        } else if (this.flinging && this.seekListener != null && this.lastSeekTime != this.playTime) {
            this.lastSeekTime = this.playTime;
            this.seekListener.onSeekToTime(this.playTime);
        }
    }

    public LyricView(Context ctx) {
        this(ctx, null);
    }

    /**
     * Loads a file and keeps only the sentences that overlap the window from begin to end; an end
     * of zero or less means no upper limit. Lines are laid out now only if the width is already
     * known; otherwise onMeasure does it.
     */
    public final void loadLyricRange(int begin, int end, File file) {
        LyricReader lr = new LyricReader();
        lr.fillGaps = false;
        boolean isOk = lr.parseFile(file, false);
        this.valid = isOk;
        this.sentences = lr.sentences;
        this.duration = lr.startOffset;
        // Dropping the old items lets layoutLines allocate an array sized to the new sentences.
        this.items = null;
        if (isOk) {
            for (int i = 0; i < this.sentences.size(); i++) {
                LyricSentence se = this.sentences.get(i);
                // Removes sentences that end at or before begin, or start at or after a positive
                // end.
                if (se.endTime <= begin || (se.startTime >= end && end > 0)) {
                    // Steps back so the sentence shifted into slot i is checked too.
                    this.sentences.remove(i);
                    i--;
                }
            }
        }
        if (this.sentences != null && this.sentences.size() > 0 && this.viewWidth > 0) {
            layoutLines();
        }
    }

    /**
     * Loads a whole lyric file, passing replaceSameStart to the reader's fillGaps option, and
     * returns whether parsing succeeded; a failed parse marks the view invalid so onDraw shows the
     * no-lyric text.
     */
    public final boolean loadLyric(File file, boolean replaceSameStart) {
        LyricReader lr = new LyricReader();
        lr.fillGaps = replaceSameStart;
        boolean isLoad = lr.parseFile(file, false);
        this.valid = isLoad;
        this.sentences = lr.sentences;
        this.duration = lr.startOffset;
        this.items = null;
        if (this.sentences != null && this.sentences.size() > 0 && this.viewWidth > 0) {
            layoutLines();
        }
        // Seconds of the stored offset minus three: 8000 gives 5, and an offset under 3000 gives a
        // negative value.
        this.preludeSeconds = (this.duration / 1000) - 3;
        return isLoad;
    }

    /**
     * Derives the paint colors from one base color: other lines get it at alpha 179 of 255, and
     * the current line's unsung text gets it fully opaque. With highlightFirst, sung text and
     * earlier lines use a fixed color, with earlier lines slightly transparent. Otherwise sung
     * text uses the base color and earlier lines match the other lines.
     */
    public final void setColors(int color, boolean highlightFirst) {
        int red = Color.red(color);
        int blue = Color.blue(color);
        int transpColor = Color.argb(179, red, Color.green(color), blue);
        this.lyricPaint.setColor(transpColor);
        this.textPaint.setColor(color);
        if (highlightFirst) {
            int hlcolor = Color.argb(255, 240, 56, 73);
            this.highlightPaint.setColor(hlcolor);
            if (this.prevPaint == null) {
                this.prevPaint = createPaint((float) this.normalTextSize);
                this.prevPaint.setAntiAlias(true);
            }
            this.prevPaint.setColor(Color.argb(170, 240, 56, 73));
            return;
        }
        if (this.prevPaint == null) {
            this.prevPaint = new Paint(this.lyricPaint);
        }
        this.prevPaint.setColor(this.lyricPaint.getColor());
        this.highlightPaint.setColor(color);
    }

    public int getLyricSize() {
        return this.sentences == null ? 0 : this.sentences.size();
    }

    public int getPreludeSeconds() {
        return this.preludeSeconds;
    }

    /**
     * 当前播放句
     */
    public String getCurrentLine() {
        // Null when nothing is loaded or currentIndex is past the last sentence.
        if (this.sentences == null || this.sentences.size() <= 0 || this.sentences.size() <= this.currentIndex) {
            return null;
        } else {
            return this.sentences.get(this.currentIndex).text;
        }
    }

    /**
     * Called by updateCurrentLine right after currentIndex moves; the body is empty here.
     */
    public void onCurrentLineChanged() {
    }

    public void setScrollEnabled(boolean enabled) {
        this.scrollEnabled = enabled;
    }

    public void setDrawByWord(boolean b) {
        this.drawByWord = b;
    }

    /**
     * Builds an anti-aliased paint of the given text size with the shared stroke width and a gray
     * drop shadow; the three text paints are made here.
     */
    public final Paint createPaint(float textSize) {
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setTextSize(textSize);
        paint.setStrokeWidth((float) this.strokeWidth);
        paint.setShadowLayer(5.0f, 1.5f, 1.5f, Color.parseColor("#515151"));
        return paint;
    }

    /**
     * Animates the scroll back to the top over 600 ms when scrolled down, and rewinds playTime and
     * currentIndex to the first line so the next updateCurrentLine searches from the start.
     */
    public final void resetPosition() {
        OverScroller scroller = this.scroller.scroller;
        if (scroller != null && getScrollY() > 0) {
            scroller.startScroll(getScrollX(), getScrollY(), 0, -getScrollY(), 600);
        }
        this.playTime = 0;
        this.currentIndex = 0;
    }

    /**
     * Sets how many line slots sit above the first sentence, with a negative value meaning 1, and
     * sets the fixed line count used by onMeasure. Lines are laid out again when the argument
     * differs from the old offset.
     */
    public final void configureLines(int before, int shows) {
        int prevOff = this.lineOffset;
        this.lineOffset = before < 0 ? 1 : before;
        this.fixedLines = shows;
        if (prevOff != before) {
            layoutLines();
        }
    }

    @Override
    public final void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (this.scroller != null) {
            this.scroller.getClass();
        }
    }

    /**
     * Moves the view to the sentence playing at curTime and starts a 600 ms scroll so its top
     * lands at textTop. It acts only on valid, laid-out lyrics, and only when curTime has not gone
     * back or keepPrevious is set. When the line is unchanged and is the last one, with an index
     * above zero, onLrcEnding fires once playTime passes the end of its last word, or of the
     * sentence if it has no words.
     */
    public final void updateCurrentLine(int curTime) {
        if (!this.valid) {
            return;
        }
        OverScroller scroller = this.scroller.scroller;
        // follow playback only while the user is neither dragging nor flinging
        boolean needscroll = (scroller != null && this.scroller.lineIndex != 1) ? !this.flinging : false;
        if (needscroll && this.items != null && (this.keepPrevious || curTime >= this.playTime)) {
            int prev;
            // Time went backwards, so the search restarts from the first sentence; otherwise it
            // continues forward from the current one.
            if (this.playTime > curTime) {
                prev = 0;
            } else {
                prev = this.currentIndex;
            }
            if (!(this.sentences == null || this.sentences.isEmpty())) {
                int count = this.sentences.size();
                // Skips sentences that have ended by curTime; a time past every end settles on the
                // last sentence.
                while (prev < count && this.sentences.get(prev).endTime <= curTime) {
                    prev++;
                }
                if (prev >= count) {
                    prev--;
                }
            } else {
                prev = -1;
            }
            this.playTime = curTime;
            if (prev != this.currentIndex && prev >= 0) {
                LyricItem next = this.items[prev];
                // Scrolls by the gap between the target's top and textTop, minus what is already
                // scrolled: a target top of 400, textTop 100 and scrollY 200 give 100.
                int scrollDelta = ((next.layout == null ? 0 : next.layout.getLineTop(0) + next.spacing) - this.textTop) - getScrollY();
                scroller.startScroll(getScrollX(), getScrollY(), 0, scrollDelta, 600);
                this.currentIndex = prev;
                if (this.currentIndex < this.sentences.size() - 1) {
                    // Leaving the last line re-arms the ending notification.
                    this.endingTime = 0;
                }
                onCurrentLineChanged();
                invalidate();
                return;
            }
            invalidate();
            if (this.lrcEndingListener != null && this.endingTime == 0 && this.sentences != null && this.currentIndex > 0 && this.currentIndex == this.sentences.size() - 1) {
                LyricSentence ls = this.sentences.get(this.currentIndex);
                if (ls != null) {
                    int endtime = 0;
                    if (ls.words != null && ls.words.size() > 0) {
                        LyricWord lw = (LyricWord) ls.words.get(ls.words.size() - 1);
                        if (lw != null) {
                            endtime = lw.endTime;
                        }
                    } else {
                        endtime = ls.endTime;
                    }
                    // endingTime keeps the notification from repeating on later calls; while the
                    // end has not been passed it is reset to zero.
                    if (endtime > 0 && this.playTime > endtime) {
                        this.endingTime = endtime;
                        this.lrcEndingListener.onLrcEnding();
                        return;
                    }
                    this.endingTime = 0;
                }
            }
        }
    }

    @Override
    public final void onDraw(Canvas canvas) {
    	if(!valid) {
            if(emptyPaint == null) {
                emptyPaint = new Paint();
                emptyPaint.setColor(getResources().getColor(R.color.fontcolor_yellow));
                emptyPaint.setTextSize(getResources().getDimensionPixelSize(R.dimen.fontsize_m));
                emptyPaint.setAntiAlias(true);
                emptyPaint.setTypeface(Typeface.SERIF);
            }
            String txt = getResources().getString(R.string.no_lyric);
            Rect bound = new Rect();
            emptyPaint.getTextBounds(txt, 0, txt.length(), bound);
            canvas.drawText(txt, getWidth()/2-bound.width()/2, emptyTextY, emptyPaint);
    	} else {
    	    if(sentences == null || items == null) {
    	        return;
            }
    		if(keepPrevious && currentIndex > 0) {
    			int beg = currentIndex - lineOffset;
    			if(beg < 0) beg = 0;
    	    	// y stays 0 because each item carries its own position in spacing.
    	    	for(int i = currentIndex-1, y = 0; i >= beg; i--) {
                    drawItem(canvas, y, items[i], prevPaint);
                }
    	    }
        	
    		drawCurrentLine(canvas);
            int cnt = sentences.size() - currentIndex - 1;
            if(cnt > 0) {
            	if(visibleLines < cnt){
                	cnt = visibleLines;
                }
                cnt += currentIndex;
                
			    // Later lines sit below a current sentence drawn in the larger font, so they shift
			    // by the height difference per wrapped line: a 10 px difference and two lines give
			    // 20.
			    int hd = (highlightTextHeight - lineTextHeight) * (items[currentIndex].layout != null ? items[currentIndex].layout.getLineCount() : 0);
                for (int j = currentIndex + 1, y = hd; j <= cnt; j++) {
                    drawNextLine(canvas, y, j, items[j]);
                }
            }
	    }
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int h;
        if(fixedLines <= 0) {
            h = MeasureSpec.getSize(heightMeasureSpec);
            if(h != lastSizeHeight){
                lastSizeHeight = h;
            	int subtract = (highlightTextHeight + lineGap) + lineOffset*lineStep;
                // Height 800, highlight height 50, normal height 40 and gap 10 (step 50), with
                // offset 1, give subtract 110. ceil(690/50) = 14, plus 2 gives 16 lines, and the
                // measured height becomes 15*50 + 10 = 760.
                visibleLines = (int) Math.ceil((h - subtract)/(float)(lineStep)) + 2;
                h = (lineOffset -2 + visibleLines) * lineStep + highlightTextHeight - lineTextHeight;
                cachedHeight = h;
			} else {
				h = cachedHeight;
			}
			h = MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY);
		} else {
            visibleLines = fixedLines;
            h = visibleLines*lineStep + highlightTextHeight + lineGap + lineOffset*lineStep;
            h += getPaddingBottom();
            h += getPaddingTop();
            h = MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY);
        }
        
        super.onMeasure(widthMeasureSpec, h);
        int w = MeasureSpec.getSize(widthMeasureSpec);
        if(viewWidth != w) {
            viewWidth = w;
            layoutLines();
        }
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        if (!this.scrollEnabled || !this.valid) {
            return super.onTouchEvent(event);
        }
        ScrollerHelper s = this.scroller;
        OverScroller overScroller = s.scroller;
        if (s.velocityTracker == null) {
            s.velocityTracker = VelocityTracker.obtain();
        }
        int activePointerIndex;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (!overScroller.isFinished()) {
                    overScroller.abortAnimation();
                }
                s.lastY = (int) event.getY();
                // The pointer id stored in scrollOffset identifies which finger drives the drag.
                s.scrollOffset = event.getPointerId(0);
                s.isScrolling = false;
                break;
            case MotionEvent.ACTION_UP:
                if (s.isScrolling) {
                    VelocityTracker velocityTracker = s.velocityTracker;
                    // Velocity in pixels per second, capped at the platform maximum fling
                    // velocity.
                    velocityTracker.computeCurrentVelocity(1000, s.maxVelocity);
                    int velocity = (int) velocityTracker.getYVelocity(s.scrollOffset);
                    LyricView lyricView = s.lyricView;
                    if (lyricView != null) {
                        LyricItem[] lyricItemArr = lyricView.items;
                        if (lyricItemArr != null && lyricItemArr.length != 0 && velocity != 0) {
                            LyricItem lastItem = lyricItemArr[lyricItemArr.length - 1];
                            int top = lastItem.layout == null ? 0 : lastItem.layout.getLineTop(0) + lastItem.spacing;
                            int scrollRange = (lastItem.layout == null ? 0 : lastItem.layout.getHeight()) + top - lyricView.lineStep;
                            // Flings at a sixth of the finger speed, within the range the drag
                            // uses. The velocity is negated because an upward swipe gives a
                            // negative velocity and must increase the scroll offset toward later
                            // lines.
                            overScroller.fling(lyricView.getScrollX(), lyricView.getScrollY(), 0, -velocity / 6, 0, 0, 0, scrollRange, 0, 0);
                            lyricView.flinging = true;
                            lyricView.invalidate();
                        } else if (velocity == 0) {
                            lyricView.flinging = true;
                            if (lyricView.seekListener != null) {
                                lyricView.seekListener.onSeekToTime(lyricView.playTime);
                            }
                        }
                    }
                }
                // Ending the gesture clears the drag marker, so playback following and
                // highlighting resume unless a fling is running.
                s.scrollOffset = -1;
                s.lineIndex = 0;
                if (s.velocityTracker != null) {
                    s.velocityTracker.recycle();
                    s.velocityTracker = null;
                    break;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                activePointerIndex = event.findPointerIndex(s.scrollOffset);
                if (activePointerIndex != -1) {
                    int y = (int) event.getY(activePointerIndex);
                    int deltaY = s.lastY - y;
                    // A drag starts only after the finger moves more than the touch slop, which is
                    // held in minVelocity.
                    if (!s.isScrolling && Math.abs(y - s.lastY) > s.minVelocity) {
                        s.isScrolling = true;
                        s.lastY = y;
                        s.lineIndex = 1;
                    }
                    if (s.isScrolling) {
                        int y2;
                        s.lastY = y;
                        LyricView lyricView = s.lyricView;
                        if (!(lyricView == null || lyricView.items == null || lyricView.items.length == 0)) {
                            int scrollX = lyricView.getScrollX();
                            int scrollY = deltaY + lyricView.getScrollY();
                            LyricItem lastItem = lyricView.items[lyricView.items.length - 1];
                            int top = lastItem.layout == null ? 0 : lastItem.layout.getLineTop(0) + lastItem.spacing;
                            int bottom = (lastItem.layout == null ? 0 : lastItem.layout.getHeight()) + top;
                            int lastItemTopStep = bottom - lyricView.lineStep;
                            // The scroll is clamped between 0 and one line step above the bottom
                            // of the last sentence.
                            if (scrollY > 0) {
                                if (scrollY > lastItemTopStep) {
                                    scrollY = lastItemTopStep;
                                }
                            } else {
                                scrollY = 0;
                            }
                            // Same threshold mapping from scroll offset to line change as
                            // computeScroll.
                            int upline_threshold = lyricView.currentBounds.top - lyricView.lineStep;
                            int downline_threshold = lyricView.currentBounds.bottom - lyricView.lineStep;
                            if (scrollY > downline_threshold) {
                                y2 = (scrollY - upline_threshold) / lyricView.lineStep;
                            } else {
                                y2 = scrollY < upline_threshold ? (scrollY - downline_threshold) / lyricView.lineStep : 0;
                            }
                            lyricView.currentIndex = y2 + lyricView.currentIndex;
                            if (lyricView.currentIndex >= lyricView.sentences.size()) {
                                lyricView.currentIndex = lyricView.sentences.size() - 1;
                            } else if (lyricView.currentIndex < 0) {
                                lyricView.currentIndex = 0;
                            }
                            lyricView.playTime = lyricView.sentences.get(lyricView.currentIndex).startTime;
                            lyricView.scrollTo(scrollX, scrollY);
                        }
                    }
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                s.lineIndex = 0;
                if (s.velocityTracker != null) {
                    s.velocityTracker.recycle();
                    s.velocityTracker = null;
                    break;
                }
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                activePointerIndex = event.getActionIndex();
                s.lastY = (int) event.getY(activePointerIndex);
                s.scrollOffset = event.getPointerId(activePointerIndex);
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // Index of the pointer that went up, taken from the action bits.
                activePointerIndex = (event.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
                if (event.getPointerId(activePointerIndex) == s.scrollOffset) {
                    // the active pointer went up, continue with another one
                    int newPointerIndex = 0;
                    if (activePointerIndex == 0) {
                        newPointerIndex = 1;
                    }
                    s.lastY = (int) event.getY(newPointerIndex);
                    s.scrollOffset = event.getPointerId(newPointerIndex);
                    if (s.velocityTracker != null) {
                        s.velocityTracker.clear();
                    }
                }
                // Re-reads lastY from whichever pointer is now active.
                s.lastY = (int) event.getY(event.findPointerIndex(s.scrollOffset));
                break;
        }
        // The tracker is fed after the switch, so after an up or cancel it is null and the final
        // event is not added.
        if (s.velocityTracker != null) {
            s.velocityTracker.addMovement(event);
        }
        return true;
    }

    public void setIsValid(boolean valid) {
        this.valid = valid;
    }

    public void setFlingOver() {
        // Ends fling mode and forgets the last reported seek time, so the next fling is reported
        // even at the same time, then resyncs the current line to playTime.
        this.flinging = false;
        this.lastSeekTime = -1;
        this.updateCurrentLine(this.playTime);
    }

    public void setOnSeekToTimeListener(OnSeekToTimeListener listener) {
        this.seekListener = listener;
    }

    public void setLrcEndingListener(OnLrcEndingListener listener) {
        this.lrcEndingListener = listener;
    }

    public LyricView(Context ctx, AttributeSet attrs) {
        this(ctx, attrs, 0);
    }

    public LyricView(Context ctx, AttributeSet attrs, int defStyle) {
        // Sets defaults: one reserved line slot, no fixed line count, and both word highlight and
        // earlier lines on. Builds the scroll helper with touch slop and maximum fling velocity,
        // the three text paints, and line metrics from font ascent and descent. Styled attributes
        // then override the line slots and fixed count.
        super(ctx, attrs, defStyle);
        this.preludeSeconds = 0;
        this.duration = 0;
        this.sentences = null;
        this.currentBounds = new Rect();
        this.lineOffset = 1;
        this.fixedLines = -1;
        this.emptyPaint = null;
        this.lastSeekTime = -1;
        this.drawByWord = true;
        this.keepPrevious = true;
        this.endingTime = 0;
        setWillNotDraw(false);
        int lyric_current_text_size = (int) getResources().getDimension(R.dimen.lyric_current_text_size);
        int lyric_normal_text_size = (int) getResources().getDimension(R.dimen.lyric_normal_text_size);
        this.strokeWidth = 2;
        ScrollerHelper helper = new ScrollerHelper();
        helper.scroller = new OverScroller(ctx);
        ViewConfiguration config = ViewConfiguration.get(ctx);
        helper.minVelocity = config.getScaledTouchSlop();
        config.getScaledMinimumFlingVelocity();
        helper.maxVelocity = config.getScaledMaximumFlingVelocity();
        config.getScaledOverscrollDistance();
        config.getScaledOverflingDistance();
        this.scroller = helper;
        this.scroller.lyricView = this;
        this.emptyTextY = Util.dpToPxContext(ctx, 80.0f);
        this.highlightPaint = createPaint((float) lyric_current_text_size);
        this.textPaint = createPaint((float) lyric_current_text_size);
        this.lyricPaint = createPaint((float) lyric_normal_text_size);
        this.normalTextSize = lyric_normal_text_size;
        Paint.FontMetrics fm = this.lyricPaint.getFontMetrics();
        // Line heights come from font metrics, so they depend only on text size.
        this.lineTextHeight = (int) (fm.descent - fm.ascent);
        this.lineGap = Util.dpToPxContext(ctx, 10.0f);
        Util.dpToPxContext(ctx, 6.0f);
        this.lineStep = this.lineTextHeight + this.lineGap;
        fm = this.highlightPaint.getFontMetrics();
        this.highlightTextHeight = (int) (fm.descent - fm.ascent);
        setColors(-1, true);
        if (attrs != null) {
            TypedArray arr = ctx.obtainStyledAttributes(attrs, R.styleable.LyricView, defStyle, 0);
            // The first styled attribute sets the reserved slots (default 1), and the second sets
            // the fixed line count (default -1, meaning the height comes from the layout).
            configureLines(arr.getInt(0, 1), arr.getInt(1, -1));
            arr.recycle();
        }
    }
}
