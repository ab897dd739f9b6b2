/*
 * Opens a rank tab's web page in WebViewActivity when its list item is clicked, passing the tab's
 * URL and title as extras. Clicks on a missing item, a tab without a usable URL, or when there is
 * no top activity do nothing.
 */
package com.obtalin.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.obtalin.activity.WebViewActivity;
import com.obtalin.manager.ActivityManager;
import com.obtalin.model.RankTab;

public final class RankItemClickListener extends BaseRecyclerAdapter.SimpleRecyclerItemClickListener {
    public final RanksAdapter adapter;

    public RankItemClickListener(RanksAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onItemClick(View item, int position) {
        RankTab rankTab = (RankTab) adapter.getItem(position);
        if (rankTab == null) {
            return;
        }
        // A URL that is null, empty or only whitespace is treated as absent.
        if (rankTab.url == null || rankTab.url.trim().length() == 0) {
            return;
        }
        // The top activity, not the adapter, provides the launching context.
        Activity activity = ActivityManager.getInstance().getTopActivity();
        if (activity != null) {
            Intent intent = new Intent(activity, WebViewActivity.class);
            intent.putExtra("ACTION_WEBVIEW_URL", rankTab.url);
            intent.putExtra("ACTION_WEBVIEW_TITLE", rankTab.title);
            activity.startActivity(intent);
        }
    }
}
