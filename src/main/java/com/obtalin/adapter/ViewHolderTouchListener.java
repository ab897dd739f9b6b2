/*
 * Records where a row was first touched so a later click can check it.
 */
package com.obtalin.adapter;

import android.view.MotionEvent;
import android.view.View;

public final class ViewHolderTouchListener implements View.OnTouchListener {
    public final SimpleTextViewAdapter.ViewHolder holder;

    public ViewHolderTouchListener(SimpleTextViewAdapter.ViewHolder holder) {
        this.holder = holder;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            holder.itemView.setTag(event.getRawX());
        }
        // Returning false leaves the event unconsumed, so the view's click handling still runs.
        return false;
    }
}
