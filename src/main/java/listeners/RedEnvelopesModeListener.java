/*
 * Updates the cost description when the dispatch mode changes: the lucky option passes 0 to
 * updateCostDesc and the normal option passes 1.
 */
package listeners;

import android.widget.RadioGroup;

import com.obtalin.R;
import com.obtalin.dialog.RedEnvelopesDialog;

public final class RedEnvelopesModeListener implements RadioGroup.OnCheckedChangeListener {
    public final RedEnvelopesDialog dialog;

    public RedEnvelopesModeListener(RedEnvelopesDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int i) {
        RedEnvelopesDialog dialog = this.dialog;
        if (i == R.id.ktv_red_envelopes_dispatch_mode_lucky) {
            dialog.updateCostDesc(0);
        } else if (i == R.id.ktv_red_envelopes_dispatch_mode_normal) {
            // Any other checked id, including -1 from a cleared group, leaves the description
            // untouched.
            dialog.updateCostDesc(1);
        }
    }
}
