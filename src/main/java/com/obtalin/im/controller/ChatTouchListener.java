/*
 * Touch handler that closes the chat input bar's emoji keyboard and panels on the first finger
 * down. It consumes that event only when an input bar exists; otherwise it returns false so the
 * view handles the touch normally.
 */
package com.obtalin.im.controller;

import android.view.MotionEvent;
import android.view.View;

import androidx.core.view.MotionEventCompat;

public final class ChatTouchListener implements View.OnTouchListener {
    public final ChatController controller;

    public ChatTouchListener(ChatController chatController) {
        this.controller = chatController;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        if (MotionEventCompat.getActionMasked(event) == MotionEvent.ACTION_DOWN) {
            if (controller.inputBar != null) {
                controller.inputBar.closeEmojiAndPanels();
                return true;
            }
        }
        return false;
    }
}
