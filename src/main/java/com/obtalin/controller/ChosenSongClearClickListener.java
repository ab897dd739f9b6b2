/*
 * Empties the chosen-song search field when clicked, leaving any other reaction to whatever
 * watches that field.
 */
package com.obtalin.controller;

import android.view.View;

public final class ChosenSongClearClickListener implements View.OnClickListener {

    public final ChosenSongController controller;

    public ChosenSongClearClickListener(ChosenSongController controller) {
        this.controller = controller;
    }

    @Override
    public final void onClick(View v) {
        controller.searchEdit.setText("");
    }
}
