/*
 * Renders a gift line: the giver's nickname, a give-to or give-to-each phrase, the gift image
 * sized from the font metrics, " x " and the count, then, when receivers exist, a give phrase
 * followed by one round, clickable avatar per receiver. Avatars are added by writing straight into
 * the builder's content, unitList and clickableRanges instead of calling append, so each avatar
 * sits inside its own ClickableUnit bound to an AtClickListener for that receiver. Because the
 * gift image is taller than the text, the final line-height span widens every metric by the height
 * difference.
 */
package com.obtalin.ktv.beans.msg;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.widget.TextView;

import app.alravex.utils.MessageSpanDecoder;

import com.obtalin.R;
import com.obtalin.component.simplifyspan.SimplifySpanBuilder;
import com.obtalin.component.simplifyspan.customspan.CustomLineHeightSpan;
import com.obtalin.component.simplifyspan.unit.BaseSpecialUnit;
import com.obtalin.component.simplifyspan.unit.ClickableUnit;
import com.obtalin.component.simplifyspan.unit.ImageUnit;
import com.obtalin.component.simplifyspan.unit.LabelUnit;
import com.obtalin.component.simplifyspan.unit.TextUnit;
import com.obtalin.component.simplifyspan.unit.UrlImageUnit;
import com.obtalin.ktv.beans.SimpleUserInfo;
import com.obtalin.ktv.beans.gson.KtvGiftInfo;
import com.obtalin.ktv.fragments.KtvLiveFragment;
import com.obtalin.ktv.utils.KtvChatUtils;
import com.obtalin.util.ResUtils;
import com.obtalin.util.Util;

import app.alravex.utils.AtClickListener;

/**
 * 送礼物
 */

public class KtvRandGiftData implements IKtvChatData {

    /**
     * 赠送者信息
     */
    public SimpleUserInfo giftSender;

    /**
     * 礼物数据
     */
    public KtvGiftInfo gift;

    /**
     * 图片展示的URL
     */
    public String imageUrl;

    /**
     * 图片是否展示过
     */
    public boolean imageShown;

    /**
     * render changes imageShown, so the first render of an object differs from later ones; gift
     * must be non-null.
     */
    @Override
    public final void render(TextView view, MessageSpanDecoder decoder, KtvLiveFragment fragment, Paint.FontMetricsInt fmi) {
        String imageUrl = this.imageUrl;
        KtvGiftInfo giftInfo = gift;
        SimpleUserInfo[] receivers = giftInfo.receivers;
        // 是否送给多人
        boolean giveEach = receivers != null && receivers.length > 1;
        Context context = view.getContext();

        SimplifySpanBuilder builder = new SimplifySpanBuilder(context, view);

        // “A”
        KtvChatUtils.appendNickname(builder, view, giftSender, fragment, true);

        // “送给 B”/“全麦送”
        String giftStr = giveEach ? ResUtils.getString(R.string.send_gift_to_each):ResUtils.getString(R.string.send_gift_to);
        TextUnit unit = new TextUnit(giftStr);
        unit.textColor = Color.WHITE;
        unit.gravity = BaseSpecialUnit.GRAVITY_BOTTOM;
        builder.append(unit);

        // 礼物图片
        int textHeight = fmi.descent - fmi.ascent;
        float textSizeRatio = 1.35f;
        int giftImageSize = (int) (textHeight * textSizeRatio);
        int diff = giftImageSize - textHeight;
        // The imageUrl field takes priority; an empty one falls back to the gift's randImage.
        if (TextUtils.isEmpty(imageUrl)) {
            imageUrl = giftInfo.randImage;
        }
        UrlImageUnit imageUnit = new UrlImageUnit(imageUrl, 0, giftImageSize);
        imageUnit.gravity = BaseSpecialUnit.GRAVITY_BOTTOM;
        imageUnit.verticalAlign = 1;
        // The first render marks the image as shown; every later render of the same object sets
        // shownBefore on the new unit.
        if (!imageShown) {
            imageShown = true;
        } else {
            // 图片已展示过
            imageUnit.shownBefore = true;
        }

        builder.append(imageUnit);

        // “NUM”
        TextUnit numUnit = new TextUnit(" x ");
        numUnit.textColor = Color.WHITE;
        numUnit.gravity = BaseSpecialUnit.GRAVITY_BOTTOM;
        builder.append(numUnit);

        String numstr = String.valueOf(giftInfo.count);
        TextUnit numSpecialUnit = new TextUnit(numstr);
        numSpecialUnit.textColor = Color.parseColor("#FFF95D");
        numSpecialUnit.gravity = BaseSpecialUnit.GRAVITY_BOTTOM;
        builder.append(numSpecialUnit);

        // The give phrase and avatars appear only with a non-null receivers array; an empty array
        // adds the phrase but no avatars.
        if (receivers != null) {

            // “赠送”
            String giveStr = ResUtils.getString(R.string.send_gift_give);
            TextUnit giveUnit = new TextUnit(giveStr);
            giveUnit.textColor = Color.WHITE;
            giveUnit.gravity = BaseSpecialUnit.GRAVITY_BOTTOM;
            builder.append(giveUnit);

            // 接收者头像，每个头像包在一个ClickableUnit中以便点击
            int lineHeight = (int) (textHeight * 1.25f);
            for (int i = 0; i < receivers.length; i++) {
                int userId = receivers[i].userId;

                String nickname = receivers[i].nickname;
                String avatar = receivers[i].avatarUrl;

                // 头像图片
                UrlImageUnit avatarUnit = new UrlImageUnit(avatar, lineHeight, lineHeight);
                avatarUnit.gravity = BaseSpecialUnit.GRAVITY_BOTTOM;
                avatarUnit.isCircle = true;
                // Spacing goes between avatars only, so n receivers get n − 1 gaps.
                if (i != receivers.length - 1) {
                    // 除最后一个外，头像后留2dp间距
                    avatarUnit.marginRight = Util.dpToPxContext(view.getContext(), 2.0F);
                }
                // 头像点击事件
                AtClickListener clickListener = new AtClickListener(fragment, userId, nickname);

                ClickableUnit clickableUnit = new ClickableUnit(clickListener);
                BaseSpecialUnit[] units = new BaseSpecialUnit[]{avatarUnit};

                // The loop below mirrors append for the units nested in one ClickableUnit: it
                // records each child's start offset in the builder's content, registers the child
                // in unitList, and collects the text the child contributes.
                StringBuilder contentStrBuilder = new StringBuilder();
                String content;
                // size is the builder content length before this avatar, e.g. 20 when 20 chars are
                // already written, so a child at offset 0 starts at 20.
                int size = builder.content.length();
                int[] location;
                for (Object object : units) {
                    if (object instanceof TextUnit) {
                        TextUnit textUnit = (TextUnit) object;
                        content = textUnit.text;
                        // A child with empty text is skipped entirely: it is not registered and
                        // contributes no characters.
                        if (!TextUtils.isEmpty(content)) {
                            textUnit.clickableUnit = null;
                            location = new int[1];
                            location[0] = contentStrBuilder.length() + size;
                            textUnit.startPositions = location;
                            builder.unitList.add(textUnit);
                            contentStrBuilder.append(content);
                        }
                    } else if (object instanceof UrlImageUnit) {
                        // UrlImageUnit is tested before ImageUnit; image children are flagged
                        // clickable, while text children have clickableUnit cleared.
                        UrlImageUnit imageUrl1 = (UrlImageUnit) object;
                        content = imageUrl1.text;
                        if (!TextUtils.isEmpty(content)) {
                            imageUrl1.clickable = true;
                            location = new int[1];
                            location[0] = contentStrBuilder.length() + size;
                            imageUrl1.startPositions = location;
                            builder.unitList.add(imageUrl1);
                            contentStrBuilder.append(content);
                        }
                    } else if (object instanceof ImageUnit) {
                        ImageUnit imageUnit1 = (ImageUnit) object;
                        content = imageUnit1.text;
                        if (!TextUtils.isEmpty(content)) {
                            imageUnit1.clickable = true;
                            location = new int[1];
                            location[0] = contentStrBuilder.length() + size;
                            imageUnit1.startPositions = location;
                            builder.unitList.add(imageUnit1);
                            contentStrBuilder.append(content);
                        }
                    } else if (object instanceof LabelUnit) {
                        LabelUnit labelUnit = (LabelUnit) object;
                        content = labelUnit.text;
                        if (!TextUtils.isEmpty(content)) {
                            location = new int[1];
                            location[0] = contentStrBuilder.length() + size;
                            labelUnit.startPositions = location;
                            builder.unitList.add(labelUnit);
                            contentStrBuilder.append(content);
                        }
                    } else if (object instanceof String) {
                        // Plain strings add characters without registering a unit.
                        contentStrBuilder.append(object.toString());
                    }
                }

                // The wrapper's text is the children's concatenated text, and it starts where the
                // first child starts.
                clickableUnit.text = contentStrBuilder.toString();
                clickableUnit.startPositions = new int[]{size};
                int len = clickableUnit.text.length();
                SimplifySpanBuilder.UnitRange t = new SimplifySpanBuilder.UnitRange();
                t.start = size;
                t.length = len;
                // Appending the text and recording the range start = size, length = len keeps
                // content, unitList and clickableRanges in step; with size 20 and a one-character
                // avatar text the range covers index 20 only.
                builder.content.append(clickableUnit.text);
                builder.unitList.add(clickableUnit);
                builder.clickableRanges.put(clickableUnit, t);
            }
        }

        SpannableStringBuilder ssb = builder.build();

        // 行高
        int fontAscent = fmi.ascent - diff;
        int fontDescent = fmi.descent + diff;
        int top = fmi.top - diff;
        int bot = fmi.bottom + diff;
        CustomLineHeightSpan customLineHeightSpan = new CustomLineHeightSpan(fontAscent, fontDescent, top, bot);
        ssb.setSpan(customLineHeightSpan, 0, ssb.toString().length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        view.setText(ssb);
    }
}
