/*
 * Runnable that opens a chat with a user and a preset message, taking the user id as a string.
 */
package com.obtalin.activity;

import com.obtalin.util.IntentHelper;

public final class ChatWithTask implements Runnable {
    public final String userId;
    public final String message;
    
    public ChatWithTask(String userId, String message) {
        this.userId = userId;
        this.message = message;
    }

    @Override
    public void run() {
        // Zero marks both a parse failure and a literal id of 0, so either way no chat opens; a
        // null userId also fails to parse and ends here.
        int id = 0;
        try {
            id = Integer.parseInt(userId);
        } catch (Exception e) {
            // ignore
        }
        if (id != 0) {
            IntentHelper.startChatActivity(id, message);
        }
    }
}
