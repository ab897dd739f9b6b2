/*
 * Applies system bar insets to a view for one of two screens, chosen by mode. Mode 0 lifts the
 * main screen's bottom bar above the navigation bar; any other mode pads the work screen below the
 * status bar.
 */
package com.obtalin.activity;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.core.graphics.Insets;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;

import com.obtalin.R;

public final class WindowInsetsApplier implements OnApplyWindowInsetsListener {

    public final int mode;
    public final BaseActivity activity;
    /**
     * Extra space added to the inset: to the bottom margin in mode 0, and to the top bar's minimum
     * height otherwise.
     */
    public final int bottomPadding;
    public WindowInsetsApplier(BaseActivity activity, int bottomPadding, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.bottomPadding = bottomPadding;
    }
    @NonNull
    @Override
    public final WindowInsetsCompat onApplyWindowInsets(@NonNull View v, @NonNull WindowInsetsCompat insets) {
        View radio;
        switch (mode) {
            case 0: {
                MainActivity activity = (MainActivity)this.activity;
                Insets bars = insets.getInsets(WindowInsetsCompat.Type.navigationBars());
                // In mode 0 the view's layout params must be MarginLayoutParams, or the cast
                // fails.
                ViewGroup.MarginLayoutParams params = ((ViewGroup.MarginLayoutParams)v.getLayoutParams());
                // Margins are assigned, not added, so repeated inset passes do not pile up. For
                // example, bottomPadding 48 with a 42 px navigation bar gives 90.
                params.bottomMargin = bottomPadding + bars.bottom;
                v.setLayoutParams(params);
                radio = activity.findViewById(R.id.radio_song);
                if (null != radio) {
                    params = ((ViewGroup.MarginLayoutParams)radio.getLayoutParams());
                    // The song radio gets only the bar height, without the extra padding.
                    params.bottomMargin = bars.bottom;
                    radio.setLayoutParams(params);
                }
                break;
            }
            default: {
                WorkActivity activity = (WorkActivity)this.activity;
                Insets bars = insets.getInsets(WindowInsetsCompat.Type.statusBars());
                v.setPadding(bars.left, bars.top, bars.right, bars.bottom);
                // A 24 px status bar with bottomPadding 56 gives a minimum height of 80.
                activity.topLayout.setMinimumHeight(
                    bars.top + bottomPadding
                );
                break;
            }
        }
        // The insets are returned unconsumed, so child views still receive them.
        return insets;
    }
}
