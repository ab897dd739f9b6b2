/*
 * Sends the room's queue command when the switch is flipped by hand.
 */
package app.ui.listeners;

import android.widget.CompoundButton;

import com.obtalin.ktv.KtvProtoController;
import com.obtalin.ktv.fragments.KtvSingFragment;

/**
 * A manager's switch for the room's sing queue: on lets users queue, off forbids it.
 */
public final class QueueSwitchListener implements CompoundButton.OnCheckedChangeListener {
    public final KtvSingFragment fragment;

    public QueueSwitchListener(KtvSingFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean checked) {
        // Only a change made by pressing sends the command, so setting the switch from code to
        // show the room's state does not send it back.
        if (button.isPressed()) {
            // The argument is inverted: checked sends 0 (queueing allowed) and unchecked sends 1.
            KtvProtoController.sendCommand("kara::forbidQueue", checked ? "0" : "1");
        }
    }
}
