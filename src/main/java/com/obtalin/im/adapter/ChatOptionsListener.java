/*
 * Handles the option chosen in the dialog built by ChatLongClickListener, where each option value
 * is a string resource id. Copy puts the captured text on the clipboard. Delete finds the
 * message's current position by msgId, removes it from the adapter and its list, and removes the
 * stored record for the logged-in uid.
 */
package com.obtalin.im.adapter;

import com.obtalin.AppData;
import com.obtalin.R;
import com.obtalin.dialog.BottomOptionsDialog;
import com.obtalin.im.utils.ChatRecordHelper;
import com.obtalin.util.AppUtils;

public final class ChatOptionsListener implements BottomOptionsDialog.OnOptionsClickListener {
    public final ChatAdapter.BaseChatViewHolder item;
    public final String text;

    public ChatOptionsListener(ChatAdapter.BaseChatViewHolder item, String text) {
        this.item = item;
        this.text = text;
    }

    @Override
    public void onOptionClick(int i, int value, String s) {
        ChatAdapter.BaseChatViewHolder item = this.item;
        ChatAdapter adapter = item.chatAdapter;
        if(value == R.string.copy) {
            AppUtils.copyToClipboard(text);
        }
        else if(value == R.string.delete) {
            // Looks the row up by message id instead of holder position, so earlier insertions or
            // removals don't shift the target. If the message is gone, -1 makes a repeated delete
            // do nothing.
            int pos = adapter.findPositionByMsgId(item.chatInfo.msgId);
            if(pos != -1) {
                adapter.items.remove(pos);
                adapter.notifyItemRemoved(pos);
                ChatRecordHelper.removeRecord(AppData.instance.tokenInfo.uid, item.chatInfo);
            }
        }
    }
}
