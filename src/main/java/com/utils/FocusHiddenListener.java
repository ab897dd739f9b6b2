/*
 * Clears an EditText's hint while it has focus and puts back the hint given at construction once
 * focus leaves.
 */
package com.utils;

import android.view.View;
import android.widget.EditText;

public class FocusHiddenListener implements View.OnFocusChangeListener
{
    public final CharSequence hint;
    
    public FocusHiddenListener(CharSequence hint)
    {
        this.hint = hint;
    }
    
    @Override
    public final void onFocusChange(View view, boolean hasFocus)
    {
        // Attach only to EditText views, or this cast throws ClassCastException.
        EditText tv = (EditText) view;
        if (hasFocus)
        {
            tv.setHint("");
        }
        else
        {
            tv.setHint(hint);
        }
    }
    
}
