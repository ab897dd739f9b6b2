/*
 * Parses and renders a pickup message for a red envelope or treasure box. fromJson reads the item,
 * the message sender and the packet owner. render writes the sender's nickname, a localized hint,
 * the owner's nickname and a formatted count-and-item string chosen by type. The same data also
 * serves SingleTipView: show renders into that view using the fragment stored on this object, so
 * fragment must be set before show.
 */
package com.obtalin.ktv.beans.msg;

import android.graphics.Paint;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.widget.TextView;

import app.alravex.utils.MessageSpanDecoder;

import com.obtalin.R;
import com.obtalin.component.SingleTipView;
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
 * 红包/宝箱领取消息数据
 */

public class KtvRedEnvelopesData implements IKtvChatData, SingleTipView.ISingleTip {

    /**
     * 消息发送者
     */
    public SimpleUserInfo sender;

    /**
     * 红包所有者
     */
    public SimpleUserInfo owner;

    /**
     * Used only by show, as the fragment argument passed to render.
     */
    public KtvLiveFragment fragment;
    /**
     * Compared with KtvRedEnvelopesNoticeData.RED_BOX to choose box or envelope wording.
     */
    public int type;
    public int count;
    public String itemName;

    /**
     * packetInfo is required and read with getJSONObject; a missing owner makes ownerObj null so
     * the next call on it throws, and either way the exception is printed and null is returned.
     */
    public static KtvRedEnvelopesData fromJson(JSONObject obj) {
        try {
            KtvRedEnvelopesData redEnvelopesData = new KtvRedEnvelopesData();
            JSONObject packetInfoObj = obj.getJSONObject("packetInfo");
            redEnvelopesData.type = packetInfoObj.optInt("type");

            // 奖品信息
            obj.optInt("itemId");
            // Count and item name come from the top-level object, while type comes from
            // packetInfo.
            redEnvelopesData.count = obj.optInt("itemQty");
            redEnvelopesData.itemName = obj.optString("itemName");

            // 消息发送者
            JSONObject senderObj = obj.optJSONObject("sender");
            redEnvelopesData.sender = new SimpleUserInfo();
            redEnvelopesData.sender.toObject(senderObj);
            // A sender equal to the local user is shown with the localized "me" string; the owner
            // keeps its parsed nickname.
            if (redEnvelopesData.sender.userId == UserInfoManager.getInstance().myUid) {
                redEnvelopesData.sender.nickname = ResUtils.getString(R.string.me);
            }

            // 红包所有者
            JSONObject ownerObj = packetInfoObj.optJSONObject("owner");
            redEnvelopesData.owner = new SimpleUserInfo();
            // The owner is filled field by field rather than through toObject, reading userId,
            // nickname and userTileIcons.
            redEnvelopesData.owner.userId = ownerObj.optInt("userId");
            redEnvelopesData.owner.nickname = ownerObj.optString("nickname");
            redEnvelopesData.owner.tileIcons = KtvChatUtils.toStringArray(ownerObj.optJSONArray("userTileIcons"));

            return redEnvelopesData;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    @Override
    public final void render(TextView view, MessageSpanDecoder decoder, KtvLiveFragment fragment, Paint.FontMetricsInt fmi) {
        SimplifySpanBuilder builder = new SimplifySpanBuilder(view.getContext(), view);

        // “A”
        KtvChatUtils.appendNickname(builder, view, sender, fragment, false);

        // 提示文字
        TextUnit fastUnit = new TextUnit(ResUtils.getString(R.string.get_fast));
        fastUnit.gravity = 2;
        builder.append(fastUnit);

        // “B”
        KtvChatUtils.appendNickname(builder, view, owner, fragment, true);

        int id;
        if (type == KtvRedEnvelopesNoticeData.RED_BOX) {
            id = R.string.box_get_what;
        } else {
            id = R.string.red_get_what;
        }
        // count and then itemName are passed as the format arguments of the chosen string.
        TextUnit takeInfoUnit = new TextUnit(ResUtils.getFormattedString(id, count, itemName));
        takeInfoUnit.gravity = 2;
        builder.append(takeInfoUnit);

        SpannableStringBuilder ssb = builder.build();

        // 行高
        int fontAscent = fmi.ascent;
        int fontDescent = fmi.descent;
        int top = fmi.top;
        int bot = fmi.bottom;
        CustomLineHeightSpan customLineHeightSpan = new CustomLineHeightSpan(fontAscent, fontDescent, top, bot);
        ssb.setSpan(customLineHeightSpan, 0, ssb.toString().length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);

        view.setText(ssb);
    }

    @Override
    public final void show(SingleTipView singleTipView, MessageSpanDecoder decoder, Paint.FontMetricsInt fmi) {
        // The stored fragment is used because show receives none.
        render(singleTipView, decoder, fragment, fmi);
    }
}
