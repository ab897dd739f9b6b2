/*
 * Hides the search keyboard whenever the chooser's top bar is touched, whatever the touch is.
 */
package app.ui.listeners;

import android.view.MotionEvent;
import android.view.View;

import com.obtalin.ktv.fragments.ChosenSongDialogFragment;

/**
 * Touching the chooser's top bar puts the keyboard away.
 */
public final class TopBarTouchListener implements View.OnTouchListener {
    public final ChosenSongDialogFragment dialog;

    public TopBarTouchListener(ChosenSongDialogFragment dialog) {
        this.dialog = dialog;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        dialog.hideKeyboard(dialog.searchInput);
        // Returning false leaves the touch unconsumed, so other handlers still receive it.
        return false;
    }
}
