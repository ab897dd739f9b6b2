/*
 * Chat-screen emoji controller: whenever the keyboard opens or the emoji panel becomes visible, it
 * hides the input bar's photo panel and scrolls the chat to the latest message. Passing false for
 * adjustForInsets makes the keyboard offset shrink the panel height.
 */
package com.obtalin.im.controller;

import android.view.View;

import androidx.fragment.app.FragmentActivity;

public final class ChatEmojiController extends EmojiController {
    public final ChatController controller;

    public ChatEmojiController(ChatController chatController,
                               FragmentActivity activity,
                               View rootView, View emojiPanel) {
        super(activity, rootView, emojiPanel, false);
        this.controller = chatController;
    }

    @Override
    public final void onKeyboardOpened(int keyboardSize, int offset) {
        // The base handling runs first, so keyboard state and panel layout are current before the
        // chat reacts.
        super.onKeyboardOpened(keyboardSize, offset);
        controller.inputBar.hidePhotoPanel();
        controller.scrollToLatest();
    }

    @Override
    public final void onEmojiPanelShown() {
        controller.inputBar.hidePhotoPanel();
        controller.scrollToLatest();
    }

}
