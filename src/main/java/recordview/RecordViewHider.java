/*
 * Sets recordView's state and clears its showing flag before making it GONE; run it on the view's
 * UI thread, as Android requires for any view change.
 */
package recordview;

import android.view.View;

import com.obtalin.im.widget.RecordView;

/**
 * Hides the recording overlay after its last hint was shown, leaving it in the given state.
 */
public final class RecordViewHider implements Runnable {
    public final RecordView recordView;
    public final int state;

    public RecordViewHider(RecordView recordView, int state) {
        this.recordView = recordView;
        this.state = state;
    }

    @Override
    public void run() {
        recordView.state = state;
        recordView.showing = false;
        recordView.setVisibility(View.GONE);
    }
}
