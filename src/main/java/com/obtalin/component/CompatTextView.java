/*
 * AppCompatTextView subclass with the three usual constructors, each passing straight to the
 * parent, so layouts can inflate it with or without a default style.
 */
package com.obtalin.component;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/** TextView with the AppCompat tinting and drawable support on every API level. */
public class CompatTextView extends AppCompatTextView {
    public CompatTextView(Context context) {
        super(context);
    }

    public CompatTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CompatTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
