/*
 * Immutable notice message holding a sender name and a text. render writes "name:" in a fixed
 * color, then a space and the text. setBackground always gives the view a fixed notice drawable
 * through Glide instead of a downloaded bubble. Unlike the other messages, render does no tag
 * decoding and ignores the decoder and fragment arguments.
 */
package com.obtalin.ktv.beans.msg;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.widget.TextView;

import app.alravex.glide.DrawableBackgroundViewTarget;
import app.alravex.utils.MessageSpanDecoder;

import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.util.Executors;
import com.obtalin.R;
import com.obtalin.component.simplifyspan.SimplifySpanBuilder;
import com.obtalin.component.simplifyspan.customspan.CustomLineHeightSpan;
import com.obtalin.component.simplifyspan.unit.TextUnit;
import com.obtalin.ktv.fragments.KtvLiveFragment;

/**
 * 公告消息数据
 */

public class KtvNormalNoticeData implements IKtvChatData {

    /**
     * 发送者名称
     */
    public final String name;

    /**
     * 消息内容
     */
    public final String text;

    public KtvNormalNoticeData(String name, String text) {
        this.name = name;
        this.text = text;
    }

    @Override
    public void render(TextView view, MessageSpanDecoder decoder, KtvLiveFragment fragment, Paint.FontMetricsInt fmi) {
        SimplifySpanBuilder builder = new SimplifySpanBuilder(view.getContext(), view);

        // 发送者名称
        TextUnit nameTag = new TextUnit(name + ":");
        nameTag.textColor = Color.parseColor("#fba288");
        nameTag.gravity = 2;
        builder.append(nameTag);

        // 内容
        TextUnit contentTag = new TextUnit(" " + text);
        contentTag.gravity = 2;
        builder.append(contentTag);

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
    public final boolean setBackground(TextView view, RequestManager rm) {
        // The notice drawable is set as the placeholder, and true is returned unconditionally, so
        // callers treat the background as handled.
        RequestBuilder<Drawable> builder = rm.load("")
                .placeholder(R.drawable.ktv_notice_bg);

        DrawableBackgroundViewTarget target = new DrawableBackgroundViewTarget(view);
        // ignoreSize is false here, unlike the chat bubble target, which sets it true.
        target.ignoreSize = false;

        builder.into(target);
        return true;
    }
}
