/*
 * Toggles the account list between edit and normal mode, swapping the edit button's label and
 * hiding the add-account button while editing.
 */
package com.obtalin.activity;

import android.view.View;

import com.obtalin.R;

public final class EditAccountsClickListener implements View.OnClickListener {
    public final MyAccount account;

    public EditAccountsClickListener(MyAccount account) {
        this.account = account;
    }

    @Override
    public final void onClick(View view) {
        account.accountAdapter.editMode = !account.accountAdapter.editMode;
        // INVISIBLE keeps the button's layout space, so the rows don't shift when edit mode
        // starts.
        account.addAccountButton.setVisibility((!account.accountAdapter.editMode) ? View.VISIBLE : View.INVISIBLE);
        if (account.accountAdapter.editMode) {
            account.editButton.setText(R.string.done);
        } else {
            account.editButton.setText(R.string.edit);
        }
        // A full refresh redraws every row, since each row's look depends on editMode.
        account.accountAdapter.notifyDataSetChanged();
    }
}
