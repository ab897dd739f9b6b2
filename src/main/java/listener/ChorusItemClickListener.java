/*
 * Dismisses the warning, pops every activity except the top one, then ends activity with
 * RESULT_OK.
 */
package listener;

import android.view.View;

import com.obtalin.activity.BaseActivity;
import com.obtalin.dialog.AlertDialog;
import com.obtalin.manager.ActivityManager;

/**
 * The user took note of the account warning: the login finishes as it does without one.
 */
public final class ChorusItemClickListener implements View.OnClickListener {
    public final BaseActivity activity;
    public final AlertDialog dialog;

    public ChorusItemClickListener(BaseActivity activity, AlertDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismissAllowingStateLoss();
        ActivityManager.popAllWithoutTop();
        // The result must be set before finish, or the calling activity does not receive it.
        activity.setResult(BaseActivity.RESULT_OK);
        activity.finish();
    }
}
