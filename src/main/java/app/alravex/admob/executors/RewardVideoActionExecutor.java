/*
 * Runs reward-video actions. start checks the device, the action's ad unit id and whether the
 * shared RewardVideoAdManager holds an ad. It then either asks the server to create an ad record
 * and hands the reply to RewardVideoLoadObserver, or reports BUFFERING or IDLE. startTimer
 * publishes per-second WAITING countdowns on the per-id streams from ActionExecutor, and the
 * constructor restarts countdowns saved in Configure. EventBus events trigger further ad loads,
 * and destroy detaches from the manager and cancels the countdowns.
 */
package app.alravex.admob.executors;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.widget.Toast;

import app.alravex.R;
import app.alravex.admob.RewardVideoAdManager;
import app.alravex.admob.beans.ActionEvents;
import app.alravex.admob.beans.ActionInfo;
import app.alravex.admob.beans.ActionTask;
import app.alravex.admob.beans.AdmobEvents;
import app.alravex.utils.Exceptions;

import com.obtalin.AdPayloadInfoParser;
import com.obtalin.AdPayloadInfoParserThree;
import com.obtalin.AppApplication;
import com.obtalin.Configure;
import com.obtalin.AlraVexApi;
import com.obtalin.manager.UserInfoManager;
import com.obtalin.url.URLParam;
import com.obtalin.util.AppUtils;
import com.obtalin.util.TipHelper;
import com.utils.LogUtils;

import de.greenrobot.event.EventBus;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

import app.ui.AlraVexResponseParser;
import app.admob.reward.RewardVideoLoadObserver;

public class RewardVideoActionExecutor extends ActionExecutor implements RewardVideoAdManager.Listener{
    public final RewardVideoAdManager adManager;
    public final CompositeDisposable disposables;

    public RewardVideoActionExecutor() {
        adManager = RewardVideoAdManager.getInstance();
        adManager.setActionExecutor(this);
        // Needed so the onEventMainThread handlers below receive unit id and initialization
        // events.
        EventBus.getDefault().register(this);
        disposables = new CompositeDisposable();
        // Saved entries hold an absolute end time in milliseconds. For example, now 1000000 and
        // time 1010500 give 10 seconds remaining, so startTimer(id, 10, false) resumes the
        // countdown without writing the entry again.
        long now = System.currentTimeMillis();
        JSONArray actConfig = Configure.getInstance().getActionTimerConfig();
        if (actConfig != null && actConfig.length() > 0) {
            int count = actConfig.length();
            for (int i = 0; i < count; i++) {
                JSONObject info = actConfig.optJSONObject(i);
                if (info != null) {
                    long timer = info.optLong("time");
                    if (timer > 0 && timer > now) {
                        int time = (int) ((timer - now) / 1000);
                        int id = info.optInt("id");
                        // A countdown with 3 seconds or less left is not resumed.
                        if (time > 3) {
                            startTimer(id, time, false);
                        }
                    }
                }
            }
        }
    }

    /**
     * Reports a failed ad for a payload to the server on the io scheduler. The parsed reply is not
     * used by this code.
     */
    public static void reportError(AdmobEvents.AdPayloadInfo payloadInfo, int error){
        String payload = payloadInfo.payload;
        URLParam param = new URLParam("admob.errorAd");
        param.putString("payload", payload);
        param.putInt("error", error);
        AlraVexApi.request(param)
                .map(new AlraVexResponseParser())
                .map(new AdPayloadInfoParserThree())
                .subscribeOn(Schedulers.io())
                .subscribe();
    }

    @Override
    public final void start(ActionTask task) {
        ActionInfo info = task.info;
        RewardVideoAdManager adManager = this.adManager;
        // Requested before any check, so the ad buffer refills even when this task is then
        // rejected.
        adManager.loadNextAd();
        final String unitId;
        // On a hooked device the task is removed without publishing a status, so observers keep
        // whatever status they last saw.
        if (AppUtils.isXposedHooked()) {
            TipHelper.showStringRes(R.string.tip_admob_in_test_device, Toast.LENGTH_SHORT);
            new Exceptions.UnknownException("illegal device");
            removeTask(task);
            return;
        }
        if (info != null && info.config != null) {
            unitId = info.config.optString("unitId");
        } else {
            unitId = null;
        }
        // A missing config or empty unitId ends the task with a generic error tip.
        if (TextUtils.isEmpty(unitId)) {
            TipHelper.showStringRes(R.string.unknown_error, Toast.LENGTH_SHORT);
            new Exceptions.UnknownException("illegal unitId");
            removeTask(task);
            return;
        }
        boolean containsAd = !TextUtils.isEmpty(unitId) && adManager.containsAd(unitId);
        if (containsAd) {
            // RUNNING is published before the server call, so the UI reflects the click
            // immediately.
            task.publishStatus(new ActionEvents.ActionStatus(ActionEvents.State.RUNNING, 0));
            Application context = AppApplication.application;
            if (UserInfoManager.getInstance().getMyInfo() == null) {
                new Exceptions.TokenInvalidException("account info is null");
                removeTask(task);
                return;
            }
            String position = info.position;
            URLParam param = new URLParam("admob.createAd");
            param.putString("position", position);

            // Creates the ad record for this position on the io scheduler and delivers the parsed
            // payload or error on the main thread. The task stays registered here, and
            // RewardVideoLoadObserver receives both this executor and the task.
            AlraVexApi.request(param)
                    .map(new AlraVexResponseParser())
                    .map(new AdPayloadInfoParser())
                    .singleOrError()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new RewardVideoLoadObserver(this, task));
        } else {
            boolean availableNetwork = false;
            Context context = AppApplication.getAvalibleContext();
            if (context != null) {
                ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                // getActiveNetworkInfo returns null when there is no active network, which counts
                // as offline.
                NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
                if (networkInfo != null) {
                    availableNetwork = networkInfo.isAvailable();
                }
            }
            // No ad is buffered yet. With a network, the task stays registered in BUFFERING, so
            // repeat clicks on this id are ignored. Offline, it is reset to IDLE and removed so it
            // can be retried.
            if (availableNetwork) {
                TipHelper.showStringRes(R.string.tip_admob_buffer_empty, Toast.LENGTH_SHORT);
                adManager.loadNextAd();
                task.publishStatus(new ActionEvents.ActionStatus(ActionEvents.State.BUFFERING, 0));
            } else {
                TipHelper.showStringRes(R.string.tip_action_network_error, Toast.LENGTH_SHORT);
                task.publishStatus(ActionEvents.ActionStatus.createIdle());
                new Exceptions.UnknownException("ad not ready");
                removeTask(task);
            }
        }
    }

    @Override
    public final void destroy() {
        // Only countdown subscriptions are in disposables; server requests started in start are
        // not cancelled here.
        adManager.setActionExecutor(null);
        disposables.dispose();
    }

    /**
     * times is the countdown length in seconds. save stores its end time so the constructor can
     * resume it after a restart. Zero or negative times publish IDLE at once.
     */
    public final void startTimer(final int actionId, int times, boolean save) {
        if (times > 0) {
            LogUtils.logDebug("RewardVideoActionExecutor", "startTimer:" + times);
            if (save) {
                // Multiplying by 1000L keeps the arithmetic in long, so large second counts cannot
                // overflow int.
                Configure.getInstance().updateActionTimer(actionId, System.currentTimeMillis() + times * 1000L);
            }
            // One extra tick is emitted so the count reaches zero. For example, times 5 becomes 6
            // emissions, 0 to 5, which map to 5,4,3,2,1,0 one second apart starting immediately,
            // and onComplete then publishes IDLE.
            times++;
            Observable<Long> ObservableSecond = Observable.intervalRange(0, times, 0, 1, TimeUnit.SECONDS, Schedulers.computation());
            final int countdown = times - 1;
            ObservableSecond.map(new CountdownMapper(countdown)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new io.reactivex.Observer<Object>() {

                @Override
                public void onSubscribe(Disposable d) {
                    // Tracked so destroy stops pending countdowns.
                    disposables.add(d);
                }

                @Override
                public void onNext(Object value) {
                    // CountdownMapper emits a boxed long, hence the Long cast.
                    int second = ((Long) value).intValue();
                    ActionEvents.ActionStatus status = new ActionEvents.ActionStatus(ActionEvents.State.WAITING, second);
                    // Uses the per-id stream rather than a task, so countdowns restored in the
                    // constructor work while no task exists for the id.
                    getProcessor(actionId).onNext(status);
                }

                @Override
                public void onError(Throwable e) {
                    e.printStackTrace();
                }

                @Override
                public void onComplete() {
                    ActionEvents.ActionStatus status = ActionEvents.ActionStatus.createIdle();
                    getProcessor(actionId).onNext(status);
                }
            });
        } else {
            ActionEvents.ActionStatus status = ActionEvents.ActionStatus.createIdle();
            getProcessor(actionId).onNext(status);
        }
    }

    @SuppressWarnings("unused")
    public void onEventMainThread(ActionEvents.AdmobUnitIdUpdate event) {
        String unitId = event.unitId;
        RewardVideoAdManager adManager = this.adManager;
        ArrayList<String> unitIds = adManager.getUnitIds();
        if (!TextUtils.isEmpty(unitId)) {
            if (!unitIds.contains(unitId)) {
                unitIds.add(unitId);
            }
            adManager.loadNextAd();
        }
    }

    @SuppressWarnings("unused")
    public void onEventMainThread(AdmobEvents.AdmobInitCompleted event) {
        adManager.loadNextAd();
    }

}
