/*
 * Builds five ImageView stars once in the constructor and repaints them from star whenever the
 * rating or either drawable changes. Each star's click handler sets the rating to its own 1-based
 * position and tells the listener, but only while the bar itself is clickable. Calling setStar
 * from code never notifies the listener.
 */
package com.obtalin.component;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import com.obtalin.R;

/**
 * Five stars; while clickable, tapping a star sets the rating to it and tells the listener.
 */
public class RatingBar extends LinearLayout {
    private static final int STAR_COUNT = 5;

    private Drawable fillDrawable;
    private Drawable emptyDrawable;
    private OnRatingChangeListener listener;
    private float star;

    public RatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        fillDrawable = ContextCompat.getDrawable(context, R.drawable.dlg_rating_star_press);
        emptyDrawable = ContextCompat.getDrawable(context, R.drawable.dlg_rating_star_normal);
        for (int i = 0; i < STAR_COUNT; i++) {
            // Copied into a final local so each click handler keeps its own value from 1 to 5.
            final int rating = i + 1;
            ImageView starView = new ImageView(context);
            starView.setOnClickListener(v -> {
                if (isClickable()) {
                    setStar(rating);
                    if (listener != null) {
                        listener.onRatingChange(rating);
                    }
                }
            });
            // Children get this LinearLayout's LayoutParams, which setStarImageSize casts back.
            addView(starView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        }
        updateStars();
    }

    public void setOnRatingChangeListener(OnRatingChangeListener listener) {
        this.listener = listener;
    }

    public void setStarFillDrawable(Drawable drawable) {
        fillDrawable = drawable;
        updateStars();
    }

    public void setStarEmptyDrawable(Drawable drawable) {
        emptyDrawable = drawable;
        updateStars();
    }

    public void setStarImageSize(int size) {
        for (int i = 0; i < getChildCount(); i++) {
            LayoutParams lp = (LayoutParams) getChildAt(i).getLayoutParams();
            // Width and height both become size, so each star is square.
            lp.width = lp.height = size;
        }
        requestLayout();
    }

    /** Fills the first star count stars (a fraction rounds to the nearest star). */
    public void setStar(float star) {
        this.star = star;
        updateStars();
    }

    private void updateStars() {
        // Number of filled stars: 3.5 rounds to 4 and 2.4 to 2. Values past 5 fill all stars, and
        // 0 or less fills none.
        int filled = Math.round(star);
        for (int i = 0; i < getChildCount(); i++) {
            ((ImageView) getChildAt(i)).setImageDrawable(i < filled ? fillDrawable : emptyDrawable);
        }
    }

    public interface OnRatingChangeListener {
        void onRatingChange(int star);
    }
}
