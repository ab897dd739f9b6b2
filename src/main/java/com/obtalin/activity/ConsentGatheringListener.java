/*
 * Runs when the ads consent flow ends, and queues the mobile ads initialization task if consent
 * allows ads.
 */
package com.obtalin.activity;

import app.alravex.admob.GoogleMobileAdsConsentManager;

import com.google.android.ump.FormError;
import com.obtalin.AppApplication;
import com.obtalin.MobileAdsInitTask;
import com.task.TaskManager;
import com.utils.LogUtils;

public final class ConsentGatheringListener implements GoogleMobileAdsConsentManager.OnConsentGatheringCompleteListener {

    @Override
    public final void onConsentComplete(FormError error) {
        // A form error is only logged. The ad check below still runs.
        if (null != error) {
            LogUtils.logPrint("MainActivity", "consentGatheringComplete error:%s,%s", error.getErrorCode(), error.getMessage());
        }
        GoogleMobileAdsConsentManager consentManager = GoogleMobileAdsConsentManager.getInstance();
        // The order matters. The shared flag is set only after ads are allowed, so a refused check
        // leaves a later callback free to start the task. getAndSet lets only the first allowed
        // caller queue it.
        if (consentManager.consentInformation.canRequestAds() && !AppApplication.adsRequested.getAndSet(true)) {
            TaskManager.getInstance().addTask(
                new MobileAdsInitTask()
            );
        }
    }
}
