/*
 * Models a follow event between two users: fromJson reads sender and receiver objects, and render
 * writes the follower's nickname, a localized followed text, then the followed user's nickname
 * into the TextView. When the followed user is the local user, the receiver nickname is replaced
 * by a localized "me" string before rendering.
 */
package com.obtalin.ktv.beans.msg;

import android.graphics.Paint;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.widget.TextView;

import app.alravex.utils.MessageSpanDecoder;

import com.obtalin.R;
import com.obtalin.component.simplifyspan.SimplifySpanBuilder;
import com.obtalin.component.simplifyspan.customspan.CustomLineHeightSpan;
import com.obtalin.component.simplifyspan.unit.TextUnit;
import com.obtalin.ktv.beans.SimpleUserInfo;
import com.obtalin.ktv.fragments.KtvLiveFragment;
import com.obtalin.ktv.utils.KtvChatUtils;
import com.obtalin.manager.UserInfoManager;
import com.obtalin.util.ResUtils;

import org.json.JSONObject;

/**
 * “A关注了B”
 */

public class KtvFocusData implements IKtvChatData {

    /**
     * 关注者
     */
    public SimpleUserInfo sender;

    /**
     * 被关注者
     */
    public SimpleUserInfo receiver;

    /**
     * Both "sender" and "receiver" are required; getJSONObject throws when either is missing, the
     * exception is printed and null is returned.
     */
    public static KtvFocusData fromJson(JSONObject obj) {
        try {
            KtvFocusData focusData = new KtvFocusData();

            JSONObject senderObj = obj.getJSONObject("sender");
            focusData.sender = new SimpleUserInfo();
            focusData.sender.toObject(senderObj);

            JSONObject receiverObj = obj.getJSONObject("receiver");
            focusData.receiver = new SimpleUserInfo();
            focusData.receiver.toObject(receiverObj);

            // Compared with UserInfoManager's myUid; only the receiver is replaced, and the sender
            // nickname is kept as parsed.
            if (focusData.receiver.userId == UserInfoManager.getInstance().myUid) {
                focusData.receiver.nickname = ResUtils.getString(R.string.me);
            }

            return focusData;
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return null;
    }

    @Override
    public final void render(TextView view, MessageSpanDecoder decoder, KtvLiveFragment fragment, Paint.FontMetricsInt fmi) {
        // fromJson sets both sender and receiver before returning, and render reads both.
        SimplifySpanBuilder builder = new SimplifySpanBuilder(view.getContext(), view);

        // “A”
        KtvChatUtils.appendNickname(builder, view, sender, fragment, true);

        // “关注了”
        TextUnit unit = new TextUnit(ResUtils.getString(R.string.attention_hint));
        unit.gravity = 2;
        builder.append(unit);

        // “B”
        KtvChatUtils.appendNickname(builder, view, receiver, fragment, true);

        SpannableStringBuilder ssb = builder.build();

        // 行高
        int fontAscent = fmi.ascent;
        int fontDescent = fmi.descent;
        int top = fmi.top;
        int bot = fmi.bottom;
        CustomLineHeightSpan customLineHeightSpan = new CustomLineHeightSpan(fontAscent, fontDescent, top, bot);
        // Same whole-text line-height span as the other messages, using the metrics unchanged.
        ssb.setSpan(customLineHeightSpan, 0, ssb.toString().length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);

        view.setText(ssb);
    }
}
