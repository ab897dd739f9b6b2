/*
 * Handles a tap on a sound-effect item in KtvSoundsDialog's list: only the presenter or the
 * current user may switch it, and anyone else gets a tip. For an allowed user it builds a JSON
 * chat payload naming the sender, a receiver and the chosen sound id, then sends it through
 * KtvProtoController. After that it posts a ShowEvent carrying the id.
 */
package com.obtalin.dialog;

import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.obtalin.R;
import com.obtalin.adapter.BaseRecyclerAdapter;
import com.obtalin.event.ShowEvent;
import com.obtalin.ktv.KtvDataManager;
import com.obtalin.ktv.KtvProtoController;
import com.obtalin.ktv.SimpleUserManager;
import com.obtalin.ktv.beans.KtvSoundEffect;
import com.obtalin.ktv.beans.SimpleUserInfo;
import com.obtalin.ktv.utils.KtvChatUtils;
import com.obtalin.manager.UserInfoManager;
import com.obtalin.model.UserInfo;
import com.obtalin.util.TipHelper;

import de.greenrobot.event.EventBus;

import org.json.JSONObject;

// 点击切换音场的监听器
public final class SoundItemClickListener extends BaseRecyclerAdapter.SimpleRecyclerItemClickListener {

    /**
     * Holds the adapter whose items are read by position.
     */
    public final KtvSoundsDialog dialog;

    public SoundItemClickListener(KtvSoundsDialog d) {
        dialog = d;
    }

    @Override
    public void onItemClick(View view, int position) {
        // A null item ends the click with no effect.
        final KtvSoundEffect se = dialog.adapter.getItem(position);
        if (null != se) {
            final int id = se.id;
            final int uid = UserInfoManager.getInstance().myUid;
            KtvDataManager km = KtvDataManager.instance;
            // Allowed only when my uid equals presenterUid or currentUid; a user whose uid matches
            // neither sees the tip and nothing is sent.
            if (uid != km.presenterUid && uid != km.currentUid) {
                TipHelper.showStringRes(R.string.ktv_sounds_tip_presenter_only, Toast.LENGTH_SHORT);
                return;
            }

            UserInfo userInfo = UserInfoManager.getInstance().getMyInfo();
            // Without my own profile no sender can be named, so the click is dropped silently.
            if (null == userInfo) {
                return;
            }
            try {
                JSONObject jsonObject = new JSONObject();
                JSONObject jsonObject2 = new JSONObject();
                jsonObject2.put("uid", userInfo.uid);
                jsonObject2.put("name", userInfo.nickname);
                KtvChatUtils.putUserTileIcons(userInfo.uid, jsonObject2);
                jsonObject.put("sender", jsonObject2);

                SimpleUserInfo receiver = null;
                int targetUid = KtvDataManager.instance.currentUid;
                if (targetUid <= 0) { // 如果房主不在，发给自己
                    receiver = new SimpleUserInfo();
                    receiver.userId = userInfo.uid;
                    receiver.nickname = userInfo.nickname;
                } else {
                    // Falls back to a record holding only the uid when the user is not found, and
                    // its name then falls back to the uid as text.
                    receiver = SimpleUserManager.getInstance().getUserInfo(targetUid);
                    if (null == receiver) {
                        receiver = new SimpleUserInfo();
                        receiver.userId = targetUid;
                    }
                }
                jsonObject2 = new JSONObject();
                jsonObject2.put("uid", receiver.userId);
                jsonObject2.put("name", TextUtils.isEmpty(receiver.nickname) ?
                        String.valueOf(receiver.userId) : receiver.nickname);
                KtvChatUtils.putUserTileIcons(receiver.userId, jsonObject2);
                jsonObject.put("receiver", jsonObject2);
                jsonObject.put("soundID", id);
                // Sent as message type 26 with the current time; the payload is the JSON string
                // with sender, receiver and soundID.
                KtvProtoController.sendChatMessage(26, System.currentTimeMillis(), jsonObject.toString());

                // Posted only if sending returns without throwing; any exception from building the
                // JSON or sending is printed and swallowed, which skips this event.
                EventBus.getDefault().post(new ShowEvent(2115, String.valueOf(id)));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
