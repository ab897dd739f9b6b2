/*
 * Keeps at most one toast on screen through the shared TipHelper.toast slot. Any toast still held
 * there is cancelled and cleared, then a new one is made with the stored text and duration, stored
 * in the slot and shown.
 */
package app.ui;

import android.widget.Toast;

import com.obtalin.AppApplication;
import com.obtalin.util.TipHelper;

public final class ToastRunnable implements Runnable {
    public final CharSequence message;
    public final int duration;
    public final int gravity;

    public ToastRunnable(CharSequence message, int duration, int gravity) {
        this.message = message;
        this.duration = duration;
        this.gravity = gravity;
    }

    @Override
    public final void run() {
        if (TipHelper.toast != null) {
            TipHelper.toast.cancel();
            TipHelper.toast = null;
        }
        Toast toast = TipHelper.toast = TipHelper.makeToast(AppApplication.getAvalibleContext(), this.duration, this.message);
        // Only a positive gravity is applied, with zero offsets; 0 or less keeps the toast's
        // default placement.
        if (this.gravity > 0) {
            toast.setGravity(this.gravity, 0, 0);
        }
        TipHelper.toast.show();
    }
}
