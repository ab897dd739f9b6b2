/*
 * Reads the navigation or status bar insets and applies them to a view; the type decides which
 * bars are read and how target is used.
 */
package com.obtalin.activity;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.core.graphics.Insets;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;

import com.obtalin.im.controller.EmojiController;

/**
 * Window insets for two targets: type 0 keeps a profile page's action bar below the status bar,
 * type 2 keeps an emoji panel's last row above the navigation bar.
 */
public final class EmojiWindowInsetsListener implements OnApplyWindowInsetsListener {
    public final int type;
    public final Object target;

    public EmojiWindowInsetsListener(int type, Object target) {
        this.type = type;
        this.target = target;
    }

    @NonNull
    @Override
    public WindowInsetsCompat onApplyWindowInsets(@NonNull View v, @NonNull WindowInsetsCompat insets) {
        if (type == 2) {
            Insets nav = insets.getInsets(WindowInsetsCompat.Type.navigationBars());
            // For type 2, target must be an EmojiController; the gap view's height is set to the
            // navigation bar's bottom inset.
            View gap = ((EmojiController) target).navGapView;
            ViewGroup.LayoutParams lp = gap.getLayoutParams();
            lp.height = nav.bottom;
            gap.setLayoutParams(lp);
        } else {
            Insets bars = insets.getInsets(WindowInsetsCompat.Type.statusBars());
            // Only the top padding is replaced, not added to, so applying the insets again gives
            // the same result.
            v.setPadding(v.getPaddingLeft(), bars.top, v.getPaddingRight(), v.getPaddingBottom());
        }
        // The insets are returned unconsumed, so child views still receive them.
        return insets;
    }
}
