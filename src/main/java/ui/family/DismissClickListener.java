package ui.family;

import android.view.View;

import com.obtalin.family.dialog.FamilyContributeDialog;

/**
 * Click handler that only dismisses the contribute dialog it was built with.
 */
public final class DismissClickListener implements View.OnClickListener {
    public final FamilyContributeDialog dialog;

    public DismissClickListener(FamilyContributeDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        dialog.dismiss();
    }
}
