/*
 * Confirm-button handler for the login controller's dialog: it closes and forgets the dialog if
 * one is held, then resets new-user tracking and the application login session.
 */
package com.obtalin.controller;

import android.view.View;

import com.obtalin.AppApplication;
import com.obtalin.dialog.AlertDialog;
import com.obtalin.manager.NewUserTracker;

public final class LoginDialogConfirmListener implements View.OnClickListener {
    public final LoginController loginController;

    public LoginDialogConfirmListener(LoginController loginController) {
        this.loginController = loginController;
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View v) {
        LoginController loginController = this.loginController;
        AlertDialog alertDialog = loginController.loginDialog;

        if (alertDialog != null) {
            alertDialog.dismiss();
            // Clearing the field marks that no dialog is open.
            loginController.loginDialog = null;
        }
        // These resets run even when no dialog is held.
        NewUserTracker.reset();
        AppApplication.resetLoginSession();
    }
}
