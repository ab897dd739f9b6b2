package com.obtalin.activity;

import android.view.View;

import com.obtalin.R;
import com.obtalin.util.IntentHelper;
import com.obtalin.util.ResUtils;

/**
 * Hides the guide overlay first, then opens the agent page in the in-app web view.
 */
public final class HappyAgentLinkListener implements View.OnClickListener {
    public final HappyAgentActivity activity;

    public HappyAgentLinkListener(HappyAgentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        HappyAgentActivity.hideGuide(this.activity);
        IntentHelper.openWebView(ResUtils.getString(R.string.hagent_title), "https://app.songs.example/app/HappyAgent/index.html");
    }
}
