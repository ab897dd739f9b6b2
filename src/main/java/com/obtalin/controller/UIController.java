/*
 * Keeps one lazily created shared instance whose login method opens UserHandlerActivity from the
 * caller's activity.
 */
package com.obtalin.controller;

import android.content.Intent;

import com.obtalin.activity.BaseActivity;
import com.obtalin.activity.UserHandlerActivity;

/**
 * Opens screens for controllers that hold no activity of their own.
 */
public final class UIController {
    /**
     * The field is public and writable; if it is reset to null, the next getInstance call builds a
     * fresh instance.
     */
    public static UIController instance;

    public static UIController getInstance() {
        if (instance == null) {
            instance = new UIController();
        }
        return instance;
    }

    /**
     * Opens the login choice screen over the given one.
     */
    public void login(BaseActivity activity) {
        activity.startActivity(new Intent(activity, UserHandlerActivity.class));
    }
}
