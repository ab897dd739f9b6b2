/*
 * Confirms a logout from the home screen's alert dialog: it resets the app's login session,
 * dismisses the dialog and finishes the host activity.
 */
package com.obtalin.listeners;

import android.view.View;

import com.obtalin.AppApplication;
import com.obtalin.dialog.AlertDialog;
import com.obtalin.fragments.HomeFragment;

public final class LogoutClickListener implements View.OnClickListener {
    public final HomeFragment home;
    public final AlertDialog dialog;

    public LogoutClickListener(HomeFragment homeFragment, AlertDialog alertDialog) {
        home = homeFragment;
        dialog = alertDialog;
    }

    @Override
    public final void onClick(View view) {
        HomeFragment homeFragment = home;
        AppApplication.resetLoginSession();
        // The dialog is dismissed before the activity finishes, so it is not left attached to a
        // closing window.
        dialog.dismiss();
        homeFragment.getActivity().finish();
    }
}
