/*
 * Offsets a view by the status-bar insets, with mode choosing how: 0 sets padding, and any other
 * value sets margins through the view's MarginLayoutParams. Each side is a stored base plus the
 * matching status-bar inset, recomputed from the bases on every pass so repeated dispatches do not
 * accumulate. Insets are returned unconsumed.
 */
package app.ui;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.core.graphics.Insets;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;

public final class StatusBarInsetsListener implements OnApplyWindowInsetsListener {
    /**
     * 0 selects padding; every other value, not only 1, selects margins.
     */
    public final int mode;
    public final int left;
    public final int top;
    public final int right;
    public final int bottom;

    /**
     * Note the argument order: mode comes last, after the four bases.
     */
    public StatusBarInsetsListener(int left, int top, int right, int bottom, int mode) {
        this.mode = mode;
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }

    @NonNull
    @Override
    public final WindowInsetsCompat onApplyWindowInsets(@NonNull View v, @NonNull WindowInsetsCompat insets) {
        Insets statusBarInsets = insets.getInsets(WindowInsetsCompat.Type.statusBars());
        switch (this.mode) {
            case 0:
                // Example: base top 0 and a status-bar top of 72 give a top padding of 72.
                v.setPadding(
                        this.left + statusBarInsets.left,
                        this.top + statusBarInsets.top,
                        this.right + statusBarInsets.right,
                        this.bottom + statusBarInsets.bottom);
                break;
            default:
                // Margin mode needs MarginLayoutParams on the view, otherwise this cast throws.
                ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
                mlp.setMargins(
                        this.left + statusBarInsets.left,
                        this.top + statusBarInsets.top,
                        this.right + statusBarInsets.right,
                        this.bottom + statusBarInsets.bottom);
                v.setLayoutParams(mlp);
                break;
        }
        return insets;
    }
}
