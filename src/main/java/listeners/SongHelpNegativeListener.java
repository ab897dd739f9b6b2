/*
 * Sets the song help dialog's index to -2 on click, then calls updateView so the view reflects the
 * new index.
 */
package listeners;

import android.view.View;

import com.obtalin.dialog.SongHelpDialog;

public final class SongHelpNegativeListener implements View.OnClickListener {
    public final SongHelpDialog dialog;

    public SongHelpNegativeListener(SongHelpDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        SongHelpDialog dialog = this.dialog;
        dialog.index = -2;
        dialog.updateView();
    }
}
