/*
 * Fills the empty state of the published chorus list: the tips view gets the no-chorus text with
 * the icon_happy_dv drawable above it, and the action button is hidden.
 */
package com.obtalin.activity;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.obtalin.R;
import com.obtalin.template.LoadingViewWrapper;

public final class PublishedChorusEmptyView extends LoadingViewWrapper {

    public final PublishedChorusActivity activity;

    public PublishedChorusEmptyView(PublishedChorusActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public boolean bindCustomViews(TextView tipsView, Button button) {
        tipsView.setText(R.string.tips_no_chorus);

        Drawable drawable = activity.getResources().getDrawable(R.drawable.icon_happy_dv);
        // Setting the drawable with intrinsic bounds keeps its own size, so no bounds have to be
        // computed here.
        tipsView.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);

        button.setVisibility(View.GONE);
        return true;
    }
}
