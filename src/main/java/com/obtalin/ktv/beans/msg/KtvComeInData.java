/*
 * Renders a welcome line for a user entering: the localized welcome string, the user's nickname
 * added through KtvChatUtils.appendNickname, then the localized come-in string, with a line-height
 * span from the caller's font metrics over the whole text. It has no parser and no background
 * override, so setBackground keeps the interface default of returning false.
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
import com.obtalin.util.ResUtils;

/**
 * “欢迎xxx进入”数据
 */

public class KtvComeInData implements IKtvChatData {

    /**
     * 进入者
     */
    public SimpleUserInfo userInfo;

    @Override
    public final void render(TextView view, MessageSpanDecoder decoder, KtvLiveFragment fragment, Paint.FontMetricsInt fmi) {
        // userInfo must be set before render; the order of the appends fixes the reading order of
        // the line.
        SimplifySpanBuilder builder = new SimplifySpanBuilder(view.getContext(), view);

        // 文字“欢迎”
        TextUnit beginUnit = new TextUnit(ResUtils.getString(R.string.welcome));
        beginUnit.gravity = 2;
        builder.append(beginUnit);

        // 用户信息
        KtvChatUtils.appendNickname(builder, view, userInfo, fragment, true);

        // 文字“进入”
        TextUnit unit = new TextUnit(ResUtils.getString(R.string.come_in));
        unit.gravity = 2;
        builder.append(unit);

        SpannableStringBuilder ssb = builder.build();

        // 行高
        int fontAscent = fmi.ascent;
        int fontDescent = fmi.descent;
        int top = fmi.top;
        int bot = fmi.bottom;
        CustomLineHeightSpan customLineHeightSpan = new CustomLineHeightSpan(fontAscent, fontDescent, top, bot);
        // The span covers indices 0 to the text length, so every unit gets the same line height.
        ssb.setSpan(customLineHeightSpan, 0, ssb.toString().length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);

        view.setText(ssb);
    }
}
