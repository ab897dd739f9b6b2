/*
 * Keeps the family activity's menu layout and toolbar clear of the status bar. Whenever window
 * insets are applied, it turns the status bar insets into padding on the menu layout and a top
 * margin on the toolbar.
 */
package app.family.listeners;

import android.view.View;
import android.widget.FrameLayout;

import androidx.core.graphics.Insets;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;

import com.obtalin.family.activity.FamilyActivity;

public final class StatusBarInsetsListener implements OnApplyWindowInsetsListener {
    public final FamilyActivity activity;

    public StatusBarInsetsListener(FamilyActivity activity) {
        this.activity = activity;
    }

    @Override
    public final WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat windowInsets) {
        int i = FamilyActivity.defaultId;
        FamilyActivity activity = this.activity;
        Insets insets = windowInsets.getInsets(WindowInsetsCompat.Type.statusBars());
        activity.menuLayout.setPadding(insets.left, insets.top, insets.right, insets.bottom);
        // The cast assumes the toolbar's parent is a FrameLayout; for example, a 24px status bar
        // gives the toolbar a topMargin of 24.
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) activity.toolbar.getLayoutParams();
        layoutParams.topMargin = insets.top;
        activity.toolbar.setLayoutParams(layoutParams);
        // The insets are returned unconsumed, so child views still receive them.
        return windowInsets;
    }
}
