/*
 * Base class for a message input bar. It binds the input field and send button in rootView and
 * creates an InputEmojiController for its emoji_layout. A text watcher caps the text at
 * getMaxInputLength and enables the send button only while the field has text. A send click goes
 * through the interceptSend hook and the empty-text and network checks, then reaches the
 * subclass's sendMessage, after which the field is cleared if shouldClearAfterSend allows.
 * Subclasses may override the remaining empty hooks.
 */
package com.obtalin.im.controller;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.obtalin.AppApplication;
import com.obtalin.R;
import com.obtalin.component.ultraptr.mvc.NetworkUtils;
import com.obtalin.controller.BaseController;
import com.obtalin.util.TipHelper;

import ui.InputEmojiController;

public abstract class InputController extends BaseController implements View.OnClickListener {
    public final Context context;
    public View rootView;
    public InputEmojiController emojiController;
    public EditText inputField;
    public Button sendButton;

    /**
     * Example with the default cap of 2000: pasting to 2005 chars shows the tip and deletes chars
     * 2000 to 2005. That replace re-enters this watcher, which sees 2000 and stops.
     */
    private final TextWatcher textWatcher = new TextWatcher() {
        public final void afterTextChanged(Editable arg0) {
            int maxLen = getMaxInputLength();
            if (arg0.length() > maxLen) {
                String tip = AppApplication.getAvalibleContext().getResources()
                        .getString(R.string.word_less_than, Integer.valueOf(maxLen));
                TipHelper.showText(tip, Toast.LENGTH_LONG);
                int end = arg0.length();
                arg0.replace(maxLen, end, "");
            }
        }

        public final void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
        }

        public final void onTextChanged(CharSequence paramAnonymousCharSequence, int paramAnonymousInt1, int paramAnonymousInt2, int paramAnonymousInt3) {
            sendButton.setEnabled(!TextUtils.isEmpty(paramAnonymousCharSequence));
        }
    };

    /**
     * The default cap is 2000 characters; subclasses can override it.
     */
    public int getMaxInputLength() {
        return 2000;
    }


    public InputController(FragmentActivity activity, View rootView) {
        this.context = AppApplication.getAvalibleContext();
        // With a null rootView the constructor stops after setting context, leaving rootView,
        // emojiController, inputField and sendButton null.
        if (rootView == null) {
            return;
        }
        this.rootView = rootView;
        emojiController = new InputEmojiController(this, activity,
                rootView, rootView.findViewById(R.id.emoji_layout));
        inputField = rootView.findViewById(R.id.inputField);
        sendButton = rootView.findViewById(R.id.live_chat_send_msg);
        sendButton.setOnClickListener(this);
        // The watcher is added after sendButton is assigned, since onTextChanged dereferences it.
        inputField.addTextChangedListener(textWatcher);
    }

    public boolean shouldClearAfterSend() {
        return true;
    }

    public void onInputReset() {
    }

    public abstract void sendMessage(CharSequence inputText);

    @Override
    public final void onClick(View v) {
        if (v.getId() == R.id.live_chat_send_msg) {
            if (!interceptSend(v)) {
                CharSequence inputText = inputField.getText();
                if (inputText != null && inputText.length() != 0) {
                    if (!NetworkUtils.isNetworkAvailable(context)) {
                        TipHelper.showStringRes(R.string.network_unavailable, Toast.LENGTH_SHORT);
                        return;
                    }
                    sendMessage(inputText);
                    if (shouldClearAfterSend()) {
                        inputField.setText("");
                    }
                } else {
                    TipHelper.showStringRes(R.string.input_empty, Toast.LENGTH_SHORT);
                }
            }
        }
    }

    /**
     * Subclasses return true to take over the send click entirely.
     */
    public boolean interceptSend(View v) {
        return false;
    }

    /**
     * Empty keyboard hooks for subclasses to override.
     */
    public void onKeyboardSizeChanged(int keyboardSize, int offset) {
    }

    public void onKeyboardShown() {
    }

    public void onKeyboardHidden() {
    }

}
