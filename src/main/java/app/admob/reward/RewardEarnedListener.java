/*
 * Runs when the user earns the reward of a shown rewarded ad. It marks the shared payload as
 * granted, sends the payload to the server's "admob.finishAd" endpoint on the io scheduler, shows
 * the reward message if there is one, and posts an AdmobUserEarnedReward event on the default
 * EventBus.
 */
package app.admob.reward;

import android.text.TextUtils;
import android.widget.Toast;

import androidx.annotation.NonNull;

import app.alravex.admob.beans.AdmobEvents;
import app.alravex.admob.executors.RewardVideoActionExecutor;
import app.ui.AlraVexResponseParser;

import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.obtalin.AdPayloadInfoParserTwo;
import com.obtalin.AlraVexApi;
import com.obtalin.url.URLParam;
import com.obtalin.util.TipHelper;

import de.greenrobot.event.EventBus;

import io.reactivex.schedulers.Schedulers;

public final class RewardEarnedListener implements OnUserEarnedRewardListener {
    public final AdmobEvents.AdPayloadInfo payloadInfo;

    public RewardEarnedListener(RewardVideoActionExecutor executor, AdmobEvents.AdPayloadInfo payloadInfo) {
        this.payloadInfo = payloadInfo;
    }

    @Override
    public void onUserEarnedReward(@NonNull RewardItem rewardItem) {
        AdmobEvents.AdPayloadInfo payloadInfo = this.payloadInfo;
        // This flag is set on the same payload object that RewardVideoFullScreenCallback holds, so
        // a later dismissal sees the grant and does not report code 3.
        payloadInfo.rewardGranted = true;
        String payload = payloadInfo.payload;
        URLParam param = new URLParam("admob.finishAd");
        param.putString("payload", payload);
        // The request is fire-and-forget: the server response is parsed by the two mappers but no
        // subscriber here reads the result.
        AlraVexApi.request(param).map(new AlraVexResponseParser())
            .map(new AdPayloadInfoParserTwo())
            .subscribeOn(Schedulers.io())
            .subscribe();

        String msg = payloadInfo.rewardMsg;
        // A null or empty message skips the toast, but the event is still posted.
        if (!TextUtils.isEmpty(msg)) {
            TipHelper.showText(msg, Toast.LENGTH_LONG);
        }
        EventBus.getDefault().post(new AdmobEvents.AdmobUserEarnedReward(payloadInfo));
    }
}
