/*
 * Callback interface receiving the request code, result code and result Intent of an activity
 * result, and returning a boolean.
 */
package com.obtalin.util;

import android.content.Intent;

public interface OnActivityResultListener {
    public boolean onActivityResult(int requestCode, int resultCode, Intent data);
}
