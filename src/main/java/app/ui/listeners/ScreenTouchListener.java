/*
 * Touch listener that hides all of the fragment's input panels when a finger first goes down and
 * consumes that event.
 */
package app.ui.listeners;

import android.view.MotionEvent;
import android.view.View;

import androidx.core.view.MotionEventCompat;

import com.obtalin.ktv.fragments.KtvLiveFragment;

public final class ScreenTouchListener implements View.OnTouchListener {
    public final KtvLiveFragment fragment;

    public ScreenTouchListener(KtvLiveFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        int action = MotionEventCompat.getActionMasked(event);
        // Returning true for ACTION_DOWN claims the gesture, and every later event returns false
        // and goes on to the view's normal handling.
        if (action == MotionEvent.ACTION_DOWN) {
            fragment.hideAllInputPanels();
            return true;
        } else {
            return false;
        }
    }
}
