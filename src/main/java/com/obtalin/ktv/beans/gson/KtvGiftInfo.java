/*
 * Models a gift event. fromJson and toJson convert it to and from a JSON object using matching
 * keys, and buildUI renders it as one styled line of text and images in a TextView. The line
 * reads: name, a send phrase that changes when there are several receivers, the count, a unit
 * word, the gift icon and, when receivers is set, their round avatars. The IKtvAnimationInfo
 * getters return giftType, fileResource and giftId as the animation type, URL and id, and the
 * source type is 0.
 */
package com.obtalin.ktv.beans.gson;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.view.View;
import android.widget.TextView;

import com.obtalin.R;
import com.obtalin.component.simplifyspan.SimplifySpanBuilder;
import com.obtalin.component.simplifyspan.customspan.CustomLineHeightSpan;
import com.obtalin.component.simplifyspan.unit.TextUnit;
import com.obtalin.component.simplifyspan.unit.UrlImageUnit;
import com.obtalin.ktv.beans.SimpleUserInfo;
import com.obtalin.ktv.data.IKtvAnimationInfo;
import com.obtalin.ktv.utils.KtvChatUtils;
import com.obtalin.util.ResUtils;
import com.obtalin.util.StringUtils;
import com.obtalin.util.Util;
import com.utils.IKeepClazz;

import org.json.JSONArray;
import org.json.JSONObject;

public class KtvGiftInfo implements IKeepClazz, IKtvAnimationInfo {

    /**
     * Values for giftType, which getAnimationType returns unchanged.
     */
    public static final int GIFT_TYPE_PNG = 0;
    public static final int GIFT_TYPE_LOTTIE = 1;
    public static final int GIFT_TYPE_WEBP = 2;
    public static final int GIFT_TYPE_SVGA = 3;
    public static final int GIFT_TYPE_RANDOM = 4;
    public static final int GIFT_TYPE_PAG = 5;

    public String name;
    public String icon;
    public int count;
    public int uid; // 发礼物用户id
    public int giftId;
    public int isBig;
    public int giftType;
    /**
     * hitCount, replaceImage and replaceText are not read by fromJson or written by toJson, so
     * their values are lost on a round trip through JSON.
     */
    public int hitCount = 0;
    public String fileResource; // 动画地址
    public String randImage; // 随机礼物
    public JSONObject config;
    public String[] userTileIcons;
    public String chatBox;

    public SimpleUserInfo[] receivers; // 收礼物的用户的id和头像

    public String replaceImage = null;
    public String replaceText = null;

    /**
     * Highlight color for the name and the count in captureUI. The other fixed text is white.
     */
    private static final int mColorGiftTextMsg = Color.parseColor("#fff600");

    /**
     * Delegates to captureUI, which builds every span and also sets the container view's
     * background.
     */
    @Override
    public void buildUI(View view, TextView tvContent, Paint.FontMetricsInt fmi) {
        captureUI(view, tvContent, fmi);
    }

    /**
     * Every field is read with opt getters, so a missing key gives 0 for numbers and an empty
     * string for text instead of an error. A missing config or receivers leaves that field null.
     * The method returns null only when an exception is thrown, for example when jsonObject is
     * null.
     */
    public static KtvGiftInfo fromJson(JSONObject jsonObject) {
        try {
            KtvGiftInfo giftInfo = new KtvGiftInfo();
            giftInfo.name = jsonObject.optString("name");
            giftInfo.icon = jsonObject.optString("icon");
            giftInfo.count = jsonObject.optInt("count");
            giftInfo.uid = jsonObject.optInt("uid");
            giftInfo.giftId = jsonObject.optInt("giftId");
            giftInfo.isBig = jsonObject.optInt("isBig");
            giftInfo.giftType = jsonObject.optInt("giftType");
            giftInfo.fileResource = jsonObject.optString("fileResource");
            giftInfo.randImage = jsonObject.optString("randImage");
            giftInfo.userTileIcons = KtvChatUtils.toStringArray(jsonObject.optJSONArray("userTileIcons"));
            giftInfo.chatBox = jsonObject.optString("chatBox");
            giftInfo.config = jsonObject.optJSONObject("config");

            // Each receiver object maps uid to userId and head to avatarUrl, the same keys toJson
            // writes. If an entry is not a JSON object, optJSONObject gives null, the read throws,
            // and the whole method returns null.
            JSONArray jsonArray = jsonObject.optJSONArray("receivers");
            if (jsonArray != null) {
                giftInfo.receivers = new SimpleUserInfo[jsonArray.length()];
                SimpleUserInfo info;
                int len = jsonArray.length();
                JSONObject jsonObj;
                for (int i = 0; i < len; ++i) {
                    info = new SimpleUserInfo();
                    jsonObj = jsonArray.optJSONObject(i);
                    info.userId = jsonObj.optInt("uid");
                    info.avatarUrl = jsonObj.optString("head");
                    giftInfo.receivers[i] = info;
                }
            }
            return giftInfo;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Writes the same keys fromJson reads. userTileIcons and receivers are added only when
     * non-null, so a null receivers is read back as null. Returns null if anything throws, for
     * example when giftInfo is null.
     */
    public static String toJson(KtvGiftInfo giftInfo) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("name", giftInfo.name);
            jsonObject.put("icon", giftInfo.icon);
            jsonObject.put("count", giftInfo.count);
            jsonObject.put("uid", giftInfo.uid);
            jsonObject.put("giftId", giftInfo.giftId);
            jsonObject.put("isBig", giftInfo.isBig);
            jsonObject.put("giftType", giftInfo.giftType);
            jsonObject.put("fileResource", giftInfo.fileResource);
            jsonObject.put("randImage", giftInfo.randImage);
            jsonObject.put("chatBox", giftInfo.chatBox);
            jsonObject.put("config", giftInfo.config);

            if (giftInfo.userTileIcons != null) {
                JSONArray arr = new JSONArray();
                for(String str : giftInfo.userTileIcons) {
                    arr.put(str);
                }
                jsonObject.put("userTileIcons", arr);
            }

            if (giftInfo.receivers != null) {
                JSONArray jsonArray = new JSONArray();
                JSONObject jsonObj;
                for (SimpleUserInfo receiver : giftInfo.receivers) {
                    jsonObj = new JSONObject();
                    jsonObj.put("uid", receiver.userId);
                    jsonObj.put("head", receiver.avatarUrl);
                    jsonArray.put(jsonObj);
                }
                jsonObject.put("receivers", jsonArray);
            }

            return jsonObject.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * True only for two or more receivers. A single receiver, an empty array or null picks the
     * plain send phrase.
     */
    private boolean isMultiReceivers() {
        return receivers != null && receivers.length > 1;
    }

    private void captureUI(View view, TextView tvContent, Paint.FontMetricsInt fmi) {
        final boolean isMulti = isMultiReceivers();
        final int color = mColorGiftTextMsg;
        Context context = tvContent.getContext();
        SimplifySpanBuilder builder = new SimplifySpanBuilder(context, tvContent);
        // The name passes through StringUtils.ellipsize with a limit of 10 before it is shown.
        TextUnit tempUnit = new TextUnit(StringUtils.ellipsize(10, name));
        tempUnit.textColor = color;
        tempUnit.gravity = 2;
        builder.append(tempUnit);//name
        tempUnit = new TextUnit(isMulti? ResUtils.getString(R.string.send_gift_to_each): ResUtils.getString(R.string.send_gift_to));
        tempUnit.textColor = Color.WHITE;
        tempUnit.gravity = 2;
        builder.append(tempUnit);
        tempUnit = new TextUnit(String.valueOf(count));
        tempUnit.textColor = color;
        tempUnit.gravity = 2;
        builder.append(tempUnit);
        tempUnit = new TextUnit(ResUtils.getString(R.string.gift_unit));
        tempUnit.textColor = Color.WHITE;
        tempUnit.gravity = 2;
        builder.append(tempUnit);

        // ascent is negative, so this is the full text height. For ascent -30 and descent 8, h is
        // 38. The gift icon gets this height, and each avatar is an h by h square.
        int h = fmi.descent - fmi.ascent;
        UrlImageUnit giftImgUnit = new UrlImageUnit(icon, 0, h);
        giftImgUnit.gravity = 2;
        builder.append(giftImgUnit);
        // A non-null but empty receivers array still appends the give phrase, with no avatars
        // after it.
        if (receivers != null) {
            tempUnit = new TextUnit(ResUtils.getString(R.string.send_gift_give));
            tempUnit.textColor = Color.WHITE;
            tempUnit.gravity = 2;
            builder.append(tempUnit);
            for (int i = 0; i < receivers.length; ++i) {
                UrlImageUnit avatarUnit = new UrlImageUnit(receivers[i].avatarUrl, h, h);
                avatarUnit.gravity = 2;
                avatarUnit.isCircle = true;
                // 头像之间留出间距
                if (i != receivers.length - 1) {
                    // The last avatar gets no margin, so no space trails the line. With three
                    // receivers, only the first two get the 2dp gap.
                    avatarUnit.marginRight = Util.dpToPxContext(context, 2);
                }
                builder.append(avatarUnit);
            }
        }
        SpannableStringBuilder msgStrBuilder = builder.build();
        // Applied after build so that one line-height span covers every unit, images included.
        msgStrBuilder.setSpan(new CustomLineHeightSpan(fmi), 0, msgStrBuilder.toString().length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        tvContent.setText(msgStrBuilder);
        view.setBackgroundResource(R.drawable.bg_big_animation_sender);
    }

    @Override
    public int getAnimationType() {
        return giftType;
    }

    @Override
    public String getAnimationUrl() {
        return fileResource;
    }

    @Override
    public int getId() {
        return giftId;
    }

    /**
     * Source type 0 marks gifts; KtvMountInfo returns 1.
     */
    @Override
    public int getSourceType() {
        return 0;
    }
}
