/*
 * Cancel action of the report alert: closes the activity's alertDialog with
 * dismissAllowingStateLoss, so it still closes after the activity's state has been saved.
 */
package app.family.listeners;

import android.view.View;

import com.obtalin.family.activity.FamilyActivity;

public final class ReportCancelListener implements View.OnClickListener {
    public final FamilyActivity activity;

    public ReportCancelListener(FamilyActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        this.activity.alertDialog.dismissAllowingStateLoss();
    }
}
