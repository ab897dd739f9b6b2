/*
 * Parses a user chat message from JSON and renders it as one spanned line: the sender's nickname,
 * a colored colon, then the message body with mentions and tags handed to the given
 * MessageSpanDecoder. The chatBox field doubles as the bubble background URL read by the inherited
 * setBackground. A line-height span built from the caller's font metrics is applied last, over the
 * whole text.
 */
package com.obtalin.ktv.beans.msg;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.widget.TextView;

import app.alravex.utils.AtSpanDecoder;
import app.alravex.utils.MessageSpanDecoder;

import com.obtalin.component.simplifyspan.SimplifySpanBuilder;
import com.obtalin.component.simplifyspan.customspan.CustomLineHeightSpan;
import com.obtalin.component.simplifyspan.unit.TextUnit;
import com.obtalin.ktv.beans.SimpleUserInfo;
import com.obtalin.ktv.fragments.KtvLiveFragment;
import com.obtalin.ktv.utils.KtvChatUtils;
import com.obtalin.util.AtTextWatcher;
import com.utils.LogUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 聊天消息数据
 */

public class KtvChatMsgData extends KtvChatBoxData {

    /**
     * 消息内容
     */
    public String text;

    /**
     * 发送者
     */
    public SimpleUserInfo userInfo;

    /**
     * 聊天气泡背景URL
     */
    public String chatBox;

    /**
     * 消息中@的信息
     */
    public ArrayList atUsers;

    /**
     * Builds a message from one chat object, and the sender argument becomes the user id. Any
     * exception during parsing is printed and null is returned, so callers must check for null.
     */
    public static KtvChatMsgData fromJson(int sender, JSONObject chatObj) {
        try {
            KtvChatMsgData msgData = new KtvChatMsgData();

            // 获取消息内容，其中可能含有@或者表情标签，渲染时由decoder解析
            msgData.text = chatObj.optString("text");
            LogUtils.logDebug("KtvChatMsgData", "chat uid:" + sender + ",text:" + msgData.text);

            // 用户信息
            msgData.userInfo = new SimpleUserInfo();
            msgData.userInfo.toObject(chatObj);
            // Set after toObject so the id from the sender parameter wins over anything toObject
            // wrote.
            msgData.userInfo.userId = sender;

            // 对方的聊天气泡背景
            msgData.chatBox = chatObj.optString("chatBox");

            // @用户信息
            JSONArray atArr = chatObj.optJSONArray("atUsers");
            // atUsers stays null when the message has no atUsers array.
            if (atArr != null) {
                msgData.atUsers = new ArrayList();
                int size = atArr.length();
                for (int i = 0; i < size; i++) {
                    JSONObject atObj = atArr.optJSONObject(i);
                    if (atObj != null) {
                        int uid = atObj.optInt("uid", 0);
                        // Entries without a positive uid are dropped; nick falls back to the uid
                        // as text, e.g. uid 1024 with no nick becomes "1024".
                        if (uid > 0) {
                            String nick = atObj.optString("nick", String.valueOf(uid));
                            AtTextWatcher.AtUser atUser = new AtTextWatcher.AtUser();
                            atUser.uid = uid;
                            atUser.nick = nick;
                            msgData.atUsers.add(atUser);
                        }
                    }
                }
            }

            return msgData;
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return null;
    }

    @Override
    public final String getBackgroundUrl() {
        return chatBox;
    }

    @Override
    public final void render(TextView view, MessageSpanDecoder decoder, KtvLiveFragment fragment, Paint.FontMetricsInt fmi) {
        Context context = view.getContext();
        SimplifySpanBuilder builder = new SimplifySpanBuilder(context, view);

        // 用户信息
        KtvChatUtils.appendNickname(builder, view, userInfo, fragment, true);

        // 冒号
        TextUnit colonUnit = new TextUnit(": ");
        colonUnit.textColor = Color.parseColor("#FFF95D");
        colonUnit.gravity = 2;
        builder.append(colonUnit);

        // 解析消息内容
        AtSpanDecoder.AtParams params = new AtSpanDecoder.AtParams(0);
        params.users = atUsers;
        params.atListener = fragment;
        decoder.appendSpans(builder, text, params);

        SpannableStringBuilder ssb = builder.build();

        // 行高
        int fontAscent = fmi.ascent;
        int fontDescent = fmi.descent;
        int top = fmi.top;
        int bot = fmi.bottom;
        CustomLineHeightSpan customLineHeightSpan = new CustomLineHeightSpan(fontAscent, fontDescent, top, bot);
        // INCLUSIVE_INCLUSIVE also extends the span over text later inserted at either end.
        ssb.setSpan(customLineHeightSpan, 0, ssb.toString().length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);

        view.setText(ssb);
    }


}
