/*
 * Closes the red-envelope dialog on click, hiding the keyboard with the clicked view before
 * dismissing.
 */
package listeners;

import android.view.View;

import com.obtalin.dialog.RedEnvelopesDialog;

public final class RedEnvelopesConfirmListener implements View.OnClickListener {
    public final RedEnvelopesDialog dialog;

    public RedEnvelopesConfirmListener(RedEnvelopesDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // 隐藏键盘并关闭对话框
        RedEnvelopesDialog dialog = this.dialog;
        dialog.hideKeyboard(v);

        dialog.dismiss();
    }
}
