/*
 * Holds a single, process-wide share request. Callers set the fields and the listener on the
 * shared instance and then call startShare, which launches DShareActivity. That activity reads the
 * same instance in onCreate, so every field must be in place before the call.
 */
package app.alravex.share;

import android.content.Intent;
import android.graphics.Bitmap;

import com.obtalin.AppApplication;

/**
 * One shared request: callers fill the fields, then startShare() opens DShareActivity, which reads them.
 */
public class DShare {
    private static final DShare instance = new DShare();

    public int whereShare;
    public int shareType;
    public String linkToShare;
    public String title;
    public String description;
    public Bitmap thumbnail;
    public OnShareListener listener;

    public static DShare getInstance() {
        return instance;
    }

    public void startShare() {
        Intent intent = new Intent(AppApplication.getAvalibleContext(), DShareActivity.class);
        // Starting an activity from a context that may not be an activity requires a new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        AppApplication.getAvalibleContext().startActivity(intent);
    }
}
