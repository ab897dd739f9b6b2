/*
 * Closes the family activity's join dialog without sending any request; the dialog must already
 * exist or the click throws NullPointerException.
 */
package app.family.listeners;

import android.view.View;

import com.obtalin.family.activity.FamilyActivity;

public final class DialogDismissListener implements View.OnClickListener {
    public final FamilyActivity activity;

    public DialogDismissListener(FamilyActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        this.activity.joinDialog.dismiss();
    }
}
