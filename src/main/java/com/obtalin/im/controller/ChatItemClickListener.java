/*
 * Implements ChatAdapter's item-click listener and keeps the ChatController passed to its
 * constructor in a final public field.
 */
package com.obtalin.im.controller;

import com.obtalin.im.adapter.ChatAdapter;

public final class ChatItemClickListener implements ChatAdapter.OnItemClickListener {
    public final ChatController controller;

    public ChatItemClickListener(ChatController chatController) {
        this.controller = chatController;
    }
}
