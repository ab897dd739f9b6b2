// Stand-in for the Facebook SDK ShareDialog: no Facebook app or site can be reached here, so nothing is shown.
package com.facebook.share.widget;

import android.app.Activity;
import android.util.Log;

import com.facebook.share.model.ShareContent;

public final class ShareDialog {
    public static void show(Activity activity, ShareContent content) {
        Log.i("ShareDialog", "Facebook sharing is not available: " + content.getClass().getSimpleName());
    }
}
