/*
 * Opens an action's url. It tries it as a deep link in the top activity first and falls back to an
 * in-app web view; it has no status stream.
 */
package app.alravex.admob.executors;

import android.net.Uri;

import app.alravex.admob.beans.ActionEvents;
import app.alravex.admob.beans.ActionInfo;

import com.obtalin.activity.BaseActivity;
import com.obtalin.manager.ActivityManager;
import com.obtalin.util.IntentHelper;
import com.utils.WebUtils;

import io.reactivex.Flowable;

public class LinkActionExecutor implements IActionExecutor {

    @Override
    public final Flowable<ActionEvents.ActionStatus> observe(ActionInfo info) {
        // Returns null, so callers must not subscribe without a null check.
        return null;
    }

    @Override
    public final void execute(ActionInfo info) {
        BaseActivity activity = ActivityManager.getInstance().getTopActivity();
        // With no activity on top, the action is dropped silently.
        if (activity != null) {
            Uri uri = Uri.parse(info.url);
            if (!WebUtils.handleDeepLink(uri, activity)) {
                IntentHelper.openWebView(info.title, info.url);
            }
        }
    }

}
