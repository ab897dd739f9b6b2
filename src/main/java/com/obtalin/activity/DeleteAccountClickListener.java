/*
 * On click, removes the saved account held in the clicked view's tag, either by resetting the
 * login session or by taking it off the account list and out of the adapter.
 */
package com.obtalin.activity;

import android.view.View;

import com.obtalin.AppApplication;
import com.obtalin.manager.UserInfoManager;
import com.obtalin.model.gson.AccountInfo;

public final class DeleteAccountClickListener implements View.OnClickListener {
    public final MyAccount.AccountAdapter adapter;

    public DeleteAccountClickListener(MyAccount.AccountAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public final void onClick(View view) {
        final AccountInfo accountInfo = (AccountInfo) view.getTag();
        if (accountInfo != null) {
            // Deleting the account that is signed in resets the whole login session instead of
            // taking a row off the list.
            if (accountInfo.uid == UserInfoManager.getInstance().myUid) {
                AppApplication.resetLoginSession();
            } else {
                ((MyAccount) adapter.activity).loginManager.removeAccount(accountInfo.uid);
                int pos = adapter.dataList.indexOf(accountInfo);
                // indexOf returns -1 when the account isn't in the list, so the range check skips
                // the removal.
                if (pos >= 0 && pos < adapter.dataList.size()) {
                    adapter.dataList.remove(pos);
                    // A header takes adapter position 0, so rows shift by one; for example, list
                    // index 2 is adapter position 3.
                    adapter.notifyItemRemoved(adapter.headerView != null ? (pos + 1) : pos);
                }
            }
        }
    }
}
