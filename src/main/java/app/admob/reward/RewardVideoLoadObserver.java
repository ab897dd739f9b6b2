/*
 * Takes the server payload for a rewarded-video action and tries to show a preloaded ad for it.
 * The unit id comes from the task's config. The ad is removed from the manager's loadedAds map
 * under that id, and a replacement load is requested. Before showing, it attaches server-side
 * verification data, a RewardVideoFullScreenCallback and a RewardEarnedListener, which share one
 * payload object. With no top activity, no unit id or no cached ad, it reports code 2, removes the
 * task, publishes idle and requests another ad. A load error removes the task, publishes idle and
 * shows the error text.
 */
package app.admob.reward;

import android.text.TextUtils;
import android.widget.Toast;

import app.alravex.admob.RewardVideoAdManager;
import app.alravex.admob.beans.ActionEvents;
import app.alravex.admob.beans.ActionInfo;
import app.alravex.admob.beans.ActionTask;
import app.alravex.admob.beans.AdmobEvents;
import app.alravex.admob.executors.ActionExecutor;
import app.alravex.admob.executors.RewardVideoActionExecutor;
import app.alravex.utils.Exceptions;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.ServerSideVerificationOptions;
import com.obtalin.AppApplication;
import com.obtalin.activity.BaseActivity;
import com.obtalin.manager.ActivityManager;
import com.obtalin.util.AppUtils;
import com.obtalin.util.TipHelper;
import com.utils.LogUtils;

import io.reactivex.SingleObserver;
import io.reactivex.disposables.Disposable;

import java.util.HashMap;

public final class RewardVideoLoadObserver implements SingleObserver{
    public final RewardVideoActionExecutor executor;
    public final ActionTask task;

    public RewardVideoLoadObserver(RewardVideoActionExecutor executor, ActionTask task) {
        this.executor = executor;
        this.task = task;
    }

    @Override
    public void onSubscribe(Disposable d) {

    }

    @Override
    public void onSuccess(Object o) {
        // The upstream Single must emit an AdPayloadInfo; any other type fails here with
        // ClassCastException.
        AdmobEvents.AdPayloadInfo info = (AdmobEvents.AdPayloadInfo) o;
        RewardVideoActionExecutor executor = this.executor;
        RewardVideoAdManager adManager = executor.adManager;
        // Null when no activity is on top, which sends control to the code-2 path because show
        // needs an activity.
        BaseActivity activity = ActivityManager.getInstance().getTopActivity();

        ActionTask task = this.task;
        ActionInfo actionInfo = task.info;
        // The empty default means a null task info, a null config or a missing "unitId" key all
        // end in the code-2 path.
        String unitId = "";
        if (actionInfo != null && actionInfo.config != null) {
            unitId = actionInfo.config.optString("unitId");
        }
        boolean unitInValid = TextUtils.isEmpty(unitId);
        RewardedAd rAd;
        if (activity != null && !unitInValid) {
            HashMap loadedAds = adManager.loadedAds;
            boolean contains = false;
            if (!unitInValid) {
                contains = loadedAds.containsKey(unitId);
            }
            if (contains) {
                if (loadedAds.containsKey(unitId)) {
                    // Removing instead of reading hands this ad to one display only, so the same
                    // cached RewardedAd is not shown twice.
                    rAd = (RewardedAd)loadedAds.remove(unitId);
                    adManager.loadNextAd();
                } else {
                    rAd = null;
                    adManager.loadNextAd();
                }
                String str = "normal";
                AdRequest request = new AdRequest.Builder().build();
                String testDevice = "test";
                // The user id suffix is "test" when the ad SDK reports a test device or
                // isXposedHooked is true, otherwise "normal". For example, uid 42 on a normal
                // device gives "42_normal".
                if (request.isTestDevice(AppApplication.getAvalibleContext()) || AppUtils.isXposedHooked()) {
                    str = testDevice;
                }
                // The payload goes out as custom data and uid_suffix as the user id, both sent
                // with server-side reward verification.
                ServerSideVerificationOptions options = new ServerSideVerificationOptions.Builder()
                        .setCustomData(info.payload)
                        .setUserId(info.uid + "_" + str)
                        .build();
                // Options and callback are set before show so that they apply to this display.
                rAd.setServerSideVerificationOptions(options);
                rAd.setFullScreenContentCallback(new RewardVideoFullScreenCallback(executor, task, info));
                rAd.show(activity, new RewardEarnedListener(executor, info));
                return;
            }
        }
        // Code 2 marks that no ad could be shown. Codes 1 and 3 come from
        // RewardVideoFullScreenCallback.
        RewardVideoActionExecutor.reportError(info, 2);
        new Exceptions.UnknownException("no ad available");
        executor.removeTask(task);
        task.publishStatus(ActionEvents.ActionStatus.createIdle());
        adManager.loadNextAd();
    }

    @Override
    public void onError(Throwable throwable) {
        LogUtils.logError("RewardVideoActionExecutor", throwable);
        ActionExecutor executor = this.executor;
        ActionTask task = this.task;
        executor.removeTask(task);
        task.publishStatus(ActionEvents.ActionStatus.createIdle());
        // Unlike the no-ad path, this path reports no error code and requests no new ad; it only
        // shows the throwable's message.
        TipHelper.showText(throwable.getMessage(), Toast.LENGTH_LONG);
    }
}
