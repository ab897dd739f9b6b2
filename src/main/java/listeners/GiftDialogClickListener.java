/*
 * Opens the recharge screen from the gift dialog's host activity when clicked.
 */
package listeners;

import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.obtalin.activity.BaseActivity;
import com.obtalin.dialog.GiftGivingDialog;

public final class GiftDialogClickListener implements View.OnClickListener {
    public final GiftGivingDialog dialog;

    public GiftDialogClickListener(GiftGivingDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // 充值
        FragmentActivity activity = dialog.getActivity();
        // If the dialog's activity is null or is not a BaseActivity, the instanceof test fails and
        // the click does nothing.
        if (activity instanceof BaseActivity) {
            ((BaseActivity) activity).openRecharge();
        }
    }
}
