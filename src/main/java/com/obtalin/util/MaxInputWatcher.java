/*
 * Cuts an EditText's text down to maxLength characters after each change; both public fields must
 * be set before use, and nothing happens while editText is null.
 */
package com.obtalin.util;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.EditText;

//限制edittext输入的最大长度
public class MaxInputWatcher implements TextWatcher {
    public EditText editText;
    public int maxLength;

    @Override
    public final void afterTextChanged(Editable s) {
        EditText editText = this.editText;
        if (TextUtils.isEmpty(s.toString())||editText==null){
            return;
        }
        if (s.length() > maxLength){
            // setText fires this watcher again, but the text then has exactly maxLength
            // characters, so the second pass changes nothing; the cursor is then put at the end.
            editText.setText(s.subSequence(0, maxLength));
            editText.setSelection(editText.length());
        }
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {

    }

}
