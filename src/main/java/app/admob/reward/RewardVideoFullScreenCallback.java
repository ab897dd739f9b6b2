/*
 * Handles the full-screen lifecycle of one shown rewarded ad tied to one ActionTask. When the ad
 * is dismissed it requests the next ad, removes the task from the executor and restarts the
 * action's timer. It also reports code 3 if the shared payload never got rewardGranted from
 * RewardEarnedListener. If the ad fails to show, it removes the task, publishes an idle status,
 * reports code 1 and requests the next ad. Clicks, impressions and the shown event are only
 * logged.
 */
package app.admob.reward;

import androidx.annotation.NonNull;

import app.alravex.admob.beans.ActionEvents;
import app.alravex.admob.beans.ActionInfo;
import app.alravex.admob.beans.ActionTask;
import app.alravex.admob.beans.AdmobEvents;
import app.alravex.admob.executors.RewardVideoActionExecutor;
import app.alravex.utils.Exceptions;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.utils.LogUtils;

public final class RewardVideoFullScreenCallback extends FullScreenContentCallback{
    public final RewardVideoActionExecutor executor;
    public final ActionTask task;
    public final AdmobEvents.AdPayloadInfo info;
    /**
     * This tag matches the literal tag RewardVideoLoadObserver uses, so log lines from load and
     * display can be filtered together.
     */
    private static final String TAG = "RewardVideoActionExecutor";

    public RewardVideoFullScreenCallback(RewardVideoActionExecutor executor, ActionTask task, AdmobEvents.AdPayloadInfo info) {
        this.executor = executor;
        this.task = task;
        this.info = info;
    }

    @Override
    public void onAdClicked() {
        LogUtils.logPrint(TAG, "onAdClicked");
    }

    @Override
    public void onAdDismissedFullScreenContent() {
        LogUtils.logDebug(TAG, "onAdDismissedFullScreenContent");
        RewardVideoActionExecutor executor =  this.executor;
        executor.adManager.loadNextAd();
        ActionTask task = this.task;
        executor.removeTask(task);
        ActionInfo actionInfo = task.info;
        int timeBetween = 0;
        if (actionInfo.config != null) {
            // A missing config or a missing key gives 0. For example, config {"timeBetween":30}
            // passes 30 to startTimer for this action id.
            timeBetween = actionInfo.config.optInt("timeBetween", 0);
        }
        executor.startTimer(actionInfo.id, timeBetween, true);
        AdmobEvents.AdPayloadInfo payloadInfo = info;
        // Dismissal without a prior reward callback leaves rewardGranted false, and that case is
        // reported as code 3.
        if (!payloadInfo.rewardGranted) {
            RewardVideoActionExecutor.reportError(payloadInfo, 3);
        }
    }

    @Override
    public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
        LogUtils.logPrint(TAG, "onAdFailedToShowFullScreenContent: " + adError);
        new Exceptions.UnknownException(adError.getMessage());
        RewardVideoActionExecutor executor = this.executor;
        ActionTask task = this.task;
        executor.removeTask(task);
        task.publishStatus(ActionEvents.ActionStatus.createIdle());
        RewardVideoActionExecutor.reportError(info, 1);
        executor.adManager.loadNextAd();
    }

    @Override
    public void onAdImpression() {
        LogUtils.logDebug(TAG, "onAdImpression");

    }

    @Override
    public void onAdShowedFullScreenContent() {
        LogUtils.logDebug(TAG, "onAdShowedFullScreenContent");
    }
}
