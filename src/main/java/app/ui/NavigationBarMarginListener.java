/*
 * Sets a view's bottom margin to a fixed base plus the navigation-bar bottom inset each time
 * insets are dispatched. For example, base 12 and inset 48 give 60. Since the base is stored
 * rather than read back from the view, repeated passes never accumulate, and the other margins are
 * left untouched.
 */
package app.ui;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.core.graphics.Insets;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;

public final class NavigationBarMarginListener implements OnApplyWindowInsetsListener {
    public final int bottomMargin;

    public NavigationBarMarginListener(int bottomMargin) {
        this.bottomMargin = bottomMargin;
    }

    @NonNull
    @Override
    public final WindowInsetsCompat onApplyWindowInsets(@NonNull View v, @NonNull WindowInsetsCompat insets) {
        Insets navBarInsets = insets.getInsets(WindowInsetsCompat.Type.navigationBars());
        // The layout params must be MarginLayoutParams or the cast throws.
        ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
        mlp.bottomMargin = this.bottomMargin + navBarInsets.bottom;
        v.setLayoutParams(mlp);
        return insets;
    }
}
