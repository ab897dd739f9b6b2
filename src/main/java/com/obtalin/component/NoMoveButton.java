/*
 * While noMove is set, asks its parent on touch down not to intercept the gesture, so the button
 * keeps it even if the finger moves. Normal button handling always runs afterwards.
 */
package com.obtalin.component;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatButton;

/** Button that, with noMove set, keeps a touch to itself so the list around it does not move. */
public class NoMoveButton extends AppCompatButton {
    private boolean noMove;

    public NoMoveButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setNoMove(boolean noMove) {
        this.noMove = noMove;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only on ACTION_DOWN: the request lasts for the rest of that gesture.
        if (noMove && event.getActionMasked() == MotionEvent.ACTION_DOWN && getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        return super.onTouchEvent(event);
    }
}
