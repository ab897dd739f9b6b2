/*
 * Starts the reset password screen from the clicked view's context, which must be an Activity,
 * with request code 130 so the result comes back to that activity.
 */
package com.obtalin.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

/**
 * Opens the password screen; MyAccount re-reads the account status when it comes back (request 130).
 */
public final class PasswordSettingClickListener implements View.OnClickListener {

    @Override
    public void onClick(View v) {
        Activity activity = (Activity) v.getContext();
        activity.startActivityForResult(new Intent(activity, ResetPasswordActivity.class), 130);
    }
}
