/*
 * Consumes any editor action that carries an enter key event, so the enter key does nothing in the
 * field; actions with no key event fall through.
 */
package com.obtalin.fragments;

import android.view.KeyEvent;
import android.widget.TextView;

public final class EnterKeyListener implements TextView.OnEditorActionListener {
    @Override
    public final boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (null != event && KeyEvent.KEYCODE_ENTER == event.getKeyCode()) {
            return true;
        }
        return false;
    }
}
