/*
 * Cancels the pending url image loads of all spans in its current text, both on an explicit
 * recycle and when the view leaves the window.
 */
package com.obtalin.component.simplifyspan;

import android.content.Context;
import android.text.Spanned;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/** TextView that cancels the image loads of its spans when recycled or detached. */
public class SpanRecyclerTextView extends AppCompatTextView implements ISpanRecycler {
    public SpanRecyclerTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SpanRecyclerTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void recycle() {
        CharSequence text = getText();
        if (text instanceof Spanned) {
            Spanned spanned = (Spanned) text;
            // Only UrlImageSpan instances are cancelled; other spans are left alone, and plain
            // text has none.
            for (UrlImageSpan span : spanned.getSpans(0, spanned.length(), UrlImageSpan.class)) {
                span.cancel();
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Cancelling on detach as well stops the loads for a view that is removed without an
        // explicit recycle.
        recycle();
        super.onDetachedFromWindow();
    }
}
