/*
 * Two UI helpers used after a login attempt: one shows LoginController's last error in a dialog,
 * and the other either warns about an account in status 2 or clears the activity stack and
 * finishes with RESULT_OK.
 */
package com.braderix.login;

import com.obtalin.R;
import com.obtalin.activity.BaseActivity;
import com.obtalin.controller.LoginController;
import com.obtalin.dialog.AlertDialog;
import com.obtalin.manager.ActivityManager;
import com.obtalin.util.Alert;

import listeners.AlertDismissListener;
import listener.ChorusItemClickListener;

public class LoginHelper {
    /**
     * 显示登录错误对话框
     *
     * @param activity activity 对话框添加到界面
     */
    public static void showLoginFailed(BaseActivity activity) {
        // The login_failed resource is used as a format string that receives LoginController's
        // lastErrorMessage.
        AlertDialog dialog = Alert.showActivityDialog(activity,
                "",
                String.format(activity.getString(R.string.login_failed), LoginController.getInstance().lastErrorMessage),
                "OK", null);
        dialog.setConfirmListener(new AlertDismissListener(dialog));
    }

    /**
     * 账号状态为 2 时弹出警告对话框，否则结束当前界面
     */
    public static void finishOrReport(BaseActivity activity, LoginWay way) {
        // A null way does nothing: no dialog is shown and the activity stays open.
        if (way != null) {
            int status = LoginController.getInstance().accountStatus;

            if (status == 2) {
                AlertDialog dialog = AlertDialog.newInstance(activity.getString(R.string.warning),
                        activity.getString(R.string.report_hint), activity.getString(R.string.ok),
                        activity.getString(R.string.cancel), true);
                // The warning cannot be dismissed with back or an outside tap; only its buttons
                // close it.
                dialog.setCancelable(false);
                dialog.setConfirmListener(new ChorusItemClickListener(activity, dialog));
                dialog.show(activity.getSupportFragmentManager(), null);
            } else {
                // Other activities are popped before this one sets its result and finishes.
                ActivityManager.getInstance().popAllWithoutTop();
                activity.setResult(BaseActivity.RESULT_OK);
                activity.finish();
            }
        }
    }
}
