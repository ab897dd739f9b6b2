/*
 * Dismisses only the card's reportDialog; the member card stays open and nothing is uploaded.
 */
package listeners;

import android.view.View;

import com.obtalin.ktv.dialog.UserInfoCardDialog;

/**
 * Closes the card's report confirmation without sending anything.
 */
public final class ReportCancelListener implements View.OnClickListener {
    public final UserInfoCardDialog dialog;

    public ReportCancelListener(UserInfoCardDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.reportDialog.dismissAllowingStateLoss();
    }
}
