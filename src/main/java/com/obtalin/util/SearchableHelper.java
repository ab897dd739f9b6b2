/*
 * Remembers the last search keyword; TextUtils.equals treats two nulls as equal, so null after
 * null reports no change.
 */
package com.obtalin.util;

import android.text.TextUtils;

public class SearchableHelper {
    public String keyword;

    //与上次的关键字不同时返回 true，并记下新的关键字
    public boolean isKeywordChanged(String keyword) {
        boolean changed = !TextUtils.equals(this.keyword, keyword);
        this.keyword = keyword;
        return changed;
    }
}
