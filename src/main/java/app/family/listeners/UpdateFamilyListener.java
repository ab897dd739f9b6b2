/*
 * Saves edits to an existing family after confirmation. It closes and clears the confirm dialog,
 * shows loading, and calls FamilyDao.editFamily with the fragment's familyId and kroomId plus the
 * name, description, limit and join type captured at construction.
 */
package app.family.listeners;

import android.view.View;

import com.obtalin.dialog.AlertDialog;
import com.obtalin.family.activity.FamilyEditFragment;
import com.obtalin.family.dao.FamilyDao;

public final class UpdateFamilyListener implements View.OnClickListener {
    public final FamilyEditFragment fragment;
    public final String name;
    public final int limit;
    public final String description;
    public final int joinType;

    public UpdateFamilyListener(FamilyEditFragment fragment, String name, String description, int limit, int joinType) {
        this.fragment = fragment;
        this.name = name;
        this.description = description;
        this.limit = limit;
        this.joinType = joinType;
    }

    @Override
    public final void onClick(View view) {
        FamilyEditFragment fragment = this.fragment;
        AlertDialog alertDialog = fragment.confirmDialog;
        if (alertDialog != null) {
            alertDialog.dismiss();
            fragment.confirmDialog = null;
        }
        fragment.showLoadingDialog(true);
        // No cover file is sent here, and the reply goes to the same createResponseListener that
        // the create flow uses.
        FamilyDao.getInstance().editFamily(fragment.familyId, name, description, limit, joinType, fragment.kroomId, fragment.createResponseListener);
    }
}
