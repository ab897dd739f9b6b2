/*
 * Recomputes cost and submit state when the count field changes, using the amount currently in the
 * dialog's cost field.
 */
package listeners;

import android.widget.EditText;

import com.obtalin.dialog.RedEnvelopesDialog;
import com.obtalin.util.NumberRangeWatcher;

public final class RedEnvelopesCountWatcher extends NumberRangeWatcher {
    public final RedEnvelopesDialog dialog;

    public RedEnvelopesCountWatcher(RedEnvelopesDialog dialog, EditText editText) {
        // Passes the count field and 1000 on to NumberRangeWatcher.
        super(editText, 1000);
        this.dialog = dialog;
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        RedEnvelopesDialog dialog = this.dialog;
        // The changed count text is ignored here; cost is parsed from costInput, with blank or
        // invalid text giving 0.
        String sCost = dialog.costInput.getText().toString().trim();
        int cost;
        try {
            cost = Integer.parseInt(sCost);
        } catch (Exception e) {
            cost = 0;
        }

        dialog.updateConsume(cost);
        dialog.updateSubmitState();
    }
}
