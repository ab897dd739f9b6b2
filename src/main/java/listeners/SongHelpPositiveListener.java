/*
 * Sets the song help dialog's index to 1 on click, then calls updateView so the view reflects the
 * new index.
 */
package listeners;

import android.view.View;

import com.obtalin.dialog.SongHelpDialog;

public final class SongHelpPositiveListener implements View.OnClickListener {
    public final SongHelpDialog dialog;

    public SongHelpPositiveListener(SongHelpDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        SongHelpDialog dialog = this.dialog;
        dialog.index = 1;
        dialog.updateView();
    }
}
