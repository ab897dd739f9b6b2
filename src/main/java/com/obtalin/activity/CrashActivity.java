/*
 * Only adds a loadingDialog field to BaseActivity for other code to set and close.
 */
package com.obtalin.activity;

import android.app.Dialog;

/**
 * Screen shown while a crash report is sent; its loading dialog is closed by CrashDismissRunnable.
 */
public class CrashActivity extends BaseActivity {
    public Dialog loadingDialog;
}
