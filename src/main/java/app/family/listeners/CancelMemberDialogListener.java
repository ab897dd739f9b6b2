/*
 * Closes the manage activity's confirmation dialog when its cancel action is tapped, without
 * starting any member deletion.
 */
package app.family.listeners;

import android.view.View;

import com.obtalin.family.activity.FamilyManageActivity;
import com.obtalin.family.presenter.FamilyManagerPresenter;

public final class CancelMemberDialogListener implements View.OnClickListener {
    public final FamilyManageActivity activity;

    public CancelMemberDialogListener(FamilyManageActivity familyManageActivity, FamilyManagerPresenter.DeleteMemberCallback deleteMemberCallback) {
        this.activity = familyManageActivity;
    }

    @Override
    public final void onClick(View view) {
        this.activity.confirmDialog.dismiss();
    }
}
