/*
 * Receives the red-packet ad action for the song-commit screen and fills in its ad block. On
 * success it stores the action on the activity, broadcasts a new ad unit id when the config
 * carries one, shows the title, button and texts, and wires the button to RedPacketClickListener.
 * It then asks the executor registered for the action's type for a status stream and subscribes
 * the activity to it on the main thread. Errors are only logged and leave the block as it was.
 */
package com.obtalin.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import app.alravex.admob.ActionExecutorManager;
import app.alravex.admob.beans.ActionEvents;
import app.alravex.admob.beans.ActionInfo;
import app.alravex.admob.executors.IActionExecutor;

import com.obtalin.R;
import com.utils.LogUtils;

import de.greenrobot.event.EventBus;

import io.reactivex.Flowable;
import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.internal.functions.Functions;
import io.reactivex.internal.operators.flowable.FlowableInternalHelper;

public final class RedPacketAdObserver implements SingleObserver<ActionInfo> {
    public final SongCommitActivity activity;

    public RedPacketAdObserver(SongCommitActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onError(Throwable e) {
        LogUtils.logErrorWithStack("SongCommitActivity", e, "song_redpacket getPositionAd error");
    }

    @Override
    public void onSubscribe(Disposable d) {
        // The subscription is handed to the activity, so the activity holds it together with its
        // other disposables.
        activity.addDisposable(d);
    }

    @Override
    public void onSuccess(ActionInfo actionInfo) {
        final SongCommitActivity activity = this.activity;
        activity.actionInfo = actionInfo;
        // A null config gives a null id, and TextUtils.isEmpty treats null and empty in the same
        // way, so neither case posts an update event.
        String unitId = actionInfo.config == null ? null : actionInfo.config.optString("unitId");
        if (!TextUtils.isEmpty(unitId)) {
            ActionEvents.AdmobUnitIdUpdate eventData = new ActionEvents.AdmobUnitIdUpdate();
            eventData.unitId = unitId;
            EventBus.getDefault().post(eventData);
        }

        // The block is hidden and the method stops when no action is stored.
        if (activity.actionInfo == null) {
            activity.adRedPacketLayout.setVisibility(View.GONE);
            return;
        }
        activity.adRedPacketLayout.setVisibility(View.VISIBLE);
        TextView tvTitle = activity.findViewById(R.id.tv_ad_repacket_title);
        tvTitle.setText(activity.actionInfo.title);
        activity.adRedPacketDetailView.setEnabled(activity.actionInfo.buttonEnabled);
        activity.adRedPacketDetailView.setText(activity.actionInfo.button);
        // The action is kept as the button's tag, and RedPacketClickListener reads it back from
        // there on click.
        activity.adRedPacketDetailView.setTag(activity.actionInfo);
        activity.adRedPacketDetailView.setOnClickListener(new RedPacketClickListener(activity));
        int ruleContentId = R.id.tv_ad_repacket_tips;
        TextView tvContent = activity.findViewById(ruleContentId);
        // The tips view may be absent from the layout, so its text is set only when the view is
        // found.
        if (null != tvContent) {
            tvContent.setText(activity.actionInfo.text);
        }
        // Both extra texts go through the activity's showStrongText helper, once for the title
        // extra view and once for the tips extra view.
        SongCommitActivity.showStrongText(activity.findViewById(R.id.tv_ad_repacket_title_extra), activity.actionInfo.titleExtra);
        SongCommitActivity.showStrongText(activity.findViewById(R.id.tv_ad_repacket_tips_extra), activity.actionInfo.textExtra);
        Flowable<ActionEvents.ActionStatus> infoFlowable = null;
        ActionExecutorManager manager = activity.actionExecutorManager;
        ActionInfo info = activity.actionInfo;
        // If no executor is registered for the action's type, infoFlowable stays null and no
        // status subscription is made.
        if (info != null) {
            IActionExecutor executor = manager.executors.get(info.type);
            if (executor != null) {
                infoFlowable = executor.observe(info);
            }
        }
        if (infoFlowable != null) {
            // Backpressure keeps only the newest status, each status is delivered to the activity
            // as consumer on the main thread, and errors go to RxJava's handler for missing error
            // callbacks.
            Disposable subscribeInfoFlowable = infoFlowable.onBackpressureLatest()
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(activity, Functions.ON_ERROR_MISSING, Functions.EMPTY_ACTION, FlowableInternalHelper.RequestMax.INSTANCE);
            // The subscription is kept on the activity so that it can be cancelled later; the cast
            // relies on this subscribe overload returning a LambdaSubscriber.
            activity.adDisposable = (io.reactivex.internal.subscribers.LambdaSubscriber) subscribeInfoFlowable;
        }
    }
}
