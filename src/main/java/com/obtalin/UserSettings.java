/*
 * Lazy singleton that reads and writes Configure's prefs. Per-user keys are the uid followed by a
 * suffix, so each account keeps its own values.
 */
package com.obtalin;

/**
 * The signed-in user's own settings, kept in Configure's store.
 */
public class UserSettings {
    public static UserSettings instance;

    public static synchronized UserSettings getInstance() {
        if (instance == null) {
            instance = new UserSettings();
        }
        return instance;
    }

    //账号登录时保存的最近账号
    public String getLastAccount() {
        return Configure.getInstance().prefs.getString("NCONFIG_LAST_ACCOUNT", "");
    }

    public void setExchangeHintDisabled(boolean disabled) {
        // Needs AppData.instance.tokenInfo to be set. With uid 42 the key is
        // "42exchange_hint_disabled", and the write is applied straight away.
        Configure.getInstance().prefs.putBoolean(AppData.instance.tokenInfo.uid + "exchange_hint_disabled", disabled);
        Configure.getInstance().prefs.apply();
    }

    public void setFeedNoticeCount(int count) {
        Configure.getInstance().prefs.putInt(AppData.instance.tokenInfo.uid + "feed_notice_count", count);
        Configure.getInstance().prefs.apply();
    }
}
