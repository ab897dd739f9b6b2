/*
 * Holds only the ChatController; ClearMessageConfirmListener reaches the chat adapter through its
 * controller field.
 */
package imchat;

import com.obtalin.im.controller.ChatController;

/**
 * Lets a long press on a notification in the chat offer to clear it; holds the chat it acts on.
 */
public final class ClearMessageLongClickListener {
    public final ChatController controller;

    public ClearMessageLongClickListener(ChatController controller) {
        this.controller = controller;
    }
}
