/*
 * Describes a user's mount accessory entry. from fills it from a SimpleUserInfo, and buildUI shows
 * it as one line: an enlarged round avatar, the nickname, optional text0, the accessory name and
 * optional text1. The animation getters return the config's subType and url along with the
 * accessory id, and the source type is 1, against 0 for KtvGiftInfo.
 */
package com.obtalin.ktv.beans.gson;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.obtalin.R;
import com.obtalin.component.simplifyspan.SimplifySpanBuilder;
import com.obtalin.component.simplifyspan.customspan.CustomLineHeightSpan;
import com.obtalin.component.simplifyspan.unit.TextUnit;
import com.obtalin.component.simplifyspan.unit.UrlImageUnit;
import com.obtalin.ktv.beans.SimpleUserInfo;
import com.obtalin.ktv.data.IKtvAnimationInfo;
import com.obtalin.model.Accessory;
import com.obtalin.util.StringUtils;
import com.obtalin.util.Util;
import com.utils.IKeepClazz;

import org.json.JSONObject;

public class KtvMountInfo implements IKeepClazz, IKtvAnimationInfo {
    private int uid;
    private String nick;
    private String head;
    private int id;
    private String name;
    private int subType;
    private String url;
    private String text0;
    private String text1;

    private static final int mColorSpecialText = Color.parseColor("#fff600");

    /**
     * Copies the user fields and the accessory's id, name and config values. If userInfo, its
     * mountAccessory or that accessory's config is null, the exception is logged and null is
     * returned, so callers must check the result.
     */
    public static KtvMountInfo from(SimpleUserInfo userInfo) {
        try {
            KtvMountInfo mountInfo = new KtvMountInfo();
            mountInfo.uid = userInfo.userId;
            mountInfo.nick = userInfo.nickname;
            mountInfo.head = userInfo.avatarUrl;
            Accessory accessory = userInfo.mountAccessory;
            mountInfo.id = accessory.id;
            mountInfo.name = accessory.name;
            JSONObject config = accessory.config;
            mountInfo.subType = config.optInt("subType");
            mountInfo.url = config.optString("url");
            // text0 and text1 fall back to an empty string, which buildUI treats as absent and
            // skips.
            mountInfo.text0 = config.optString("text0", "");
            mountInfo.text1 = config.optString("text1", "");

            return mountInfo;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public void buildUI(View view, TextView tvContent, Paint.FontMetricsInt fmi) {
        final int color = mColorSpecialText;
        Context context = tvContent.getContext();
        SimplifySpanBuilder builder = new SimplifySpanBuilder(context, tvContent);
        int h = fmi.descent - fmi.ascent;
        // The avatar is 1.6 times the text height, and diff is half the extra, rounded down. For
        // example, h 38 gives imageSize 60 and diff 11, and growing both ascent and descent by 11
        // gives a 60-pixel line that matches the avatar.
        int imageSize = (int) (1.6f * h);
        int diff = (imageSize - h)/2;
        UrlImageUnit imgUnit = new UrlImageUnit(head, imageSize, imageSize);
        imgUnit.gravity = 2;
        imgUnit.isCircle = true;
        imgUnit.marginRight = Util.dpToPxContext(context, 2);
        builder.append(imgUnit);
        // The nickname passes through StringUtils.ellipsize with a limit of 8, tighter than the 10
        // used for KtvGiftInfo's name.
        TextUnit tempUnit = new TextUnit(StringUtils.ellipsize(8, nick));
        tempUnit.textColor = color;
        tempUnit.gravity = 2;
        builder.append(tempUnit);
        // text0 and text1 are white connecting text, added only when non-empty. The nickname and
        // the accessory name use the highlight color.
        if (!TextUtils.isEmpty(text0)) {
            tempUnit = new TextUnit(text0);
            tempUnit.textColor = Color.WHITE;
            tempUnit.gravity = 2;
            builder.append(tempUnit);
        }
        tempUnit = new TextUnit(name);
        tempUnit.textColor = color;
        tempUnit.gravity = 2;
        builder.append(tempUnit);
        if (!TextUtils.isEmpty(text1)) {
            tempUnit = new TextUnit(text1);
            tempUnit.textColor = Color.WHITE;
            tempUnit.gravity = 2;
            builder.append(tempUnit);
        }
        SpannableStringBuilder msgStrBuilder = builder.build();
        // 行高按放大的头像尺寸上下扩展
        msgStrBuilder.setSpan(new CustomLineHeightSpan(fmi.ascent-diff, fmi.descent+diff, fmi.top-diff, fmi.bottom+diff), 0, msgStrBuilder.toString().length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        tvContent.setText(msgStrBuilder);
        view.setBackgroundResource(R.drawable.ktv_mount_text_bg);
    }

    /**
     * Source type 1 tells mount entries apart from gifts, which return 0.
     */
    @Override
    public int getSourceType() {
        return 1;
    }

    @Override
    public int getAnimationType() {
        return subType;
    }

    @Override
    public String getAnimationUrl() {
        return url;
    }

    @Override
    public int getId() {
        return id;
    }
}
