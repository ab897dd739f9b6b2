/*
 * The class of target must match type, because each case casts it and a mismatch throws
 * ClassCastException. Types other than 1, 2 and 8 only log a warning.
 */
package runnables;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;

import com.obtalin.activity.MyWorksActivity;
import com.obtalin.activity.ShareActivity;
import com.obtalin.im.controller.EmojiController;
import com.obtalin.util.IKeyboardHeightProvider;
import com.utils.LogUtils;

/**
 * Deferred UI step, picked by type: 1 reloads the works list (MyWorksActivity), 2 focuses the
 * share text and opens the keyboard (ShareActivity), 8 starts the keyboard height watch once the
 * input is attached (EmojiController).
 */
public final class AutoRefreshRunnable implements Runnable {
    public final Object target;
    public final int type;

    public AutoRefreshRunnable(Object target, int type) {
        this.target = target;
        this.type = type;
    }

    @Override
    public void run() {
        switch (type) {
            case 1:
                ((MyWorksActivity) target).loadData(0);
                break;
            case 2: {
                ShareActivity activity = (ShareActivity) target;
                // Focus comes first because showSoftInput acts on the view that currently holds
                // input focus.
                activity.descEdit.requestFocus();
                InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                // A flags value of 0 asks for the keyboard without the SHOW_IMPLICIT or
                // SHOW_FORCED options.
                imm.showSoftInput(activity.descEdit, 0);
                break;
            }
            // The provider is reached through keyboardHelper and cast, so whatever is stored in
            // keyboardProvider must implement IKeyboardHeightProvider.
            case 8:
                ((IKeyboardHeightProvider) ((EmojiController) target).keyboardHelper.keyboardProvider).start();
                break;
            default:
                LogUtils.logWarn("AutoRefreshRunnable", "no step for type %d", type);
                break;
        }
    }
}
