/*
 * On click, switches to another saved account: it reads the AccountInfo stored as the clicked
 * view's tag, logs out the current user and restarts at the splash screen with that account.
 */
package com.obtalin.activity;

import android.view.View;

import com.obtalin.AppApplication;
import com.obtalin.model.gson.AccountInfo;

public final class ChangeAccountClickListener implements View.OnClickListener {
    public ChangeAccountClickListener() {

    }

    @Override
    public final void onClick(View view) {
        // The account must already be attached to the row view as its tag, and it is read before
        // logout.
        final AccountInfo accountInfo = (AccountInfo) view.getTag();
        AppApplication.logoutUser(false);
        AppApplication.restartToSplash(accountInfo);
    }
}
