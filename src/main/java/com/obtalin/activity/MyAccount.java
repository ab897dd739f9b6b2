/*
 * Account screen that lists the accounts saved on the device, shows the current one with its
 * password state, and offers logout. loadAccounts merges LoginManger's saved list with the
 * signed-in uid, adding and saving an entry when none matches. initContent and onPermissionGranted
 * both reuse it to fill the header and the AccountAdapter. Password state comes first from the
 * saved entry's flag and later from a ClientEvent for the same uid, which needs the EventBus
 * registration made in initContent and dropped in releaseData. Logout opens an AlertDialog wired
 * to LogoutClickListener and DismissClickListener.
 */
package com.obtalin.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obtalin.AppData;
import com.obtalin.Configure;
import com.obtalin.R;
import com.obtalin.adapter.BaseRecyclerAdapter;
import com.obtalin.component.AvatarView;
import com.obtalin.component.LinearLayoutManagerEx;
import com.obtalin.dialog.AlertDialog;
import com.obtalin.event.ClientEvent;
import com.obtalin.manager.LoginManger;
import com.obtalin.manager.SongDataMgr;
import com.obtalin.manager.UserInfoManager;
import com.obtalin.model.UserInfo;
import com.obtalin.model.gson.AccountInfo;
import com.obtalin.util.DividerItemDecoration;
import com.obtalin.util.PermissionUtils;
import com.obtalin.util.ResUtils;
import com.obtalin.util.Util;
import com.utils.GsonTools;

import de.greenrobot.event.EventBus;

import java.util.List;

public class MyAccount extends BaseActivity implements PermissionUtils.OnPermissionHandlerListener, View.OnClickListener {

    public LoginManger loginManager;
    /**
     * Created in initContent; onPermissionGranted checks it for null before refreshing.
     */
    public AccountAdapter accountAdapter;

    public TextView editButton;
    public TextView addAccountButton;
    public ImageView passwordStatusIcon;
    public TextView passwordStatusDesc;
    public TextView passwordSettingButton;

    @Override
    public final void initContent(Bundle savedInstanceState) {
        setContentView(R.layout.act_myaccount);
        loginManager = LoginManger.getInstance();
        ((TextView) findViewById(R.id.action_title)).setText(R.string.my_account);
        passwordStatusIcon = findViewById(R.id.icon_password_status);
        passwordStatusDesc = findViewById(R.id.password_status_desc);
        passwordSettingButton = findViewById(R.id.account_password_setting);
        passwordSettingButton.setOnClickListener(new PasswordSettingClickListener());
        // The add button is kept as a field. The logout button reports to this activity's onClick,
        // so onClick needs no id check.
        addAccountButton = (TextView) bindClick(R.id.btn_add_account, new AddAccountClickListener(MyAccount.this));
        bindClick(R.id.btn_logout, this);

        editButton = ((TextView) findViewById(R.id.action_right));
        editButton.setText(R.string.edit);
        editButton.setVisibility(View.GONE);
        editButton.setOnClickListener(new EditAccountsClickListener(MyAccount.this));

        TextView currentAccount = findViewById(R.id.tv_cur_account);
        // The same list feeds both the header lookup and the adapter, so the current account
        // appears in both.
        List<AccountInfo> cachedAccounts = loadAccounts();
        // The first entry matching the signed-in uid sets the header text and the password state;
        // with no match, both keep their layout defaults.
        for (AccountInfo account : cachedAccounts) {
            if (account.uid == UserInfoManager.getInstance().myUid) {
                currentAccount.setText(account.account);
                updatePasswordStatus(account.password);
                break;
            }
        }
        RecyclerView rcyAccounts = findViewById(R.id.rcy_list);
        rcyAccounts.setLayoutManager(new LinearLayoutManagerEx(MyAccount.this));
        rcyAccounts.addItemDecoration(new DividerItemDecoration(true, new ColorDrawable(ResUtils.getColor(R.color.dm_color_divider)),
                Util.dpToPxContext(MyAccount.this, 0.5f), false, false));
        accountAdapter = new AccountAdapter(this);
        accountAdapter.replaceData(cachedAccounts);
        rcyAccounts.setAdapter(accountAdapter);

        // Registered last, after every view the event handler touches is bound.
        EventBus.getDefault().register(this);
    }

    @Override
    public final void releaseData() {
        EventBus.getDefault().unregister(this);
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 130 with RESULT_OK asks SongDataMgr for the account status again. Any other
        // request code with RESULT_OK closes this screen, and a result that is not OK does
        // nothing.
        switch (requestCode) {
            case 130:
                if (resultCode == Activity.RESULT_OK) {
                    SongDataMgr.getInstance().request(null, "user.getAccountStatus", "cmd", "user.getAccountStatus");
                }
                break;
            default:
                if (resultCode == Activity.RESULT_OK) {
                    finish();
                }
                break;
        }
    }

    /**
     * Wired only to the logout button. Both dialog listeners hold the dialog so each can dismiss
     * it; confirm also resets the login session.
     */
    @Override
    public void onClick(View v) {
        final AlertDialog dialog = AlertDialog.newInstance(getString(R.string.prompt), getString(R.string.confirm_quit),
                getString(R.string.ok), getString(R.string.cancel), true);
        dialog.setConfirmListener(new LogoutClickListener(dialog));
        dialog.setCancelListener(new DismissClickListener(dialog));
        dialog.show(getSupportFragmentManager(), "confirmQuit");
    }


    @SuppressWarnings("unused")
    public void onEventMainThread(ClientEvent event) {
        switch (event.type) {
            case 1075: {
                int uid = (int) event.data;
                int same = (int)event.extra;
                if (uid == UserInfoManager.getInstance().myUid) {
                    updatePasswordStatus(same == 1);
                }
                break;
            }
        }
    }

    @Override
    public final void onPermissionGranted(int requestCode) {
        List<AccountInfo> cachedAccounts = loadAccounts();
        TextView currentAccount = findViewById(R.id.tv_cur_account);
        for (AccountInfo account : cachedAccounts) {
            if (account.uid == UserInfoManager.getInstance().myUid) {
                currentAccount.setText(account.account);
                updatePasswordStatus(account.password);
                break;
            }
        }
        if (accountAdapter != null) {
            accountAdapter.replaceData(cachedAccounts);
            accountAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public final void onPermissionDenied(int requestCode) {

    }

    @Override
    public final void onShowRationale(int requestCode, String[] deniedPermissions) {

    }

    /**
     * Returns the saved accounts, making sure the signed-in uid is present. With no entry for
     * myUid, it restores the last account from the NCONFIG_LAST_ACCOUNT_INFO JSON. If that is
     * empty or fails to parse, it builds one from the last login method, the user's nickname, the
     * uid and the current token, using the uid as the account text (uid 1234 gives account
     * "1234"). The new entry is stamped with the current time, put at index 0 and saved through
     * loginManager.
     */
    public final List<AccountInfo> loadAccounts() {
        List<AccountInfo> cachedAccounts = loginManager.getAccounts();
        AccountInfo curAcc = null;
        for (AccountInfo account : cachedAccounts) {
            if (account.uid == UserInfoManager.getInstance().myUid) {
                curAcc = account;
                break;
            }
        }
        if (curAcc == null) {
            String infoJson = Configure.getInstance().prefs.getString("NCONFIG_LAST_ACCOUNT_INFO", null);
            AccountInfo accountInfo = null;
            // A parse error is only printed, which leaves accountInfo null so the built fallback
            // below is used.
            if (!TextUtils.isEmpty(infoJson)) {
                try {
                    accountInfo = GsonTools.gson.fromJson(infoJson, AccountInfo.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (accountInfo == null) {
                accountInfo = new AccountInfo();
                accountInfo.loginWay = Configure.getInstance().prefs.getString("NCONFIG_LAST_LOGIN_METHOD", "");
                UserInfo userInfo = UserInfoManager.getInstance().getMyInfo();
                if (userInfo != null) {
                    accountInfo.nick = userInfo.nickname;
                }
                accountInfo.uid = UserInfoManager.getInstance().myUid;
                accountInfo.account = String.valueOf(accountInfo.uid);
                accountInfo.token = AppData.instance.tokenInfo.token;
            }
            accountInfo.timestamp = System.currentTimeMillis();
            cachedAccounts.add(0, accountInfo);
            loginManager.saveAccount(accountInfo);
        }
        return cachedAccounts;
    }

    /**
     * true shows the done icon with the modify label; false shows the warning icon with the
     * set-password label.
     */
    public final void updatePasswordStatus(boolean setting) {
        if (setting) {
            passwordStatusIcon.setImageResource(R.drawable.icon_status_done);
            passwordStatusDesc.setText(R.string.account_password_setting_tips1);
            passwordSettingButton.setText(R.string.account_password_setting_modify);
        } else {
            passwordStatusIcon.setImageResource(R.drawable.icon_status_warning);
            passwordStatusDesc.setText(R.string.account_password_setting_tips0);
            passwordSettingButton.setText(R.string.account_password_setting_click);
        }
    }

    public final class AccountAdapter extends BaseRecyclerAdapter {
        /**
         * Read only in bindItem, so a change takes effect for a row when that row is bound again.
         */
        public boolean editMode = false;
        public AccountAdapter(MyAccount activity) {
            super(activity);
        }

        @Override
        public final int getLayoutRes(int viewType) {
            return R.layout.item_account;
        }

        @Override
        public final void bindItem(Holder holder, Object obj, int pos, int viewType) {
            AccountInfo info = (AccountInfo)obj;
            ImageView deleteButton = ((ImageView) holder.findView(R.id.iv_delete));
            AvatarView avatar = (AvatarView) holder.findView(R.id.iv_icon);
            TextView nickname = (TextView) holder.findView(R.id.tv_nick);
            TextView accountName = (TextView) holder.findView(R.id.tv_account);
            View extraButton = holder.findView(R.id.btn_change_account);

            if (editMode) {
                deleteButton.setVisibility(View.VISIBLE);
                extraButton.setVisibility(View.GONE);
            } else {
                deleteButton.setVisibility(View.GONE);
                // Outside edit mode the switch button appears only on rows of other accounts; it
                // is hidden on the row whose uid equals myUid.
                extraButton.setVisibility(info.uid == UserInfoManager.getInstance().myUid ? View.GONE : View.VISIBLE);
            }
            avatar.setUid(info.uid);
            avatar.setName(info.nick);
            avatar.loadAvatar(getGlideManager(), info.uid);
            nickname.setText(info.nick);
            accountName.setText(info.account);

            deleteButton.setTag(info);
            deleteButton.setOnClickListener(new DeleteAccountClickListener(this));

            extraButton.setTag(info);
            extraButton.setOnClickListener(new ChangeAccountClickListener());
        }
    }

}
