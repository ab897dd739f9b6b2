/*
 * Handles a clickable span inside comment text. A click finds the comment through the row position
 * stored in the clicked view's tag. It then opens the user info screen for that comment's toUid
 * and toNick.
 */
package com.obtalin.adapter;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.obtalin.model.CommentInfo;
import com.obtalin.util.IntentHelper;

public final class CommentClickableSpan extends ClickableSpan {
    public final CommentAdapter adapter;

    public CommentClickableSpan(CommentAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public final void onClick(View view) {
        Object tag = view.getTag();
        // Views with no tag do nothing. A non-null tag must hold an Integer row position.
        if (tag != null) {
            int position = ((Integer)tag);
            CommentInfo comment = adapter.getItem(position);
            if (comment != null) {
                IntentHelper.startUserInfoActivity(comment.toUid, comment.toNick);
            }
        }
    }

    @Override
    public final void updateDrawState(TextPaint ds) {
        ds.setColor(adapter.pageSize);
        // The underline is switched off, so the span shows only its text colour.
        ds.setUnderlineText(false);
    }
}
