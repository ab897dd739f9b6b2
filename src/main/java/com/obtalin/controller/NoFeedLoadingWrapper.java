/*
 * Fills the empty state of the feed with a no-feed tip that has an icon above it, and an action
 * button that opens the friend search screen.
 */
package com.obtalin.controller;

import android.widget.Button;
import android.widget.TextView;

import com.obtalin.R;
import com.obtalin.template.LoadingViewWrapper;

public final class NoFeedLoadingWrapper extends LoadingViewWrapper {
    public final FeedController feedController;

    public NoFeedLoadingWrapper(FeedController feedController) {
        this.feedController = feedController;
    }

    @Override
    public boolean bindCustomViews(TextView tipsTextView, Button actionButton) {
        FeedController controller = feedController;
        tipsTextView.setText(R.string.tips_no_feed);
        // The drawable goes in the top slot; the left, right and bottom slots are null.
        tipsTextView.setCompoundDrawablesWithIntrinsicBounds(
                null, controller.resources.getDrawable(R.drawable.icon_happy_dv), null, null);
        actionButton.setText(R.string.action_focus);
        actionButton.setOnClickListener(new SearchFriendsClickListener());
        return true;
    }
}
