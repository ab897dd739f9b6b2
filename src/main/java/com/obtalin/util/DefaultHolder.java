/*
 * A placeholder view holder whose bind ignores the position and leaves the item view unchanged.
 */
package com.obtalin.util;

import android.view.View;

public class DefaultHolder extends BaseHolder {
    public DefaultHolder(View itemView) {
        super(itemView);
    }

    @Override
    public final void bind(int position) {
        // do nothing
    }
}
