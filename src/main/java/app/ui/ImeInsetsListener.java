/*
 * Keeps a view's margins clear of the navigation bar and, for pages that opt in, of the soft
 * keyboard. On each insets pass the left, top and right margins become the stored base plus the
 * navigation-bar inset. The bottom becomes originalBottom plus the IME bottom inset when the
 * keyboard is visible and target is a UiUtils.IAdjustResizePage, and plus the navigation-bar
 * bottom otherwise. Insets are returned unconsumed.
 */
package app.ui;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.core.graphics.Insets;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;

import com.obtalin.util.UiUtils;
import com.utils.LogUtils;

public final class ImeInsetsListener implements OnApplyWindowInsetsListener {
    public final int originalBottom;
    /**
     * Only its type matters here: it is checked against IAdjustResizePage and not otherwise used.
     */
    public final Object target;
    public final int left;
    public final int top;
    public final int right;

    public ImeInsetsListener(Object target, int originalBottom, int left, int top, int right) {
        this.originalBottom = originalBottom;
        this.target = target;
        this.left = left;
        this.top = top;
        this.right = right;
    }

    @NonNull
    @Override
    public final WindowInsetsCompat onApplyWindowInsets(@NonNull View v, @NonNull WindowInsetsCompat insets) {
        Insets navBarInsets = insets.getInsets(WindowInsetsCompat.Type.navigationBars());
        boolean isImeVisible = insets.isVisible(WindowInsetsCompat.Type.ime());
        Insets imeInsets = insets.getInsets(WindowInsetsCompat.Type.ime());

        // The view's layout params must be MarginLayoutParams, or this cast throws
        // ClassCastException.
        ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) v.getLayoutParams();

        LogUtils.logPrint("UiUtils", "isImeVisible: %b, ime:%s,originalBottom:%d,navigation:%s,", isImeVisible, imeInsets.toString(), this.originalBottom, navBarInsets.toString());
        // Example: originalBottom 16, IME bottom 900 and navigation bottom 48 give a bottom margin
        // of 916 with the keyboard up on an opted-in page, and 64 otherwise.
        if (isImeVisible && this.target instanceof UiUtils.IAdjustResizePage) {
            LogUtils.logPrint("UiUtils", "isImeVisible");
            mlp.setMargins(this.left + navBarInsets.left,
                    this.top + navBarInsets.top,
                    this.right + navBarInsets.right,
                    this.originalBottom + imeInsets.bottom);
        } else {
            LogUtils.logPrint("UiUtils", "not isImeVisible");
            mlp.setMargins(this.left + navBarInsets.left,
                    this.top + navBarInsets.top,
                    this.right + navBarInsets.right,
                    this.originalBottom + navBarInsets.bottom);
        }
        v.setLayoutParams(mlp);
        return insets;
    }
}
