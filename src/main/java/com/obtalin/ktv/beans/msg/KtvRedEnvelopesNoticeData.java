/*
 * Renders a red envelope or treasure box notice: a colored title, a description with the prize
 * count, the user's nickname and closing text. type picks between box and envelope strings for
 * both the title and the closing text, with RED_BOX as the box value; the same constant is read by
 * KtvRedEnvelopesData.
 */
package com.obtalin.ktv.beans.msg;

import android.graphics.Color;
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
import com.obtalin.util.ResUtils;

/**
 * 红包/宝箱通知数据
 */

public class KtvRedEnvelopesNoticeData implements IKtvChatData {
    /**
     * Package-visible so KtvRedEnvelopesData can compare its own type against it.
     */
    static final int RED_BOX = 3;

    /**
     * 通知中展示的用户
     */
    public SimpleUserInfo user;

    /**
     * 宝箱或者红包
     */
    public int type;

    /**
     * 奖品数量
     */
    public int count;

    @Override
    public final void render(TextView view, MessageSpanDecoder decoder, KtvLiveFragment fragment, Paint.FontMetricsInt fmi) {
        SimplifySpanBuilder builder = new SimplifySpanBuilder(view.getContext(), view);

        int id;
        // Any type other than RED_BOX falls back to the envelope strings.
        if (type == RED_BOX) {
            id = R.string.ktv_red_envelopes_box_remind;
        } else {
            id = R.string.ktv_red_envelopes_remind;
        }

        // 提醒标题
        TextUnit sysUnit = new TextUnit(ResUtils.getString(id));
        sysUnit.textColor = Color.parseColor("#fba288");
        sysUnit.gravity = 2;
        builder.append(sysUnit);

        // 带数量的说明文字
        TextUnit beforeUnit = new TextUnit(ResUtils.getFormattedString(R.string.ktv_red_envelopes_notice_before, count));
        beforeUnit.gravity = 2;
        builder.append(beforeUnit);

        // 用户信息
        KtvChatUtils.appendNickname(builder, view, user, fragment, true);

        // 结尾文字
        if (type == RED_BOX) {
            id = R.string.ktv_red_envelopes_box_notice_after;
        } else {
            id = R.string.ktv_red_envelopes_notice_after;
        }
        TextUnit afterUnit = new TextUnit(ResUtils.getString(id));
        afterUnit.gravity = 2;
        builder.append(afterUnit);

        SpannableStringBuilder ssb = builder.build();

        // 行高
        int fontAscent = fmi.ascent;
        int fontDescent = fmi.descent;
        int top = fmi.top;
        int bot = fmi.bottom;
        CustomLineHeightSpan customLineHeightSpan = new CustomLineHeightSpan(fontAscent, fontDescent, top, bot);
        // Applied after build so the line-height span covers the whole notice.
        ssb.setSpan(customLineHeightSpan, 0, ssb.toString().length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);

        view.setText(ssb);
    }
}
