/*
 * Makes an edit field that keeps a draft for each uid and position pair. On detach it saves the
 * text through Configure; on attach it restores the draft with the cursor at the end, or clears
 * the field. setUID must be called before attachment for a restore to happen, and while either key
 * is -1 nothing is saved or loaded.
 */
package com.obtalin.im.utils;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;

import com.obtalin.Configure;
import com.obtalin.component.CompatEditText;
import com.utils.LogUtils;

import java.util.ArrayList;

public class AutoRecordEditText extends CompatEditText {
    /**
     * Listeners fed by TextWatcherDispatcher; each item must be a TextWatcher or the cast fails.
     */
    public final ArrayList watchers;
    public int position;
    public int uid;

    public AutoRecordEditText(Context context) {
        super(context);
        this.watchers = new ArrayList();
        // -1 in position or uid means no draft key. saveText and onAttachedToWindow skip storage
        // until setUID sets both values.
        this.position = -1;
        this.uid = -1;

        // Registered on super as the single platform listener. The watchers list then receives
        // each callback from it.
        super.addTextChangedListener(new TextWatcherDispatcher());
    }

    public AutoRecordEditText(Context context, AttributeSet paramAttributeSet) {
        super(context, paramAttributeSet);
        this.watchers = new ArrayList();
        this.position = -1;
        this.uid = -1;

        super.addTextChangedListener(new TextWatcherDispatcher());
    }

    /**
     * Example: uid 42 and position 0 store the current text under that pair, while a uid of -1
     * returns without saving.
     */
    public final void saveText() {
        if (this.uid == -1 || this.position == -1) {
            return;
        }

        String text = getText().toString();
        LogUtils.logInfo("AutoRecordEditText","Save : " + this.uid + "   " + this.position + "   Text:" + text);
        Configure.getInstance().putMessageInput(this.uid, this.position, text);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        String text = null;
        if (this.uid != -1 && this.position != -1) {
            text = Configure.getInstance().getMessageInput(this.uid, this.position);
        }
        // An empty or missing draft falls through to clear the field, so a reused view shows no
        // leftover text.
        if (!TextUtils.isEmpty(text)) {
            setText(text);
            try {
                // Puts the cursor after the restored text. A failure is printed and ignored.
                setSelection(text.length());
            } catch (Exception e) {
                e.printStackTrace();
            }
            return;
        }
        setText("");
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The current text is saved each time the view leaves the window.
        saveText();
    }

    public void setUID(int uid, int position) {
        this.uid = uid;
        this.position = position;
    }

    /**
     * Forwards each of the three TextWatcher callbacks, with its arguments unchanged, to every
     * listener in watchers in list order.
     */
    public final class TextWatcherDispatcher implements TextWatcher{
        @Override
        public void afterTextChanged(Editable s) {
            if (AutoRecordEditText.this.watchers != null && AutoRecordEditText.this.watchers.size() > 0) {
                // The size is read once before the loop, so a watcher added during dispatch is not
                // called this round.
                for (int i = 0, count = AutoRecordEditText.this.watchers.size(); i < count; ++i) {
                    ((TextWatcher) AutoRecordEditText.this.watchers.get(i)).afterTextChanged(s);
                }
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            if (AutoRecordEditText.this.watchers != null && AutoRecordEditText.this.watchers.size() > 0) {
                for (int i = 0, count2 = AutoRecordEditText.this.watchers.size(); i < count2; ++i) {
                    ((TextWatcher) AutoRecordEditText.this.watchers.get(i)).beforeTextChanged(s, start, count, after);
                }
            }
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (AutoRecordEditText.this.watchers != null && AutoRecordEditText.this.watchers.size() > 0) {
                for (int i = 0, count2 = AutoRecordEditText.this.watchers.size(); i < count2; ++i) {
                    ((TextWatcher) AutoRecordEditText.this.watchers.get(i)).onTextChanged(s, start, before, count);
                }
            }
        }
    }
}
