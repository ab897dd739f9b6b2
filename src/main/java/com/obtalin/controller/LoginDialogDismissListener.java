/*
 * Cancel-style handler for the login controller's dialog: it closes the dialog and nulls the
 * controller's reference, without touching any session state.
 */
package com.obtalin.controller;

import android.view.View;

import com.obtalin.dialog.AlertDialog;

public final class LoginDialogDismissListener implements View.OnClickListener {
    public final LoginController loginController;

    public LoginDialogDismissListener(LoginController loginController) {
        this.loginController = loginController;
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View v) {
        LoginController loginController = this.loginController;
        AlertDialog alertDialog = loginController.loginDialog;
        // A second click, or one after the field was cleared elsewhere, does nothing.
        if (alertDialog != null) {
            alertDialog.dismiss();
            loginController.loginDialog = null;
        }
    }
}
