/*
 * Pads a view by fixed base values plus the navigation-bar inset on each side. The padding is
 * recomputed from the stored bases on every insets pass, so it never stacks up: base bottom 8 with
 * a 48 px bar gives 56, and 8 again once the bar inset drops to 0. Insets are passed on
 * unconsumed.
 */
package app.ui;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.graphics.Insets;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;

public final class NavigationBarPaddingListener implements OnApplyWindowInsetsListener {
    public final int left;
    public final int top;
    public final int right;
    public final int bottom;

    public NavigationBarPaddingListener(int left, int top, int right, int bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }

    @NonNull
    @Override
    public final WindowInsetsCompat onApplyWindowInsets(@NonNull View v, @NonNull WindowInsetsCompat insets) {
        Insets navBarInsets = insets.getInsets(WindowInsetsCompat.Type.navigationBars());
        v.setPadding(this.left + navBarInsets.left,
                this.top + navBarInsets.top,
                this.right + navBarInsets.right,
                this.bottom + navBarInsets.bottom);
        return insets;
    }
}
