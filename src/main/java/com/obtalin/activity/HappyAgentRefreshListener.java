package com.obtalin.activity;

import android.view.View;

/**
 * Asks the activity to fetch its info again.
 */
public final class HappyAgentRefreshListener implements View.OnClickListener {

    public final HappyAgentActivity activity;

    public HappyAgentRefreshListener(HappyAgentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        this.activity.requestInfo();
    }
}
