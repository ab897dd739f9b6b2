/*
 * Hides the soft keyboard through the red-envelope dialog when the attached view is clicked,
 * passing that clicked view along.
 */
package listeners;

import android.view.View;

import com.obtalin.dialog.RedEnvelopesDialog;

public final class RedEnvelopesClickListener implements View.OnClickListener {
    public final RedEnvelopesDialog dialog;

    public RedEnvelopesClickListener(RedEnvelopesDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // 收起键盘
        dialog.hideKeyboard(v);
    }
}
