/*
 * Specialises the shared emoji controller for an input bar, passing true to its constructor, and
 * relays each keyboard event to the input controller. Size changes go on after the base class has
 * handled them, and closing goes on after the base class's own closing. Showing goes only to the
 * input controller: the base class's onKeyboardShown is not called.
 */
package ui;

import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.obtalin.im.controller.EmojiController;
import com.obtalin.im.controller.InputController;

/**
 * Emoji panel of an input bar: the panel keeps clear of the window insets, and keyboard changes
 * are passed on to the input controller.
 */
public final class InputEmojiController extends EmojiController {
    public final InputController controller;

    public InputEmojiController(InputController controller, FragmentActivity activity, View rootView, View emojiPanel) {
        super(activity, rootView, emojiPanel, true);
        this.controller = controller;
    }

    @Override
    public void onKeyboardOpened(int keyboardSize, int offset) {
        super.onKeyboardOpened(keyboardSize, offset);
        controller.onKeyboardSizeChanged(keyboardSize, offset);
    }

    @Override
    public void onKeyboardShown() {
        controller.onKeyboardShown();
    }

    @Override
    public void onKeyboardClosed() {
        super.onKeyboardClosed();
        controller.onKeyboardHidden();
    }
}
