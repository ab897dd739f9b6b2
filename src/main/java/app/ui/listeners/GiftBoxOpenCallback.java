/*
 * Handles the reply to a gift box open request for the fragment. The giftBoxView is enabled again
 * first, whatever the outcome. On code 0 the reply's data object is parsed into a
 * KtvGiftBoxOpenResult holding the next open time, the reward strings and the message. That result
 * is shown in a KtvGiftBoxOpenResultDialog, and its open time is posted on the default EventBus.
 * Code 1 shows a toast, while -1 and every other code show nothing.
 */
package app.ui.listeners;

import android.os.Bundle;
import android.widget.Toast;

import com.obtalin.R;
import com.obtalin.dialog.KtvGiftBoxOpenResultDialog;
import com.obtalin.im.IMProto;
import com.obtalin.ktv.beans.KtvGiftBoxOpenResult;
import com.obtalin.ktv.beans.KtvGiftBoxOpenTime;
import com.obtalin.ktv.fragments.KtvLiveFragment;
import com.obtalin.util.TipHelper;

import de.greenrobot.event.EventBus;

import org.json.JSONArray;
import org.json.JSONObject;

public final class GiftBoxOpenCallback implements IMProto.IRoomRequestResponse {
    public final KtvLiveFragment fragment;

    public GiftBoxOpenCallback(KtvLiveFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onResponse(int errCode, JSONObject rsp) {
        KtvLiveFragment self = fragment;
        // Done before any branch, so every reply, errors included, leaves the view enabled.
        self.giftBoxView.setEnabled(true);
        if (errCode == 0) {
            JSONObject data = rsp.optJSONObject("data");
            String message = rsp.optString("message");
            KtvGiftBoxOpenResult result = null;
            try {
                KtvGiftBoxOpenResult parsed = new KtvGiftBoxOpenResult();
                // If the reply has no data object, this line throws a NullPointerException. The
                // outer catch takes it, result stays null and no dialog is shown.
                KtvGiftBoxOpenTime openTime = KtvGiftBoxOpenTime.fromJson(data.optJSONObject("next"));
                parsed.openTime = openTime;
                JSONArray rewards = data.optJSONArray("rewards");
                String[] rewardArray = null;
                try {
                    // A missing rewards array leaves rewardArray null, and a failure partway
                    // through the loop also resets it to null, so rewards is either complete or
                    // null, never partly filled.
                    if (rewards != null) {
                        rewardArray = new String[rewards.length()];
                        final int count = rewards.length();
                        for (int index = 0; index != count; ++index) {
                            rewardArray[index] = rewards.getString(index);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    rewardArray = null;
                }
                parsed.rewards = rewardArray;
                parsed.message = message;
                result = parsed;
            } catch (Exception e) {
                e.printStackTrace();
            }
            // result is null only when parsing threw.
            if (result != null) {
                Bundle args = new Bundle();
                args.putParcelable("GIFT_BOX_RESULT", result);
                KtvGiftBoxOpenResultDialog dialog = new KtvGiftBoxOpenResultDialog();
                dialog.setArguments(args);
                dialog.showSafely(self.getChildFragmentManager());
                // Posted only when a next open time was parsed; subscribers for KtvGiftBoxOpenTime
                // receive it through the default bus.
                if (result.openTime != null)
                    EventBus.getDefault().post(result.openTime);
            }
        } else if (errCode == -1) {
            // Do nothing
        } else if (errCode == 1) {
            // Code 1 is the only failure the user is told about; codes other than 0, -1 and 1 pass
            // silently.
            TipHelper.showStringRes(R.string.gift_box_open_get_rewards_not_in_room, Toast.LENGTH_SHORT);
        }
    }
}
