/*
 * Stores the big-button setting under ktv_big_btn_mode and applies it to the open chooser's
 * adapter at once.
 */
package app.ui.listeners;

import android.widget.CompoundButton;

import com.obtalin.Configure;
import com.obtalin.ktv.fragments.ChosenSongDialogFragment;
import com.tencent.mmkv.MMKV;

/**
 * Switches the chooser between big and compact sing buttons and keeps the choice.
 */
public final class ModeCheckListener implements CompoundButton.OnCheckedChangeListener {
    public final ChosenSongDialogFragment dialog;

    public ModeCheckListener(ChosenSongDialogFragment dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean checked) {
        MMKV prefs = Configure.getInstance().prefs;
        prefs.putBoolean("ktv_big_btn_mode", checked);
        prefs.apply();
        // The flag only changes how rows are drawn, so every row is redrawn to pick it up.
        dialog.adapter.bigButtonMode = checked;
        dialog.adapter.notifyDataSetChanged();
    }
}
