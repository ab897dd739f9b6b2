/*
 * Handles the KTV room chat input: it throttles sends, builds a chat payload, shows it locally and
 * sends it over the room protocol. sendMessage sets canSend, and shouldClearAfterSend returns it,
 * so the input box is cleared only after a message really went out. interceptSend blocks sending
 * while a cached ban record for targetUserId is present. The keyboard callbacks track keyboardOpen
 * and inputVisible, so liveFragment is told the keyboard closed only when both flags are false,
 * whichever changes last.
 */
package com.obtalin.controller;

import android.text.TextUtils;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.obtalin.AppApplication;
import com.obtalin.AppData;
import com.obtalin.R;
import com.obtalin.im.controller.InputController;
import com.obtalin.ktv.KtvDataManager;
import com.obtalin.ktv.KtvProtoController;
import com.obtalin.ktv.SimpleUserManager;
import com.obtalin.ktv.beans.SimpleUserInfo;
import com.obtalin.ktv.beans.gson.KtvChatInfo;
import com.obtalin.ktv.fragments.KtvLiveFragment;
import com.obtalin.manager.UserInfoManager;
import com.obtalin.model.TokenInfo;
import com.obtalin.model.UserInfo;
import com.obtalin.util.AtTextWatcher;
import com.obtalin.util.Constants;
import com.obtalin.util.StrCacheManager;
import com.utils.LogUtils;

import org.json.JSONObject;

public class KtvCommentController extends InputController {
    /**
     * Used only to build the cache key for the ban record read in interceptSend.
     */
    public int targetUserId;

    /**
     * 上一条消息是否已发送
     */
    public boolean canSend;
    /**
     * 上次发送的时间
     */
    public long lastSendTime;
    public long sendIntervalMs;
    public AtTextWatcher atTextWatcher;
    public KtvLiveFragment liveFragment;
    public int offsetX;
    public int offsetY;
    public boolean keyboardOpen;
    public boolean inputVisible;

    @Override
    public final void sendMessage(CharSequence message) {
        LogUtils.logPrint("KtvCommentController", "DoSendMessage : " + message);
        // Example: sendIntervalMs 5000 and last send 2300 ms ago gives interval 5 and remain
        // max(0, 5 - 2) = 3 seconds in the notice; with an interval under 2000 ms the send is
        // refused without any notice.
        if (System.currentTimeMillis() - lastSendTime < sendIntervalMs) {
            long interval = sendIntervalMs / 1000;
            if (interval > 1) {
                long remain = Math.max(0L, interval - (System.currentTimeMillis() - lastSendTime) / 1000L);
                KtvDataManager.instance.showSystemNotice(
                        AppApplication.getAvalibleContext().getString(R.string.send_coment_too_fast, String.valueOf(remain)));
            }
            // Setting this false makes shouldClearAfterSend keep the text, so the user can send it
            // again.
            canSend = false;
            return;
        }
        SimpleUserInfo userInfo = null;
        UserInfo myUser = UserInfoManager.getInstance().getMyInfo();
        KtvChatInfo chatInfo = new KtvChatInfo();
        TokenInfo tokenInfo = AppData.instance.tokenInfo;
        chatInfo.uid = tokenInfo.uid;
        // The uid string is the fallback name when the local profile has not been loaded.
        chatInfo.name = String.valueOf(tokenInfo.uid);
        if (myUser != null) {
            chatInfo.name = myUser.nickname;
            chatInfo.chatBox = myUser.getChatBoxName();
        }
        userInfo = SimpleUserManager.getInstance().getUserInfo(tokenInfo.uid);
        chatInfo.userTileIcons = userInfo != null ? userInfo.tileIcons : null;
        // atTextWatcher must be assigned before any send, or this line throws.
        chatInfo.atUsers = atTextWatcher.getAtUsers();
        chatInfo.text = message.toString();
        String jsonChat = chatInfo.toString();
        // The same timestamp tags both the local echo and the outgoing message, tying the two
        // together.
        long msgTag = System.currentTimeMillis();
        KtvDataManager.instance.onChatMessage(msgTag, jsonChat, true, tokenInfo.uid);
        KtvProtoController.sendChatMessage(20, msgTag, jsonChat);
        // The throttle window starts only after a send succeeds; refused attempts do not reset it.
        lastSendTime = System.currentTimeMillis();
        canSend = true;
    }

    @Override
    public final boolean shouldClearAfterSend() {
        return canSend;
    }

    @Override
    public final int getMaxInputLength() {
        return 70;
    }

    @Override
    public final boolean interceptSend(View view) {
        String key = Constants.getDisableBannedKey(targetUserId);
        String disableBanded = StrCacheManager.getInstance(view.getContext()).getString(key);
        // No cached record means sending is not intercepted.
        if (TextUtils.isEmpty(disableBanded)) {
            return false;
        }
        try {

            final JSONObject object = new JSONObject(disableBanded);
            long time = object.optLong("time");
            final long cur = System.currentTimeMillis();
            final long delta = cur - time;
            // This default text is kept when the record is five minutes old or more.
            String prompt = view.getContext().getString(R.string.ktv_now_disable_banned, String.valueOf(5), String.valueOf(0));
            // A negative delta means the stored time is ahead of the device clock.
            if (delta < 0) {
                prompt = view.getContext().getString(R.string.time_setting_error);
            } else if (delta < 5 * 60 * 1000) {
                // Example: delta 75,000 ms leaves 225,000 ms, which is 225 s, so minute 3 and
                // second 45; a second value of 5 would be shown as 05.
                int second = (int) ((5 * 60 * 1000 - delta) / 1000);
                int minute = Math.min(59, second / 60);
                second = Math.min(59, second % 60);
                prompt = view.getContext().getString(R.string.ktv_now_disable_banned, String.valueOf(minute), String.valueOf(second >= 10 ? second : "0" + second));
            }
            KtvDataManager.instance.addNotice(view.getContext().getString(R.string.system_prompt), prompt);
            // Any record that parses blocks the send; a parse failure falls through to false and
            // lets it proceed.
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public final void onInputReset() {
        inputVisible = false;
        // If the keyboard has already closed, the fragment is now told the keyboard closed.
        if (!keyboardOpen) {
            if (null != liveFragment) {
                liveFragment.onKeyboardClosed();
            }
        }
    }

    @Override
    public final void onKeyboardShown() {
        // Offsets are taken from the last onKeyboardSizeChanged call and are 0 until one arrives.
        inputVisible = true;
        if (null != liveFragment) {
            liveFragment.onKeyboardOpened(offsetX, offsetY);
        }
    }

    @Override
    public final void onKeyboardHidden() {
        keyboardOpen = false;
        if (null != liveFragment) {
            if (!inputVisible) {
                liveFragment.onKeyboardClosed();
            }
        }
    }

    @Override
    public final void onKeyboardSizeChanged(int offsetX, int offsetY) {
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        // Any size report is taken to mean the keyboard is open.
        keyboardOpen = true;
        if (null != liveFragment) {
            liveFragment.onKeyboardOpened(offsetX, offsetY);
        }
    }

    public KtvCommentController(FragmentActivity activity, View parentView) {
        super(activity, parentView);
    }
}
