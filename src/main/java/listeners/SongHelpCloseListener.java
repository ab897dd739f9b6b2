/*
 * Refreshes the song help dialog on click by calling updateView without changing its index.
 */
package listeners;

import android.view.View;

import com.obtalin.dialog.SongHelpDialog;

public final class SongHelpCloseListener implements View.OnClickListener {
    public final SongHelpDialog dialog;

    public SongHelpCloseListener(SongHelpDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.updateView();
    }
}
