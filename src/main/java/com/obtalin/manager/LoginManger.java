/*
 * Keeps the list of accounts signed in on this device as JSON in Configure's prefs under one key,
 * and the uid of the current login in memory. Each change reads the whole list, edits it and
 * writes the whole list back. ins, setUid and putAccount are plain aliases.
 */
package com.obtalin.manager;

import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.obtalin.Configure;
import com.obtalin.model.gson.AccountInfo;
import com.utils.GsonTools;

import java.util.ArrayList;
import java.util.List;

/**
 * The accounts signed in on this device (newest first), kept in Configure's store, and the uid of
 * the current login.
 */
public class LoginManger {
    public static LoginManger instance;

    /**
     * Starts at 0 and goes back to 0 when the current account's credentials are cleared.
     */
    public int loginUid;

    public static synchronized LoginManger getInstance() {
        if (instance == null) {
            instance = new LoginManger();
        }
        return instance;
    }

    public static LoginManger ins() {
        return getInstance();
    }

    public void setLoginUid(int uid) {
        loginUid = uid;
    }

    public void setUid(int uid) {
        setLoginUid(uid);
    }

    public List<AccountInfo> getAccounts() {
        String json = Configure.getInstance().prefs.getString("NCONFIG_ACCOUNT_LIST", null);
        List<AccountInfo> list = null;
        if (!TextUtils.isEmpty(json)) {
            try {
                list = GsonTools.gson.fromJson(json, new TypeToken<ArrayList<AccountInfo>>() {
                }.getType());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Never returns null. A missing or empty value, or JSON that fails to parse, yields an
        // empty list, and a parse error is only printed.
        return list == null ? new ArrayList<AccountInfo>() : list;
    }

    public void saveAccounts(List<AccountInfo> accounts) {
        Configure.getInstance().prefs.putString("NCONFIG_ACCOUNT_LIST", GsonTools.gson.toJson(accounts));
        Configure.getInstance().prefs.apply();
    }

    //同一 uid 的旧记录被替换，新记录放在最前
    public void saveAccount(AccountInfo account) {
        List<AccountInfo> accounts = getAccounts();
        // The loop runs backwards so removing an entry does not skip the one after it, and every
        // entry with the uid is removed. Saving B' (uid 2) over [A(1), B(2)] gives [B', A].
        for (int i = accounts.size() - 1; i >= 0; i--) {
            if (accounts.get(i).uid == account.uid) {
                accounts.remove(i);
            }
        }
        accounts.add(0, account);
        saveAccounts(accounts);
    }

    public void removeAccount(int uid) {
        List<AccountInfo> accounts = getAccounts();
        for (int i = accounts.size() - 1; i >= 0; i--) {
            if (accounts.get(i).uid == uid) {
                accounts.remove(i);
            }
        }
        saveAccounts(accounts);
    }

    public void putAccount(AccountInfo account) {
        saveAccount(account);
    }

    //清除该账号保存的登录凭证，下次需重新输入密码
    public void clearLoginInfo(int uid) {
        List<AccountInfo> accounts = getAccounts();
        // The account stays in the list with an empty token rather than being removed.
        for (AccountInfo account : accounts) {
            if (account.uid == uid) {
                account.token = "";
            }
        }
        saveAccounts(accounts);
        // The current login is reset only when the cleared account is the signed-in one.
        if (loginUid == uid) {
            loginUid = 0;
        }
    }
}
