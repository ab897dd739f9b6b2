/*
 * Draws a scrolling pitch chart for singing: standard notes from loadLyric move left past a fixed
 * cursor, and the sung pitch is drawn as segments that are highlighted where they match a note.
 * updatePitch turns a frequency into a level from 0 to 11 and posts a PitchUpdater. That updater's
 * run calls commitWord on the UI thread, which closes the open sung segment, scores it through
 * updateCurrentWord and opens a new one. updatePosition sets the playback time and invalidates,
 * and onDraw then finds the word at that time, adds each finished sentence's score to totalScore
 * and animates a "+N" text. Standard words get their rectangles only in onMeasure, so a measure
 * pass with a changed height has to follow loadLyric.
 */
package com.obtalin.songlyric;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import com.obtalin.R;
import com.obtalin.template.OnChangedListener;
import com.obtalin.util.Util;
import com.utils.LogUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class LyricPitchView2 extends View
  implements OnChangedListener<Integer, Integer> {
	/**
	 * Ascending table of 100 frequencies in Hz, each about one semitone (ratio near 1.0595) above
	 * the one before, so an index modulo 12 gives the place within an octave, 0 to 11.
	 */
	public static final float[] PITCH_FREQUENCIES = new float[]{16.35F, 17.32F, 18.35F, 19.45F, 20.6F, 21.83F, 23.12F, 24.5F, 25.96F, 
		     27.5F, 29.14F, 30.87F, 32.7F, 34.65F, 36.71F, 38.89F, 41.2F, 43.65F, 46.25F, 49.0F, 51.91F, 
		     55.0F, 58.27F, 61.74F, 65.38F, 69.2413F, 73.3612F, 77.7262F, 82.3509F, 87.2508F, 92.4422F, 97.9425F, 103.77F, 
		     109.944F, 116.486F, 123.417F, 130.76F, 138.541F, 146.784F, 155.517F, 164.771F, 174.575F, 184.962F, 195.967F, 207.627F, 
		     219.981F, 233.07F, 246.937F, 261.63F, 277.81F, 293.66F, 311.13F, 329.63F, 349.23F, 369.99F, 392.0F, 415.3F, 
		     440.0F, 466.16F, 493.88F, 523.31F, 554.447F, 587.437F, 622.389F, 659.421F, 698.657F, 740.227F, 784.27F, 830.934F, 
		     880.375F, 932.757F, 988.256F, 1047.1F, 1109.4F, 1175.41F, 1245.35F, 1319.45F, 1397.95F, 1481.13F, 1569.26F, 
		     1662.63F, 1761.56F, 1866.37F, 1977.42F, 2095.1F, 2219.76F, 2351.83F, 2491.77F, 2640.03F, 2797.11F, 2963.54F, 
		     3139.87F, 3326.69F, 3524.63F, 3734.34F, 3956.54F, 4186.01F, 4434.92F, 4698.64F, 4978.03F };
	/**
	 * Size taken in onMeasure; viewWidth bounds the visible x range of note bars, and viewHeight
	 * places the cursor line and the score text.
	 */
	public int viewWidth;
	public int viewHeight;
	public final int maxLevel = 11;
	/**
	 * Number of note rows; loadLyric raises it to the highest normalized level, and onMeasure
	 * divides the height by pitchRows + 2 to get rowHeight.
	 */
	public int pitchRows = 20;
	/**
	 * Top y of the indicator bitmap when there is no pitch, centering it on the bottom edge of the
	 * row area.
	 */
	public int hiddenY;
	public Paint noPitchPaint = null;
	/**
	 * Standard words from the loaded file, with a head word inserted at index 0, so the list is
	 * non-empty whenever hasLyric is true.
	 */
	public ArrayList wordList = null;
	/**
	 * Sung segments in order of creation; synchronized because commitWord appends to it and seekTo
	 * clears it.
	 */
	public List<WaveWord> waveWords = null;
	public Paint unsungPaint = null;
	public Paint singedPaint = null;
	public Paint cursorPaint = null;
	public int rowHeight = 10;
	public int currentIndex = 0;
	/**
	 * Playback position in ms; volatile because updatePosition may write it from another thread
	 * while onDraw reads it.
	 */
	public volatile int currentTime = 0;
	/**
	 * Sung segment still open; commitWord sets its end to currentTime when it closes it.
	 */
	public WaveWord lastWord = null;
	public int totalScore = 0;
	/**
	 * Level the indicator moves toward, -1 meaning hidden; currentLevel is the last level from
	 * updatePitch, -1 for no pitch.
	 */
	public int targetLevel = -1;
	public int currentLevel = -1;
	public Bitmap pointBitmap = null;
	/**
	 * Level the indicator is drawn at, stepped toward targetLevel by at most 2 per frame.
	 */
	public int displayLevel = 7;
	public boolean hasLyric;
	/**
	 * Timing of the "+N" animation: start of the resting phase (-1 while rising), the y it rests
	 * at, and frames drawn so far.
	 */
	public long scoreTextStartTime;
	public int scoreTextY;
	public int scoreTextFrames;
	/**
	 * Scratch rectangles reused by onDraw, so no Rect is allocated per frame.
	 */
	public final Rect wordRect;
	public final Rect noteRect;
	public final Rect highlightRect;
	public final int cursorX;
	public final int pointX;
	public final int onePx;
	public final float density;
	public String scoreText;
	public LyricScoreItem currentItem;
	/**
	 * Maps each standard word to the score item of the sentence it falls in; words of one sentence
	 * share one item.
	 */
	public final HashMap<WaveWord, LyricScoreItem> wordItems;
	public final Paint scorePaint;
	public final int screenHeight;

	public LyricPitchView2(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.scoreTextStartTime = -1L;
		// Fixed x of the cursor, 104 dp; layoutWord shifts every note right by this amount, so a
		// note's start reaches the cursor when its time arrives.
		this.cursorX = Util.dpToPxContext(getContext(), 104.0F);
		this.unsungPaint = new Paint();
		this.unsungPaint.setColor(getResources().getColor(R.color.song_pitch_unsing));
		this.singedPaint = new Paint();
		this.singedPaint.setColor(getResources().getColor(R.color.song_pitch_singed));
		this.scorePaint = new Paint();
		this.scorePaint.setColor(getResources().getColor(R.color.defined_blue));
		this.scorePaint.setAntiAlias(true);
		this.scorePaint.setTextSize(getResources().getDimension(R.dimen.large_font));
		this.wordRect = new Rect();
		this.noteRect = new Rect();
		this.highlightRect = new Rect();
		this.density = context.getResources().getDisplayMetrics().density;
		this.screenHeight = context.getResources().getDisplayMetrics().heightPixels;
		Paint unusedPaint = new Paint();
		unusedPaint.setColor(981500032);
		this.cursorPaint = new Paint();
		this.cursorPaint.setColor(getResources().getColor(R.color.red));
		Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.singroom_sound_check_point);
		this.pointBitmap = bitmap;
		// Puts the bitmap's center at cursorX - 1, the middle of the 2 px cursor line; e.g. a 20
		// px bitmap with cursorX 208 gets left 197 and center 207.
		this.pointX = (this.cursorX - bitmap.getWidth() / 2 - 1);
		this.onePx = Util.dpToPxContext(context, 1.0F);
		this.wordItems = new HashMap<WaveWord, LyricScoreItem> ();
	}

	@Override
	public final void onChanged(Integer oldValue, Integer newValue) {
		updatePitch(newValue);
	}

	@Override
	public final void onDraw(Canvas canvas) {
		// Without loaded pitch data only a centered message is drawn; its paint is created on
		// first use.
		if (!this.hasLyric) {
			if (this.noPitchPaint == null) {
				this.noPitchPaint = new Paint();
				this.noPitchPaint.setColor(getResources().getColor(R.color.fontcolor_yellow));
				this.noPitchPaint.setTextSize(getResources().getDimensionPixelSize(R.dimen.fontsize_m));
				this.noPitchPaint.setAntiAlias(true);
				this.noPitchPaint.setTypeface(Typeface.SERIF);
			}
			String str = getResources().getString(R.string.no_pitch);
			Rect textBounds = new Rect();
			this.noPitchPaint.getTextBounds(str, 0, str.length(), textBounds);
			canvas.drawText(str, getWidth() / 2 - textBounds.width() / 2, getHeight() / 2, this.noPitchPaint);
			return;
		}
		if ((this.wordList != null) && (this.wordList.size() != 0)) {
			int currentTime = this.currentTime;
			int index;
			int listSize;

			// 从当前字开始向前或向后查找正在演唱的字
			if ((this.hasLyric) && (this.wordList != null)
					&& ((listSize = this.wordList.size()) != 0)
					&& ((index = this.currentIndex) >= 0)) {
				WaveWord word = (WaveWord) this.wordList.get(index);
				// The walk goes forward when the time is at or after the current word's start and
				// backward otherwise, so after a seek it moves from the old index toward the new
				// time.
				int stepValue = currentTime >= word.x ? 1 : -1;
				index = this.currentIndex;
				for (; (index < listSize) && (index >= 0);) {
					word = (WaveWord) this.wordList.get(index);
					// A word owns the time after the previous word's end (kept in state) up to its
					// own end, so a gap between words belongs to the next word.
					if ((currentTime > word.state) && (currentTime <= word.y)) {
						break;
					}
					index += stepValue;
				}
				// listSize is reused as the found index; it is -1 when the walk ran off either end
				// of the list.
				listSize = index >= listSize ? -1 : index;
			} else {
				listSize = -1;
			}
			// Moving to another word closes the open sung segment; if that word belongs to a
			// different sentence, the finished sentence's score is added and shown as "+N".
			if ((this.currentIndex != listSize) && (listSize >= 0)) {
				commitWord(true);
				LyricScoreItem newItem = this.wordItems
						.get(this.wordList.get(listSize));
				if ((this.currentItem != null) && (this.currentItem != newItem)) {
					this.currentItem.calculateTotalScore();
					this.totalScore += this.currentItem.totalScore;
					this.scoreText = new StringBuffer("+")
							.append(this.currentItem.totalScore).toString();
				}
				this.currentItem = newItem;
				this.currentIndex = listSize;
			}
			listSize = this.wordList.size();
			WaveWord lastWaveWord = (WaveWord) this.wordList.get(listSize - 1);
			// After the last word ends, the last sentence is scored once; clearing currentItem
			// keeps later frames from adding it again.
			if ((this.currentTime >= lastWaveWord.y) && (this.currentItem != null)) {
				LogUtils.logPrint("LyricPitchView2", "mCurrentMs: :::: %d", 
						Integer.valueOf(this.currentTime));
				this.currentItem.calculateTotalScore();
				this.totalScore += this.currentItem.totalScore;
				this.currentItem = null;
			}
		}
		// Scroll offset in px at 10 ms per dp; e.g. 2000 ms at density 2 gives 200 * 2 + 0.5,
		// truncated to 400. The int division comes first, so times within the same 10 ms share an
		// offset.
		int xAxis = (int) (this.currentTime / 10 * this.density + 0.5F);

		int wordTotal = this.wordList.size();
		int drawIndex;
		// Walks back to the first word whose left edge has scrolled past x 0, where drawing
		// starts; if none is found drawIndex ends at -1, which the next loop skips.
		for (drawIndex = this.currentIndex - 1; drawIndex >= 0; drawIndex--) {
			WaveWord word = (WaveWord) this.wordList.get(drawIndex);
			if (word != null) {
				Rect bounds = word.bounds;
				if ((bounds != null) && (bounds.left - xAxis < 0)) {
					break;
				}
			}
		}
		for (; drawIndex < wordTotal; drawIndex++) {
			if (drawIndex >= 0) {
				Rect bounds = ((WaveWord) this.wordList.get(drawIndex)).bounds;
				if (bounds != null) {
					boolean insideView;
					int drawLeft = bounds.left - xAxis;
					// One px is taken off the right edge to leave a gap between adjacent bars.
					int drawRight = bounds.right - xAxis - this.onePx;
					// A bar is drawn when either edge lies strictly inside the view; the loop
					// stops at the first bar after the current word that is not drawn.
					if (((drawLeft > 0) && (drawLeft < this.viewWidth))
							|| ((drawRight > 0) && (drawRight < this.viewWidth))) {
						insideView = true;
					} else {
						insideView = false;
					}
					if (insideView) {
						canvas.drawRect(drawLeft, bounds.top, drawRight, bounds.bottom,
										this.unsungPaint);
					}
					if ((drawIndex > this.currentIndex) && (!insideView)) {
						break;
					}
				}
			}
		}
		Rect wordRect = this.wordRect;
		Rect highlightRect = this.highlightRect;
		int cursorX = this.cursorX;
		Rect noteRect = this.noteRect;

		int wordCount;
		// Segments are walked newest first, so the loop can stop at the first one whose right edge
		// has scrolled off the left.
		if ((this.waveWords != null) && (this.waveWords.size() != 0)) {
			wordCount = this.waveWords.size() - 1;
			for (int sungIndex = wordCount; sungIndex >= 0; sungIndex--) {
				WaveWord word = this.waveWords.get(sungIndex);
				Rect wordBounds = word.bounds;
				boolean needLayout = wordBounds == null;
				// Older laid-out segments are only shifted; the newest segment and any without
				// bounds are laid out now with their right edge at the cursor, since an open
				// segment's end still equals its start.
				if ((sungIndex != wordCount) && (!needLayout)) {
					copyRect(wordRect, wordBounds);
					wordRect.left -= xAxis;
					wordRect.right -= xAxis;
				} else {
					layoutWord(word);
					copyRect(wordRect, word.bounds);
					wordRect.left -= xAxis;
					wordRect.right = cursorX;
				}
				if (wordRect.right < 0) {
					break;
				}
				// A segment is highlighted only where its pitch class (width) equals that of the
				// standard word it was sung over: at that word's row, over the horizontal overlap
				// of segment and note, and cut at the cursor.
				if ((word.charIndex >= 0)
						&& (word.charIndex < this.wordList.size())) {
					WaveWord std = (WaveWord) this.wordList
							.get(word.charIndex);
					if (word.width == std.width) {
						copyRect(noteRect, std.bounds);
						noteRect.left -= xAxis;
						noteRect.right -= xAxis;
						wordRect.top = noteRect.top;
						wordRect.bottom = noteRect.bottom;
						highlightRect.top = noteRect.top;
						highlightRect.bottom = noteRect.bottom;

						int drawLeft = Math.max(wordRect.left, noteRect.left);
						int drawRight = Math.min(wordRect.right, noteRect.right);
						highlightRect.left = drawLeft;
						highlightRect.right = drawRight;
						// Nothing is drawn when the overlap is empty or lies entirely right of the
						// cursor.
						if (drawLeft < Math.min(drawRight, cursorX)) {
							if (drawRight > cursorX) {
								highlightRect.right = cursorX;
							}
							canvas.drawRect(highlightRect, singedPaint);
						}
					}
				}
				// A temporary layout is dropped again, so a segment without bounds is laid out
				// afresh each frame.
				if (needLayout) {
					word.bounds = null;
				}
			}
		}
		// Cursor line, 2 px wide, ending at cursorX.
		wordCount = this.cursorX;
		canvas.drawRect(wordCount - 2, 1.0F, wordCount, this.viewHeight - 1,
						this.cursorPaint);
		Bitmap pointBitmap = this.pointBitmap;
		// 指示点每帧最多移动两级
		if (this.displayLevel != this.targetLevel) {
			// E.g. moving from 7 toward 2, the indicator shows 5, then 3, then 2 after clamping.
			if (this.displayLevel <= this.targetLevel) {
				this.displayLevel += 2;
				if (this.displayLevel > this.targetLevel) {
					this.displayLevel = this.targetLevel;
				}
			} else {
				this.displayLevel -= 2;
				if (this.displayLevel < this.targetLevel) {
					this.displayLevel = this.targetLevel;
				}
			}
		}
		int pointY;
		// Level -1 parks the indicator at hiddenY; otherwise it is centered on its row: pitchRows
		// 20, level 5, rowHeight 10 and a 30 px bitmap give y = 16 * 10 - 20 / 2 = 150, centered
		// on the row from 160 to 170.
		if (this.displayLevel < 0) {
			pointY = this.hiddenY;
		} else {
			int h = this.rowHeight;
			pointY = (this.pitchRows - this.displayLevel + 1) * h
					- (pointBitmap.getHeight() - h) / 2;
		}
		canvas.drawBitmap(pointBitmap, this.pointX, pointY, null);
		WaveWord currentWord = getWord(this.currentIndex);
		if (currentWord != null) {
			String.valueOf(currentWord.width);
		}
		Paint paint = this.scorePaint;
		if (this.scoreText == null) {
			return;
		}
		float mean;
		// Centers the score text horizontally on the cursor.
		mean = this.cursorX - paint.measureText(this.scoreText) / 2.0F;
		// The text is cleared once at least 6 frames are drawn and 300 ms have passed since it
		// came to rest.
		if ((this.scoreTextFrames >= 6)
				&& (System.currentTimeMillis() - this.scoreTextStartTime >= 300L)) {
			this.scoreText = null;
			this.scoreTextFrames = 0;
		} else if (this.scoreTextFrames < 3) {
			// 前三帧分数从底部向上移动
			this.scoreTextStartTime = -1L;
			// Keeping the start time at -1 while rising makes the 300 ms count from the first
			// resting frame; e.g. viewHeight 300 gives scoreTextY 111, and frames 0, 1 and 2 draw
			// at 300, 237 and 174.
			canvas.drawText(this.scoreText, mean,
							(3 - this.scoreTextFrames)
									* (this.viewHeight - this.scoreTextY)
									/ 3 + this.scoreTextY, paint);
		} else {
			canvas.drawText(this.scoreText, mean, this.scoreTextY, paint);
			if (this.scoreTextStartTime <= 0L) {
				this.scoreTextStartTime = System.currentTimeMillis();
			}
		}
		this.scoreTextFrames += 1;
	}

	@Override
	public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int width = View.MeasureSpec.getSize(widthMeasureSpec);
		int height = View.MeasureSpec.getSize(heightMeasureSpec);
		// Only a changed height of at most half the screen is taken; larger measure passes leave
		// the layout as it was.
		if ((height != this.viewHeight) && (height <= this.screenHeight / 2)) {
			LogUtils.logPrint("LyricPitchView2",
					new StringBuilder().append("onMeasure, w:").append(width)
							.append(",h:").append(height).toString());
			this.viewHeight = height;
			this.scoreTextY = (int) (0.37F * this.viewHeight);
			this.viewWidth = width;
			if ((this.wordList != null) && (this.wordList.size() != 0)) {
				// The rows plus two spare rows fill the height, e.g. 220 px over 20 + 2 rows gives
				// 10 px each; every standard word is then laid out again at the new size.
				this.rowHeight = (getMeasuredHeight() / (this.pitchRows + 2));
				int size = this.wordList.size();
				for (int i = 0; i < size; i++) {
					WaveWord word = (WaveWord) this.wordList.get(i);
					layoutWord(word);
				}
				// Centers the hidden indicator on the bottom edge of the row area.
				this.hiddenY = ((this.pitchRows + 2) * this.rowHeight - this.pointBitmap
						.getHeight() / 2);
			}
		}
	}

	public void setPitchColor(int unsungColor, int singedColor) {
		this.unsungPaint.setColor(unsungColor);
		this.singedPaint.setColor(singedColor);
	}

	/**
	 * 拷贝矩形
	 */
	public static void copyRect(Rect dest, Rect src) {
		dest.left = src.left;
		dest.top = src.top;
		dest.right = src.right;
		dest.bottom = src.bottom;
	}

	/**
	 * 布局wordBounds
	 */
	public final void layoutWord(WaveWord word) {
		// Maps times to x at 10 ms per dp, shifted by cursorX, and counts rows from the top so
		// higher levels sit higher; e.g. pitchRows 20, height 5 and rowHeight 10 give top 160 and
		// bottom 170. An existing Rect is updated in place.
		int duration = word.y - word.x;
		int dpToPxContext = Util.dpToPxContext(getContext(), word.x / 10)
				+ this.cursorX;
		int i = (this.pitchRows - word.height + 1) * this.rowHeight;
		int right = Util.dpToPxContext(getContext(), duration / 10);
		if (word.bounds == null) {
			word.bounds = new Rect(dpToPxContext, i, dpToPxContext + right, i
					+ this.rowHeight);
			return;
		}
		word.bounds.set(dpToPxContext, i, dpToPxContext + right, i
				+ this.rowHeight);
	}

	/**
	 * 记录当前字
	 */
	public final synchronized void commitWord(boolean fromKey) {
		// Called from onDraw on a word change (fromKey true) and from PitchUpdater on a level
		// change (false).
		if (!this.hasLyric)
			return;
		WaveWord previousWord = this.lastWord;
		if (previousWord != null) {
			// The open segment ends now; it is laid out at its final width and scored against the
			// current word.
			previousWord.y = this.currentTime;
			layoutWord(previousWord);
			updateCurrentWord();
		}
		this.lastWord = null;
		this.targetLevel = -1;
		// A new segment opens only for a sung level from 0 to 11; with no pitch none is open and
		// the indicator target stays -1.
		if ((currentLevel >= 0) && (currentLevel <= this.maxLevel)) {
			int time = this.currentTime;
			WaveWord word;
			// On a word change the new segment keeps the previous segment's pitch class and row.
			if (fromKey && (previousWord != null)) {
				word = new WaveWord(time, time, previousWord.width,
						previousWord.height);

			} else {
				word = getWord(this.currentIndex);
				if (word != null) {
					// The row is the standard word's row shifted by the difference in pitch class,
					// keeping the note's octave: row 9 with class 4, sung as class 6, gives row
					// 11. Without a current word it stays -1.
					this.targetLevel = (word.height - word.width + this.currentLevel);
				}
				if (targetLevel >= 1) {
					int rows = this.pitchRows;
				}
				word = new WaveWord(time, time, this.currentLevel,
						this.targetLevel);
			}
			this.lastWord = word;
			// charIndex ties the segment to the standard word, for highlighting in onDraw.
			this.lastWord.charIndex = this.currentIndex;
			this.waveWords.add(this.lastWord);
		}
	}

	/**
	 * 取一个指定的wave字
	 */
	public final WaveWord getWord(int index) {
		// Returns null without lyrics or for an index outside the list.
		if (!this.hasLyric || index < 0 || index >= this.wordList.size()) {
			return null;
		}
		return ((WaveWord) this.wordList.get(index));
	}

	/**
	 * 更新当前字
	 */
	public final void updateCurrentWord() {
		WaveWord newWaveWord = getWord(this.currentIndex);
		WaveWord lastWaveWord = this.lastWord;
		// Scores only when a closed segment and the current standard word both exist and share a
		// pitch class.
		if ((newWaveWord == null) || (lastWaveWord == null))
			return;
		if (lastWaveWord.width != newWaveWord.width)
			return;
		int lastX = lastWaveWord.x;
		int entX = newWaveWord.x;
		int max = Math.max(lastX, entX);
		int min = Math.min(lastX, entX);
		int y = Math.min(lastWaveWord.y, newWaveWord.y);
		// Credit is the overlap in ms, capped at a third of the word's duration and stored as a
		// percentage; e.g. word 1000 to 1600 and segment 1100 to 1500 give overlap 400 and cap
		// 200, so 200 * 100 / 600 = 33 is added and the segment's start becomes 1300.
		int score = (newWaveWord.y - newWaveWord.x) / 3;
		int scoreNum = y - max;

		// A zero-length word never reaches the division: its end is at most its start, so y > max
		// fails.
		if (y > max) {
			// An overlap starting at time 0 or earlier earns nothing.
			score = max > 0 ? (scoreNum < score ? scoreNum : score) : 0;
			lastWaveWord.x = (y - score);
			LyricScoreItem scoreItem = this.wordItems
					.get(newWaveWord);
			if (scoreItem != null) {
				scoreItem.addScore(newWaveWord, score * 100
						/ (newWaveWord.y - newWaveWord.x));
			}
			lastWaveWord.width = newWaveWord.width;
		}
	}

	/**
	 * 跳转
	 */
	public final void seekTo(int tempTime) {
		if (this.wordList == null)
			return;
		// Neither currentIndex nor currentTime changes here; the word search in onDraw moves
		// currentIndex once currentTime reaches the new position.
		int tempIndex = this.currentIndex;
		if (tempTime < this.currentTime) {
			// 向后跳转时清除跳转点之后的分数并重新累计总分
			for (; tempIndex >= 0; tempIndex--) {
				WaveWord word = (WaveWord) this.wordList.get(tempIndex);
				LyricScoreItem scoreItem = this.wordItems
						.get(word);
				// At the first word starting at or before the target, its sentence is cleared too,
				// and totalScore is rebuilt from the items of the words before it. The words of a
				// sentence are adjacent, so comparing with the last item counts each sentence
				// once.
				if (tempTime >= word.x) {
					if (scoreItem != null) {
						scoreItem.totalScore = 0;
						scoreItem.wordScores.clear();
					}

					WaveWord tempScoreItem;
					int totleScore = 0;
					LyricScoreItem leteScoreItem = null;
					for (int sumScore = 0; sumScore < tempIndex; sumScore++) {
						tempScoreItem = (WaveWord) this.wordList.get(sumScore);
						scoreItem = this.wordItems.get(tempScoreItem);
						if ((scoreItem != leteScoreItem) && (scoreItem != null)) {
							leteScoreItem = scoreItem;
							totleScore += scoreItem.totalScore;
						}
					}
					this.totalScore = totleScore;
					break;
				}
				// Each later word passed on the way back has its sentence's scores dropped.
				if (scoreItem != null) {
					scoreItem.totalScore = 0;
					scoreItem.wordScores.clear();
				}
			}
		} else {
			int size = this.wordList.size();
			while ((tempIndex < size)
					&& (tempTime > ((WaveWord) this.wordList.get(tempIndex)).y)) {
				tempIndex += 1;
			}
		}

		// In both directions the sung segments and the open segment are discarded.
		this.waveWords.clear();
		this.lastWord = null;
	}

	/**
	 * 根据当前音高频率，计算所属音阶
	 */
	public final void updatePitch(Integer pitchValue) {
		// Ignored without lyrics or while the view is not visible.
		if ((!this.hasLyric) || (getVisibility() != View.VISIBLE)) {
			return;
		}
		int value = pitchValue.intValue();
		// The value is in hundredths of Hz: 44000 gives 440.0, which matches table index 57 and so
		// level 57 % 12 = 9.
		float pitch = value / 100.0F;
		float[] frequencies = PITCH_FREQUENCIES;
		int i;
		// A positive pitch at or below the lowest entry counts as level 0; zero, a negative value,
		// or a pitch at or above the highest entry gives -1, no pitch.
		if (pitch <= frequencies[0]) {
			i = 0;
			if (pitch <= 0.0F) {
				i = -1;
			}
		} else if (pitch >= frequencies[99]) {
			i = -1;
		} else {
			i = -1;
			// Each entry owns the band between the midpoints to its two neighbours; a pitch that
			// falls in no band keeps -1.
			for (int curr = 1; curr < 99; curr++) {
				float f1 = frequencies[curr] - (frequencies[curr] - frequencies[(curr - 1)])
						/ 2.0F;
				int next = curr + 1;
				double d2 = (frequencies[next] - frequencies[curr]) / 2.0F
						+ frequencies[curr];
				double lastFreq = pitch;
				if ((lastFreq >= f1) && (lastFreq <= d2)) {
					i = curr % 12;
					break;
				}
			}

		}

		// The level is handed to the UI thread, where PitchUpdater applies it.
		post(new PitchUpdater(this, i));
	}

	/**
	 * Starts a take: the scores of an earlier take are cleared.
	 */
	public final void start() {
		// From a later time, seekTo(0) walks back to the start, clearing sentence scores and sung
		// segments before the counters are reset.
		seekTo(0);
		this.totalScore = 0;
		this.currentItem = null;
		this.currentIndex = 0;
		this.currentTime = 0;
	}

	/**
	 * Ends a take: the sentence being sung is scored.
	 */
	public final void stop() {
		// The sentence in progress is added once; clearing currentItem keeps onDraw from adding it
		// again.
		if (this.currentItem != null) {
			this.currentItem.calculateTotalScore();
			this.totalScore += this.currentItem.totalScore;
			this.currentItem = null;
		}
	}

	public final void updatePosition(int ms) {
		// May be called off the UI thread: currentTime is volatile, and postInvalidate schedules
		// the redraw.
		this.currentTime = ms;
		postInvalidate();
	}

	public final void skipSeconds(int seconds) {
		// Moves by whole seconds; a negative count seeks backward.
		seekTo(this.currentTime + seconds * 1000);
	}

	/**
	 * A score counts only when a pitch line was loaded to sing against.
	 */
	public final boolean hasValidScore() {
		return this.hasLyric;
	}

	public int getRecordScore() {
		return totalScore;
	}

	/**
	 * 加载歌词
	 */
	public final void loadLyric(String path,
			List<LyricSentence> list, boolean plainText) {
		// Each load starts without lyrics and with a new empty segment list; a null or empty path
		// leaves it that way.
		this.hasLyric = false;
		this.waveWords = Collections.synchronizedList(new ArrayList<WaveWord> ());
		if ((path == null) || (path.length() == 0)) {
			return;
		}
		ArrayList words = null;
		// Text format: one word per line, as start ms, duration ms and level, separated by single
		// spaces; lines with fewer parts or unparsable numbers are skipped.
		if (plainText) {
			File file = new File(path);
			ArrayList<Integer> switchTimes = LyricReader.startTimes;
			if ((file.exists())
					&& (file.length() >= 1L)) {
				words = new ArrayList();
				try {
					BufferedReader reader = new BufferedReader(new FileReader(
							file));
					int blackTopValue = 2147483647;
					String str;
					while ((str = reader.readLine()) != null) {
						if (str.length() == 0) {
							continue;
						}
						String[] parts = str.split(" ");
						if (parts.length < 3) {
							continue;
						}
						try {
							int start = Integer.parseInt(parts[0]);
							int end = Integer.parseInt(parts[1]) + start;
							int level = Integer.parseInt(parts[2]);
							// The pitch class is level % 12; the lowest level is tracked for
							// renormalizing heights.
							int itemLevel = (level % 12);
							if (level < blackTopValue) {
								blackTopValue = level;
							}
							WaveWord item = new WaveWord(start, end, itemLevel, level);
							int localSize = words.size();
							if (localSize > 0) {
								WaveWord previous = (WaveWord) words.get(localSize - 1);
								// state holds the previous word's end, so onDraw gives the gap
								// before a word to that word.
								item.state = previous.y;
							}
							words.add(item);
						} catch (Exception e1) {
							// 忽略格式错误的行
						}
					}
					// 以最低音高为基准重新计算高度
					int count = words.size();
					for (int n = 0; n < count; n++) {
						WaveWord word = (WaveWord) words.get(n);
						// The lowest level becomes row 1; e.g. levels 50, 57 and 62 give heights
						// 1, 8 and 13 with classes 2, 9 and 2.
						word.height = word.height - blackTopValue + 1;
					}
				} catch (IOException e) {
					// 读取失败时保留已读取的部分
				}
			}
		} else {
			File file = new File(path);
			ArrayList<Integer> switchTimes = LyricReader.startTimes;
			if ((file.exists())
					&& (file.length() >= 1L)) {
				words = new ArrayList();
				// The whole file is read into memory; a read failure leaves no lyrics.
				int i = (int) file.length();
				byte[] bytes = new byte[i];
				try {
					new FileInputStream(file).read(bytes);
				} catch (Exception e) {
					e.printStackTrace();
					words = null;
				}
				if (words != null) {
					// 解密二进制音高数据，每条记录16字节
					int header = LyricReader.readLittleEndianInt(0, bytes);
					// Layout: a little-endian int header, then 16-byte records of four ints, each
					// XORed with a key derived from the header; trailing bytes too few for a
					// record are ignored.
					int key = ~(0x45c12 ^ header);
					int offset = 4;
					while (true) {
						if (offset > i - 16) {
							int size = words.size();
							if (size > 0) {
								int lastEnd = ((WaveWord) words.get(size - 1)).y;
							}
							break;
						}
						int j1 = LyricReader.readLittleEndianInt(offset, bytes) ^ key;
						int j2 = LyricReader.readLittleEndianInt(offset + 4, bytes) ^ key;
						int j3 = LyricReader.readLittleEndianInt(offset + 8, bytes) ^ key;
						// A record with a pitch class above 11 or a level above the header rejects
						// the whole file.
						if (j3 > 11) {
							words = null;
							break;
						}
						int j4 = LyricReader.readLittleEndianInt(offset + 12, bytes) ^ key;
						offset += 16;
						if (j4 > header) {
							words = null;
							break;
						}
						// Zero-length records are skipped.
						if (j2 == j1) {
							continue;
						}
						int size = words.size();
						WaveWord waveWord = new WaveWord(j1, j2, j3, j4);
						if (size > 0) {
							WaveWord previous = (WaveWord) words.get(size - 1);
							waveWord.state = previous.y;
						}
						words.add(waveWord);
					}
				}
			}
		}
		this.wordList = words;
		if ((words == null) || (words.size() == 0)) {
			return;
		}
		// A head word from 0 to 0, with class 1 and row 0, is put first, so index 0, where
		// currentIndex starts, is a word at time 0.
		this.hasLyric = true;
		if ((this.wordList != null) && (this.wordList.size() > 0)) {
			WaveWord first = (WaveWord) this.wordList.get(0);
			WaveWord headWord = new WaveWord(0, 0, 1, 0);
			int firstStart = first.x;
			this.wordList.add(0, headWord);
		}
		int wordCount = this.wordList.size();
		LyricScoreItem scoreItem = new LyricScoreItem();
		int sentenceIndex = 0;
		int m = 2147483647;
		for (int k = 0; k < wordCount; k++) {
			WaveWord item = (WaveWord) this.wordList.get(k);
			int j = item.y;
			// pitchRows grows to the highest row but never drops below its current value.
			if (this.pitchRows < item.height) {
				this.pitchRows = item.height;
			}
			if (list != null) {
				int sentenceCount = list.size();
				// 把字分配到所属的歌词句
				while (sentenceIndex < sentenceCount) {
					LyricSentence sentence = list.get(sentenceIndex);
					int endTime = sentence.endTime;
					scoreItem.duration = (endTime - sentence.startTime);
					// A word goes to the first remaining sentence that ends after the word starts.
					// sentenceIndex only grows, so words starting after the last sentence ends get
					// no score item.
					if (item.x < endTime) {
						this.wordItems.put(item, scoreItem);
						scoreItem.addScore(item, 0);
						// Within a sentence, a word of pitch class -1 that starts after the
						// previous word ends is moved back to that end; m is reset for each new
						// sentence, so a sentence's first word stays put.
						if ((item.x > m) && (item.width == -1)) {
							item.x = m;
						}
						m = item.y;
						break;
					}
					sentenceIndex++;
					scoreItem = new LyricScoreItem();
					m = 2147483647;
				}
			}
		}
	}
}
