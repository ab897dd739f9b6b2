package com.obtalin.activity;

import android.view.View;

/**
 * Only hides the guide and opens nothing.
 */
public final class HappyAgentStopListener implements View.OnClickListener {

    public final HappyAgentActivity activity;

    public HappyAgentStopListener(HappyAgentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        HappyAgentActivity.hideGuide(this.activity);
    }
}
