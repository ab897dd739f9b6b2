/*
 * Click handler that reads otherUid and otherName from the controller at click time, so it always
 * uses the controller's current values.
 */
package chatlistener;

import android.view.View;

import com.obtalin.im.controller.ChatController;
import com.obtalin.util.IntentHelper;

/**
 * Opens the profile of the user this chat is with.
 */
public final class ChatUserInfoClickListener implements View.OnClickListener {
    public final ChatController controller;

    public ChatUserInfoClickListener(ChatController controller) {
        this.controller = controller;
    }

    @Override
    public void onClick(View v) {
        IntentHelper.startUserInfoActivity(controller.otherUid, controller.otherName);
    }
}
