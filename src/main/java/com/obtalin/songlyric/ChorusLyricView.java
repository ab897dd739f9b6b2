/*
 * Multi-line lyric view that holds the avatars used when singing in chorus. Setting your own
 * avatar or your partner's recycles the bitmap being replaced. It then builds, once per view, a
 * default avatar made of a stock picture under a green cover. Callers can register a role
 * listener.
 */
package com.obtalin.songlyric;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;

import com.obtalin.R;
import com.obtalin.util.Util;

import java.util.HashMap;
import java.util.List;

/**
 * 合唱时的歌词view
 */
public class ChorusLyricView extends LyricMultlineView{
	public OnRoleChangeListener roleChangeListener;

	public volatile Bitmap otherBitmap; // 对方头像
	public volatile Bitmap meBitmap; // 我的头像
	public volatile Bitmap mixedBitmap; // 默认头像

	public ChorusLyricView(Context context) {
		super(context);
		initPaint(context);
	}

	public ChorusLyricView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initPaint(context);
	}

	public void setOnRoleChangeListener(OnRoleChangeListener roleListener) {
		this.roleChangeListener = roleListener;
	}

	public void setUpLinePaintColor(int color) {
		Paint paint = highlightNormalPaint;
		if(paint != null) {
			paint.setColor(color);
			// setColor also resets the alpha to that of the color, so the alpha of 150 has to be
			// applied after it.
			highlightNormalPaint.setAlpha(150);
		}
	}

	public List<LyricSentence> getLyricSentences() {
		return null;
	}

	public void setMeBitmap(Bitmap meBitmap) {
		// The same-instance check stops the bitmap about to be stored from being recycled; passing
		// null recycles the current bitmap and clears the field, and callers must not use a
		// replaced bitmap afterwards.
		if(this.meBitmap == meBitmap) {
			return;
		}

		if(this.meBitmap != null) {
			this.meBitmap.recycle();
		}
		this.meBitmap = meBitmap;
		buildMixedBitmap();
	}

	/**
	 * Draws the stock picture scaled into an avatarHeight-sized square at the left, then stretches
	 * the cover over the full avatarWidth × avatarHeight; for example, 60×40 gives a 40×40 picture
	 * under a 60×40 cover. The result does not depend on meBitmap or otherBitmap, and the null
	 * guard means it is built only once.
	 */
	public final void buildMixedBitmap() {
		if(mixedBitmap != null) { // 避免重复创建
			return;
		}

		int avatarWidth = getResources().getDimensionPixelSize(R.dimen.chorus_sing_avatar_width);
		int avatarHeight = getResources().getDimensionPixelSize(R.dimen.chorus_sing_avatar_height);
		Bitmap defaultBitmap = ((BitmapDrawable) this.getResources().getDrawable(R.drawable.default_chorus_avatar_normal)).getBitmap();
		Bitmap coverBitmap = ((BitmapDrawable) this.getResources().getDrawable(R.drawable.green_cover_left)).getBitmap();

		Bitmap mixed = Bitmap.createBitmap(avatarWidth, avatarHeight, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(mixed);
		Rect src = new Rect(0, 0, defaultBitmap.getWidth(), defaultBitmap.getHeight());
		Rect dest = new Rect(0, 0, avatarHeight, avatarHeight);
		canvas.drawBitmap(defaultBitmap, src, dest, null);

		src = new Rect(0, 0, coverBitmap.getWidth(), coverBitmap.getHeight());
		dest = new Rect(0, 0, avatarWidth, avatarHeight);
		canvas.drawBitmap(coverBitmap, src, dest, null);

		mixedBitmap = mixed;
		new Rect(0, 0, avatarWidth, avatarHeight);
	}

	public void setOtherBitmap(Bitmap otherBitmap) {
		if(this.otherBitmap == otherBitmap) {
			return;
		}

		if(this.otherBitmap != null) {
			this.otherBitmap.recycle();
		}
		this.otherBitmap = otherBitmap;

		buildMixedBitmap();
	}

	public void setIsChorus(boolean isChorus) {
	}

	public void setIsCreateChorus(boolean isCreateChorus) {
	}

	private void initPaint(Context context) {
		// 以下对象创建后均未被使用
		Paint fillPaint = new Paint();
		new HashMap<>();
		new RectF();
		new Rect();

		fillPaint.setColor(0xCC000000);
		fillPaint.setStyle(Paint.Style.FILL);

		Util.dpToPxContext(context, 5.0f);
	}

	public interface OnRoleChangeListener {
		/**
		 * Receives the sentence type of the line where the singing role changes.
		 */
		void onRoleChanged(int type);
	}
}
