/*
 * Keeps the number typed into an EditText from exceeding maxValue. A single digit below 1 or above
 * maxValue is cleared, and a longer number above maxValue loses its last character.
 */
package com.obtalin.util;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.EditText;

import java.math.BigInteger;

public class NumberRangeWatcher implements TextWatcher {
    public final EditText editText;
    public final int maxValue;

    public NumberRangeWatcher(EditText editText, int maxValue) {
        this.editText = editText;
        this.maxValue = maxValue;

        // maxValue must be at least 1, or construction fails with a RuntimeException.
        if (maxValue < 1) {
            throw new RuntimeException("最大值超過");
        }
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public final void afterTextChanged(Editable s) {
        String content = s.toString();
        if (TextUtils.isEmpty(content)){
            return;
        }
        if (content.length()==1){
            int number = Integer.parseInt(content);
            if (number<1){
                editText.setText("");
                return;
            }
            if (number>maxValue){
                editText.setText("");
                return;
            }
        } else if (content.length()>1) {
            // BigInteger lets numbers too long for int be compared without overflow.
            BigInteger number = new BigInteger(content);
            if (number.compareTo(BigInteger.valueOf(maxValue))>0){
                // setText runs this watcher again, so pasted text is trimmed one character per
                // pass: with maxValue 50, "999" becomes "99" and then "9", which is kept.
                editText.setText(s.subSequence(0, s.length() - 1));
                try {
                    editText.setSelection(editText.length());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }


}
