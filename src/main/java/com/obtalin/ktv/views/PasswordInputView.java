/*
 * An EditText for a room password that only allows digits, shows them masked, and takes at most
 * PASSWORD_LENGTH characters.
 */
package com.obtalin.ktv.views;

import android.content.Context;
import android.text.InputFilter;
import android.text.InputType;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * Digits-only input of a room password of a fixed length.
 */
public class PasswordInputView extends EditText {
    public static final int PASSWORD_LENGTH = 4;

    public PasswordInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Brings up a numeric keyboard, and the password variation masks the digits as they are
        // typed.
        setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        // LengthFilter keeps only as much of typed or pasted text as fits in four characters.
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(PASSWORD_LENGTH)});
    }

    public int getPasswordLength() {
        return PASSWORD_LENGTH;
    }
}
