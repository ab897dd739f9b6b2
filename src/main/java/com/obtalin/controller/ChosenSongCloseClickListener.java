/*
 * On click, opens the main tab through IntentHelper and then finishes the chosen-song activity, so
 * closing this screen lands on the main tab.
 */
package com.obtalin.controller;

import android.view.View;

import com.obtalin.util.IntentHelper;

public final class ChosenSongCloseClickListener implements View.OnClickListener {

    public final ChosenSongController controller;

    public ChosenSongCloseClickListener(ChosenSongController controller) {
        this.controller = controller;
    }

    @Override
    public final void onClick(View v) {
        IntentHelper.openMainTab();
        controller.activity.finish();
    }
}
