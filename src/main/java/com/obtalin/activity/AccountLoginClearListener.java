/*
 * Clears the account input field on click and gives it focus, so the user can type a new account
 * right away.
 */
package com.obtalin.activity;

import android.view.View;

public final class AccountLoginClearListener implements View.OnClickListener {
    public final AccountLoginActivity activity;

    public AccountLoginClearListener(AccountLoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        this.activity.accountInput.setText("");
        this.activity.accountInput.requestFocus();
    }
}
