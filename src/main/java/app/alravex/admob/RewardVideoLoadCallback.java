/*
 * Receives the load result for one rewarded unit id and writes it back into RewardVideoAdManager's
 * shared sets and map. After a success it also settles any executor tasks waiting on that unit and
 * starts the next load. After a failure it only clears the loading mark.
 */
package app.alravex.admob;

import android.util.SparseArray;

import androidx.annotation.NonNull;

import app.alravex.admob.beans.ActionEvents;
import app.alravex.admob.beans.ActionInfo;
import app.alravex.admob.beans.ActionTask;
import app.alravex.admob.executors.ActionExecutor;

import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.utils.LogUtils;

public final class RewardVideoLoadCallback extends RewardedAdLoadCallback {


    public final RewardVideoAdManager manager;
    public final String unitId;

    public RewardVideoLoadCallback(RewardVideoAdManager manager, String unitId) {
        this.manager = manager;
        this.unitId = unitId;
    }


    @Override
    public void onAdFailedToLoad(@NonNull LoadAdError adError) {
        // No retry or next load starts here, so the loading sequence stops until loadNextAd is
        // called again.
        manager.loadingUnitIds.remove(unitId);
        LogUtils.logPrint("RewardVideoAdManager", "onAdFailedToLoad: " + adError.getMessage());
    }


    @Override
    public void onAdLoaded(@NonNull RewardedAd rewardedAd) {
        manager.loadingUnitIds.remove(rewardedAd.getAdUnitId());
        LogUtils.logDebug("RewardVideoAdManager", "onAdLoaded: " + rewardedAd.getAdUnitId());
        manager.loadedAds.put(rewardedAd.getAdUnitId(), rewardedAd);

        ActionExecutor executor = manager.actionExecutor;
        if (executor != null) {
            String unitId = rewardedAd.getAdUnitId();
            // find ActionTask
            SparseArray<ActionTask> tasks = executor.tasks;
            // Going from the last index down keeps the indices still to visit valid if removeTask
            // drops entries from tasks during the loop.
            for (int i = tasks.size() - 1; i >= 0; --i) {
                ActionTask task = tasks.valueAt(i);
                ActionInfo info = task.info;
                String taskUnitId = null;
                // A task without info or config keeps a null id, which never equals unitId, so
                // such tasks are left alone.
                if (info != null && info.config != null) {
                    taskUnitId = info.config.optString("unitId");
                }
                if (unitId.equals(taskUnitId)) {
                    // Each task waiting on this unit is set to idle and removed.
                    task.publishStatus(ActionEvents.ActionStatus.createIdle());
                    executor.removeTask(task);
                }
            }
        }

        // The unit no longer counts as loading, so this call can start loading another unit.
        manager.loadNextAd();
    }
}
