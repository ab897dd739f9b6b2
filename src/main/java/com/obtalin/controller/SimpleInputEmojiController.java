/*
 * Emoji controller for the simple input bar in WorkActivity that reacts to the keyboard. When the
 * keyboard opens and the input controller has a work-info controller, the emoji and extra panels
 * are made visible. When the keyboard closes, only a log line is written.
 */
package com.obtalin.controller;

import android.view.View;

import com.obtalin.activity.WorkActivity;
import com.obtalin.im.controller.EmojiController;
import com.utils.LogUtils;

public final class SimpleInputEmojiController extends EmojiController {

    public final SimpleInputController controller;

    public SimpleInputEmojiController(SimpleInputController controller, WorkActivity activity, View layoutHack, View emojiLayout) {
        super(activity, layoutHack, emojiLayout, false);
        this.controller = controller;
    }

    @Override
    public final void onKeyboardClosed() {
        LogUtils.logPrint("SimpleInputController", "onKeyboardClosed");
    }

    @Override
    public final void onKeyboardShown() {
        SimpleInputController controller = this.controller;
        // Without a work-info controller the panels keep their current visibility.
        if (controller.workInfoController != null) {
            controller.emojiPanel.setVisibility(View.VISIBLE);
            controller.extraPanel.setVisibility(View.VISIBLE);
        }

        LogUtils.logPrint("SimpleInputController", "onKeyboardOpened");
    }
}
