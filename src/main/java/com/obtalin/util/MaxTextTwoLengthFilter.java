package com.obtalin.util;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Limits input by weighted length: chars below 128 and each surrogate char count 1, all others
 * count 2. maxLength must be set before use.
 */
public class MaxTextTwoLengthFilter implements InputFilter {

    public int maxLength;

    @Override public final CharSequence filter(CharSequence source, int start, int end,
                                         Spanned dest, int dstart, int dend) {
        int destLengthWithoutSpans = 0;
        int i = 0;
        // The loop stops as soon as the count passes maxLength, so a very long dest is not fully
        // scanned.
        for (; i < dest.length() && destLengthWithoutSpans<= maxLength; i++) {
            char c = dest.charAt(i);
            if (c < 128 || Character.isLowSurrogate(c) || Character.isHighSurrogate(c)) {
                destLengthWithoutSpans++;
            } else {
                destLengthWithoutSpans+=2;
            }
        }
        // if we already reached max length, we can't add any more characters
        if (destLengthWithoutSpans > maxLength) return "";
        // otherwise, there is room for at least some of the characters in source
        int sourceLength = source.length();
        i = 0;
        for (; i < sourceLength && destLengthWithoutSpans<= maxLength; i++) {
            char c = source.charAt(i);
            if (c < 128 || Character.isLowSurrogate(c) || Character.isHighSurrogate(c)) {
                destLengthWithoutSpans++;
            } else {
                destLengthWithoutSpans+=2;
            }
        }
        // only return the part of the input which will actually fit
        if (destLengthWithoutSpans > maxLength) {
            // Steps back to the last char that fits, and keeps stepping back while the char before
            // the cut is a surrogate, so a pair is not split.
            do {
                i--;
                if (i <= 0) {
                    i = 0;
                    break;
                }
            } while ((Character.isLowSurrogate(source.charAt(i - 1))) || Character
                    .isHighSurrogate(source.charAt(i - 1)));
        }
        // Example: maxLength 4, empty dest, source "ab中" counts 1, 2, 4. Nothing overflows, so all
        // of "ab中" is kept.
        return (i > 0) ? source.subSequence(0, i) : ("");
    }

}
