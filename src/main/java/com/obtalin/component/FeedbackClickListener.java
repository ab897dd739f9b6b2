/*
 * Opens a search feedback web page on click: it takes the top activity as the launch context,
 * formats a URL from the current token, user id and device manufacturer and model, and starts the
 * web view activity with that URL and a localized title.
 */
package com.obtalin.component;

import android.content.Intent;
import android.os.Build;
import android.view.View;

import com.obtalin.AppData;
import com.obtalin.R;
import com.obtalin.activity.BaseActivity;
import com.obtalin.activity.WebViewActivity;
import com.obtalin.manager.ActivityManager;
import com.obtalin.model.TokenInfo;

public final class FeedbackClickListener implements View.OnClickListener {
    @Override
    public final void onClick(View v) {
        BaseActivity activity = ActivityManager.getInstance().getTopActivity();
        // With no activity in front there is nothing to launch from, so the click does nothing.
        if (activity == null) {
            return;
        }

        Intent intent = new Intent(activity, WebViewActivity.class);
        TokenInfo tokenInfo = AppData.instance.tokenInfo;
        intent.putExtra("ACTION_WEBVIEW_URL",
                String.format("https://app.example/app/searchFeedback/index.php?token=%s&uid=%d&vendor=%s&model=%s",
                        tokenInfo.token, tokenInfo.uid, Build.MANUFACTURER, Build.MODEL));
        intent.putExtra("ACTION_WEBVIEW_TITLE", activity.getResources().getString(R.string.search_melody_feedback));
        activity.startActivity(intent);
    }
}
