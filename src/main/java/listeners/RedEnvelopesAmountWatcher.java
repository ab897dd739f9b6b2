/*
 * Recomputes the red-envelope cost and submit state each time the amount field's text changes.
 */
package listeners;

import android.widget.EditText;

import com.obtalin.dialog.RedEnvelopesDialog;
import com.obtalin.util.NumberRangeWatcher;

public final class RedEnvelopesAmountWatcher extends NumberRangeWatcher {
    public final RedEnvelopesDialog dialog;

    public RedEnvelopesAmountWatcher(RedEnvelopesDialog dialog, EditText editText) {
        // Passes the field and 99999 on to NumberRangeWatcher.
        super(editText, 99999);
        this.dialog = dialog;
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        String sCost = charSequence.toString().trim();
        int cost;
        // Blank, non-numeric or out-of-int-range text becomes 0; for example " 120 " trims to 120.
        try {
            cost = Integer.parseInt(sCost);
        } catch (Exception e) {
            cost = 0;
        }

        RedEnvelopesDialog dialog = this.dialog;
        dialog.updateConsume(cost);
        dialog.updateSubmitState();
    }
}
