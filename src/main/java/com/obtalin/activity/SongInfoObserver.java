/*
 * Receives the ad setting for the work screen and loads the matching ad into it. Type 3 loads a
 * banner into ad_container, type 4 requests a native ad with retry settings from the config, and
 * other types are only logged. The subscription is handed to the activity, and errors are logged
 * without further action.
 */
package com.obtalin.activity;

import android.text.TextUtils;
import android.view.ViewGroup;

import app.alravex.admob.BannerAdManager;
import app.alravex.admob.NativeAdManager;
import app.alravex.admob.beans.ActionInfo;

import com.obtalin.R;
import com.utils.LogUtils;

import io.reactivex.SingleObserver;
import io.reactivex.disposables.Disposable;

import org.json.JSONObject;

public final class SongInfoObserver implements SingleObserver<ActionInfo>{

    public final WorkActivity activity;

    public SongInfoObserver(WorkActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSubscribe(Disposable d) {
        // The subscription is handed to the activity's addDisposable.
        activity.addDisposable(d);
    }

    @Override
    public void onSuccess(ActionInfo actionInfo) {
        LogUtils.logPrint("WorkActivity", "loadMediumAd SUCCESS");
        final JSONObject config = actionInfo.config;
        // A missing config means no ad is loaded and nothing is logged beyond the success line.
        if (config != null) {
            if (actionInfo.type == 3) {
                ViewGroup container = activity.findViewById(R.id.ad_container);
                String unitId = config.optString("unitId");
                BannerAdManager.loadBannerAd(container, unitId);
            } else if (actionInfo.type == 4) {
                NativeAdManager manager = NativeAdManager.getInstance();
                // Missing retry settings default to 0; optString returns "" when unitId is absent,
                // and the empty check then skips the request.
                int maxRetryTime = config.optInt("maxRetryTime", 0);
                int retryInterval = config.optInt("retryInterval", 0);
                String unitId = config.optString("unitId");
                if (!TextUtils.isEmpty(unitId)) {
                    // The activity is passed along with the unit id, the count of 1 and the two
                    // retry settings.
                    manager.requestAd(unitId, 1, maxRetryTime, retryInterval, activity);
                }
            } else {
                LogUtils.logPrint("WorkActivity", "loadMediumAd unsupport type:" + actionInfo.type);
            }

        }
    }

    @Override
    public void onError(Throwable e) {
        // A failure only logs the stack trace, and the ad area is left unchanged.
        LogUtils.logErrorWithStack("WorkActivity", e, "song_info loadMediumAd error");
    }
}
