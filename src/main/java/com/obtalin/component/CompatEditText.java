/*
 * AppCompatEditText subclass whose constructors pass straight to the parent, so layouts can
 * inflate it by name.
 */
package com.obtalin.component;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/** EditText with the AppCompat tinting and drawable support on every API level. */
public class CompatEditText extends AppCompatEditText {
    public CompatEditText(Context context) {
        super(context);
    }

    public CompatEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
