package ui.family;

import android.view.MotionEvent;
import android.view.View;

import com.obtalin.family.dialog.FamilyContributeDialog;

/**
 * Touch handler that hides the keyboard for the contribute input on any touch.
 */
public final class FamilyTouchListener implements View.OnTouchListener {
    public final FamilyContributeDialog dialog;

    public FamilyTouchListener(FamilyContributeDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        dialog.hideKeyboard(dialog.contributeInput);
        // Returning false leaves the event unconsumed, so the touched view still handles it
        // normally.
        return false;
    }
}
