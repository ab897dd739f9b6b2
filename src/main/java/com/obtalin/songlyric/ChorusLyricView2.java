/*
 * Lyric view that, in chorus mode, marks who sings each line. Every lyric sentence has a type.
 * drawCurrentLine recolors the highlighted line by that type and by whether this user created the
 * chorus. drawAvatar draws an avatar with a cover beside the first line of each run of same-type
 * sentences. onCurrentLineChanged tells a listener when the role changes. The draw methods share
 * the inherited sentence list and current index, the three avatar bitmaps, and a weakly held cache
 * of cover bitmaps.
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

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;

/**
 * 合唱时的歌词view，支持标识唱歌角色
 */
public class ChorusLyricView2 extends LyricView{
	public ChorusLyricView.OnRoleChangeListener roleChangeListener;

	public volatile Bitmap otherBitmap; // 对方头像
	public volatile Bitmap meBitmap; // 我的头像
	public volatile Bitmap mixedBitmap; // 默认头像
	public final Paint fillPaint = new Paint();
	/**
	 * Keyed by cover drawable id; weak references let the covers be collected and reloaded when
	 * needed.
	 */
	public final HashMap<Integer, WeakReference<Bitmap>> bitmapCache = new HashMap<>();
	/**
	 * 5dp, set in initPaint; moves left-side avatars that much further from the text.
	 */
	public int offsetPx;
	public boolean isCreateChorus;
	public boolean isChorus;
	/**
	 * Reused for every cover draw, so no rectangle is allocated while drawing.
	 */
	public final RectF avatarRect=new RectF();

	public ChorusLyricView2(Context context) {
		super(context);
		new Rect();
		initPaint(context);
	}

	public ChorusLyricView2(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		new Rect();
		initPaint(context);
	}

	public ChorusLyricView2(Context context, AttributeSet attrs) {
		super(context, attrs);
		new Rect();
		initPaint(context);
	}

	public void setOnRoleChangeListener(ChorusLyricView.OnRoleChangeListener roleListener) {
		this.roleChangeListener = roleListener;
	}

	@Override
	public void onCurrentLineChanged() {
		if(isChorus) {
			LyricSentence item;
			if (sentences != null && roleChangeListener != null) {
				// At the start (index 0 or below) the first sentence's type is reported without
				// any comparison.
				if(currentIndex <= 0) {
					item = sentences.get(0);
					roleChangeListener.onRoleChanged(item.type);
					return;
				}
				item = sentences.get(currentIndex);
				LyricSentence preItem = sentences.get(currentIndex - 1);
				// Later lines report only a type change on a line with non-blank text, so a blank
				// line never triggers the callback.
				if (item.type != preItem.type) {
					if (item.text != null && item.text.trim().length() > 0) {// 仅当歌词有效时通知UI
						roleChangeListener.onRoleChanged(item.type);
					}
				}
			}
		}
	}

	@Override
	public void drawCurrentLine(Canvas canvas){
		//区分角色，设置歌词颜色和底栏的颜色。
		Paint pt=highlightPaint;
		// The original color is saved so that the recolor affects only this line and is undone
		// after drawing.
		int colortemp=pt.getColor();
		if(isChorus){
			LyricSentence lyricSentence = sentences.get(currentIndex);
			// Blue when the type is 2 and this user created the chorus, or the type is 1 and they
			// did not; green for type 0; otherwise the paint keeps its color. Example: a creator
			// on a type 1 line falls through both checks, so the color is unchanged.
			if(lyricSentence.type==2&&isCreateChorus||lyricSentence.type==1&&!isCreateChorus){
				pt.setColor(getResources().getColor(R.color.defined_blue));
			}else{
				if(lyricSentence.type==0){
					pt.setColor(getResources().getColor(R.color.defined_green));
				}
			}
		}
		super.drawCurrentLine(canvas);
		// The avatar is drawn after the text so it sits on top; it needs mixedBitmap because that
		// bitmap's size positions every avatar.
		if(isChorus&&mixedBitmap!=null){
			drawAvatar(canvas,currentIndex,true);
		}
		if(colortemp!=pt.getColor()){
			pt.setColor(colortemp);
		}
	}

	@Override
	public void drawNextLine(Canvas canvas,int i,int position,LyricItem item){
		super.drawNextLine(canvas,i,position,item);
		if(isChorus&&mixedBitmap!=null){
			drawAvatar(canvas,position,false);
		}
	}

	public final void drawAvatar(Canvas canvas,int index,boolean isCurrent){
		LyricSentence item = sentences.get(index);
		String lyricText = item.text;
		// Sentences of type 3 and blank text never get an avatar.
		if(lyricText == null || lyricText.trim().length() == 0 || item.type == 3) { // 忽略无效歌词
			return;
		}

		int lineWidth;
		if(index==currentIndex){
			// The current line takes its width from currentBounds; other lines use their layout's
			// first line, or 0 if they have no layout.
			lineWidth = currentBounds.right-currentBounds.left;
		}else{
			LyricItem lyricItem = this.items[index];
			lineWidth=lyricItem.layout==null?0:(int)lyricItem.layout.getLineWidth(0);
		}
		int lineHeight = index==currentIndex?highlightTextHeight:lineTextHeight;
		// Example: view width 1000 and line width 400 give left = 300; a type 2 avatar starts at
		// 700, just right of the text, and other types start at 300 minus mixedBitmap's width.
		int left=(this.getWidth() - lineWidth) / 2;
		int top;
		if(index==currentIndex){
			top=currentBounds.bottom;
		}else{
			LyricItem lyricItem = this.items[index];
			top = lyricItem.layout==null?0:(lyricItem.layout.getLineBottom(0)+lyricItem.spacing);
		}

		float	vleft=item.type==2?left+lineWidth:left-mixedBitmap.getWidth();
		// Centers the avatar on a point a quarter line height above the line bottom; for example,
		// top 200, line height 40 and an avatar 30 high give 200 − 10 − 15 = 175.
		float vtop = top-lineHeight/4.0f-mixedBitmap.getHeight()/2.0f;

		int lastType;
		// lastType is the type of the nearest earlier sentence that is not type 3, or 3 if there
		// is none, so type 3 lines do not break a run; for example, types 1, 3, 1, 2 get avatars
		// only at index 0 and index 3.
		if(index>0){
			lastType=3;
			LyricSentence lyricSentence;
			int pos=index-1;
			while(pos>=0) {
				lyricSentence = this.sentences.get(pos);
				if (lyricSentence.type != 3) {
					lastType = lyricSentence.type;
					break;
				}
				pos--;
			}
		}else{
			lastType=3;
		}
		if(lastType != item.type) {
			int coverId;
			Bitmap avatarBitmap ;
			// Type 1 uses meBitmap and type 2 uses otherBitmap, and the red and blue covers swap
			// with isCreateChorus; every other type uses mixedBitmap with the green cover.
			// Left-side avatars shift a further offsetPx to the left.
			switch (item.type) {
				case 1: { // 我唱的部分
					avatarBitmap = meBitmap;
					if (isCreateChorus) {
						coverId = R.drawable.dark_red_cover_left;
					} else {
						coverId = R.drawable.dark_blue_cover_left;
					}

					vleft=vleft-offsetPx;
					break;
				}
				case 2: { // 合唱的部分
					avatarBitmap = otherBitmap;
					if (isCreateChorus) {
						coverId = R.drawable.dark_blue_cover_right;
					} else {
						coverId = R.drawable.dark_red_cover_right;
					}
					break;
				}
				case 0: // 默认颜色
				default: {// 共同合唱
					avatarBitmap = mixedBitmap;
					coverId = R.drawable.dark_green_cover_left;
					vleft=vleft-offsetPx;
				}
			}

			Bitmap coverBitmap ;
			WeakReference<Bitmap> coverBitmapWeak = bitmapCache.get(coverId);
			if(coverBitmapWeak!=null) {
				coverBitmap = coverBitmapWeak.get();
			} else {
				coverBitmap = null;
			}
			// On a miss, or when the reference has been collected, the cover is decoded again and
			// cached under its id.
			if(coverBitmap == null) { // cache not exist
				coverBitmap = ((BitmapDrawable) this.getResources().getDrawable(coverId)).getBitmap();
				coverBitmapWeak = new WeakReference<>(coverBitmap);
				bitmapCache.put(coverId, coverBitmapWeak);
			}

			// If the matching avatar has not been set yet, nothing is drawn for that line.
			if (avatarBitmap != null) {
				canvas.drawBitmap(avatarBitmap, vleft, vtop, null); // 绘制头像

				// Only lines other than the current one get the dark circle and the cover, so the
				// current line's avatar shows uncovered.
				if(!isCurrent) {
					int h=avatarBitmap.getScaledHeight(canvas);
					int w=avatarBitmap.getScaledWidth(canvas);
					int r =h/2;
					avatarRect.set(vleft,vtop,vleft+w,vtop+h);
					// Radius is h/2, placed at the bitmap's right end for type 2 and at its left
					// end otherwise; for example, w = 60 and h = 40 give r = 20 with the center at
					// vleft + 40 or vleft + 20.
					canvas.drawCircle(item.type==2?vleft+(w-h)+r:vleft+r,vtop+r,r,fillPaint);
					canvas.drawBitmap(coverBitmap, null, avatarRect, null);
				}
			}
		}
	}

	public List<LyricSentence> getLyricSentences() {
		return sentences;
	}


	/**
	 * Builds the same composed default avatar as ChorusLyricView, only once per view, whatever the
	 * own and partner bitmaps are.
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
		this.isChorus = isChorus;
	}

	public void setIsCreateChorus(boolean isCreateChorus) {
		this.isCreateChorus = isCreateChorus;
	}

	/**
	 * Recycles the replaced bitmap unless it is the same instance; callers must not reuse a
	 * replaced bitmap.
	 */
	public void setMeBitmap(Bitmap meBitmap) {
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
	 * Called from every constructor, so fillPaint and offsetPx are ready before the first draw.
	 */
	public final void initPaint(Context context) {
		fillPaint.setColor(0xCC000000);
		fillPaint.setStyle(Paint.Style.FILL);
		fillPaint.setAntiAlias(true);

		offsetPx = Util.dpToPxContext(context, 5.0f);
	}
}
