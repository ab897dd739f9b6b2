/*
 * Task wrapper: execute passes AppApplication's available context to MobileAds.initialize, with no
 * completion listener.
 */
package com.obtalin;

import com.google.android.gms.ads.MobileAds;
import com.task.Task;

/**
 * Starts the Mobile Ads SDK; queued once per process, when consent allows ads.
 */
public final class MobileAdsInitTask extends Task {

    @Override
    public final void execute() {
        MobileAds.initialize(AppApplication.getAvalibleContext());
    }
}
