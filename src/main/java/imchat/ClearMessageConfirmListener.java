/*
 * Removes the entry at the captured position from the chat adapter and notifies that one removal.
 * It then deletes the stored record for the current user's uid and closes the dialog.
 */
package imchat;

import android.view.View;

import com.obtalin.AppData;
import com.obtalin.dialog.AlertDialog;
import com.obtalin.im.adapter.ChatAdapter;
import com.obtalin.im.model.ChatInfo;
import com.obtalin.im.utils.ChatRecordHelper;

/**
 * Clears the confirmed notification: it leaves the list and the stored chat, and the dialog closes.
 */
public final class ClearMessageConfirmListener implements View.OnClickListener {
    public final ClearMessageLongClickListener listener;
    public final int position;
    public final AlertDialog dialog;

    public ClearMessageConfirmListener(ClearMessageLongClickListener listener, int position, AlertDialog dialog) {
        this.listener = listener;
        this.position = position;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        ChatAdapter adapter = listener.controller.adapter;
        // The position was fixed when the dialog opened; if the list no longer reaches it, the
        // range check skips the removal, and the dialog still closes.
        if (position >= 0 && position < adapter.items.size()) {
            ChatInfo info = (ChatInfo) adapter.items.remove(position);
            adapter.notifyItemRemoved(position);
            ChatRecordHelper.removeRecord(AppData.instance.tokenInfo.uid, info);
        }
        dialog.dismissAllowingStateLoss();
    }
}
