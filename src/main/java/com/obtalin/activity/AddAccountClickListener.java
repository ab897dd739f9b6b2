/*
 * Starts UserHandlerActivity from the MyAccount screen with the boolean extra FOR_ADD_ACCOUNT set
 * to true. MyAccount is not finished, so it stays underneath.
 */
package com.obtalin.activity;

import android.content.Intent;
import android.view.View;

/**
 * Opens the login ways to sign in one more account.
 */
public final class AddAccountClickListener implements View.OnClickListener {
    public final MyAccount activity;

    public AddAccountClickListener(MyAccount activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(activity, UserHandlerActivity.class);
        intent.putExtra("FOR_ADD_ACCOUNT", true);
        activity.startActivity(intent);
    }
}
