/*
 * Empties a conversation's list on screen at once and asks the database thread to delete the
 * stored messages for this login and the other user.
 */
package chatlistener;

import android.view.View;

import com.database.ThreadDbHandler;
import com.obtalin.im.controller.ChatController;
import com.obtalin.im.utils.IMDBHelper;
import com.obtalin.manager.UserInfoManager;

/**
 * Clears a system message list: the shown items and the stored messages (database message 5).
 */
public final class ChatClearClickListener implements View.OnClickListener {
    public final ChatController controller;

    public ChatClearClickListener(ChatController controller) {
        this.controller = controller;
    }

    @Override
    public void onClick(View v) {
        controller.adapter.items.clear();
        controller.adapter.notifyDataSetChanged();
        ThreadDbHandler.DbParams params = new ThreadDbHandler.DbParams();
        params.loginId = UserInfoManager.getInstance().myUid;
        params.uid = controller.otherUid;
        // Deletion runs on the handler's thread, so the list is already empty on screen before the
        // stored messages are gone.
        IMDBHelper.getInstance().dbHandler.obtainMessage(5, params).sendToTarget();
        // The clear button hides itself, and the tips layout, when present, takes the list's
        // place.
        v.setVisibility(View.GONE);
        if (controller.tipsLayout != null) {
            controller.tipsLayout.setVisibility(View.VISIBLE);
        }
    }
}
