/*
 * Clears the rating dialog's stars to zero when clicked.
 */
package listeners;

import android.view.View;

import com.obtalin.dialog.RatingDialog;

public final class RatingResetListener implements View.OnClickListener {
    public final RatingDialog dialog;

    public RatingResetListener(RatingDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // 清除评分
        if (dialog.ratingBar != null) {
            // Skipped when ratingBar is null, so a click before it exists does nothing.
            dialog.ratingBar.setStar(0.0F);
        }
    }
}
