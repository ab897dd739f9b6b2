/*
 * Lifting a finger from the input while the emoji panel shows and the keyboard is closed asks the
 * controller to show the keyboard and puts back the emoji button's icon.
 */
package ui;

import android.view.MotionEvent;
import android.view.View;

import com.obtalin.R;
import com.obtalin.im.controller.EmojiController;

/**
 * Touching the input while the emoji panel is up brings the keyboard back in its place.
 */
public final class EmojiTouchListener implements View.OnTouchListener {
    public final EmojiController controller;

    public EmojiTouchListener(EmojiController controller) {
        this.controller = controller;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        EmojiController c = controller;
        if (event.getAction() == MotionEvent.ACTION_UP && !c.keyboardOpen
                && c.emojiPanel.getVisibility() == View.VISIBLE) {
            c.showKeyboard();
            c.emojiButton.setImageResource(R.drawable.im_emoji_btn);
        }
        // Returning false never consumes the touch, so the view's own touch handling still runs
        // after this.
        return false;
    }
}
