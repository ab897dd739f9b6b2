/*
 * Long-press handler for chat message views that opens a bottom options dialog. It offers Copy
 * only when copying is allowed and the pressed view is a TextView with non-empty text, and always
 * offers Delete. The dialog's choice goes to a ChatOptionsListener built from the same holder and
 * the captured text.
 */
package com.obtalin.im.adapter;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.obtalin.R;
import com.obtalin.dialog.BottomOptionsDialog;
import com.obtalin.fragments.NormalDialogFragment;
import com.obtalin.manager.ActivityManager;

import java.util.ArrayList;

public final class ChatLongClickListener implements View.OnLongClickListener {
    public final ChatAdapter.BaseChatViewHolder item;
    public final boolean canCopy;

    public ChatLongClickListener(ChatAdapter.BaseChatViewHolder item, boolean canCopy) {
        this.item = item;
        this.canCopy = canCopy;
    }

    @Override
    public boolean onLongClick(View view) {
        // Views that are not TextViews leave the text empty, so Copy is never offered for them.
        String text = "";
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            text = textView.getText().toString();
        }
        ArrayList<Integer> options = new ArrayList<>();
        if (canCopy && !TextUtils.isEmpty(text)) {
            options.add(R.string.copy);
        }
        options.add(R.string.delete);
        NormalDialogFragment fragment = BottomOptionsDialog.newIntInstance(options, new ChatOptionsListener(this.item, text));
        // When there is no top activity the dialog is not shown, yet the press is still consumed
        // by returning true.
        FragmentActivity activity = ActivityManager.getInstance().getTopActivity();
        if(activity != null) {
            fragment.show(activity.getSupportFragmentManager(), "chat_function_dialog");
        }
        return true;
    }
}
