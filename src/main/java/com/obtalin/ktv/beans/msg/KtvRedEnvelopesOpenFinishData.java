/*
 * Builds the chat line shown when a red envelope has been fully opened, and makes its trailing
 * link open the packet record. render joins a coloured prefix, the sender's nickname, a follow-up
 * text and an underlined clickable link. It then applies a line-height span over the whole text
 * and sets the result on the TextView. The object registers itself as the link's listener, so
 * onClick reads the same packetData the message carried in.
 */
package com.obtalin.ktv.beans.msg;

import android.graphics.Color;
import android.graphics.Paint;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.widget.TextView;

import app.alravex.utils.MessageSpanDecoder;

import com.obtalin.R;
import com.obtalin.component.simplifyspan.SimplifySpanBuilder;
import com.obtalin.component.simplifyspan.customspan.CustomLineHeightSpan;
import com.obtalin.component.simplifyspan.other.OnClickableSpanListener;
import com.obtalin.component.simplifyspan.unit.ClickableUnit;
import com.obtalin.component.simplifyspan.unit.TextUnit;
import com.obtalin.ktv.beans.SimpleUserInfo;
import com.obtalin.ktv.fragments.KtvLiveFragment;
import com.obtalin.ktv.utils.KtvChatUtils;
import com.obtalin.manager.SongDataMgr;
import com.obtalin.model.gson.RedEnvelopesInfo2;
import com.obtalin.util.ResUtils;
import com.utils.GsonTools;

import org.json.JSONObject;

public class KtvRedEnvelopesOpenFinishData implements IKtvChatData,OnClickableSpanListener{
    /**
     * Only the value 3 is tested: it swaps both the prefix and the follow-up text for their box
     * string resources, and any other value keeps the default strings.
     */
    public int envelopeType;
    public SimpleUserInfo userInfo;
    /**
     * Raw message JSON that holds the packet as a JSON string under "packetInfo"; when it is null
     * the link click does nothing.
     */
    public JSONObject packetData;

    @Override
    public final void render(TextView textView, MessageSpanDecoder messageSpanDecoder, KtvLiveFragment fragment, Paint.FontMetricsInt fontMetricsInt) {

        SimplifySpanBuilder builder = new SimplifySpanBuilder(textView.getContext(),textView);

        int prefixId = R.string.ktv_red_envelopes_remind;
        if(envelopeType == 3){
            prefixId = R.string.ktv_red_envelopes_box_remind;
        }
        TextUnit prefixUnit = new TextUnit(ResUtils.getString(prefixId));
        prefixUnit.setTextColor(Color.parseColor("#fba288"));
        prefixUnit.setSpanGravity(2);
        builder.append(prefixUnit);

        // The nickname is appended between the prefix and the follow-up text, so the order of the
        // append calls fixes the order of the sentence.
        KtvChatUtils.appendNickname(builder,textView,userInfo,fragment,true);

        int valueId = R.string.ktv_red_envelopes_finish_notice_after;
        if(envelopeType == 3){
            valueId = R.string.ktv_red_envelopes_finish_box_notice_after;
        }
        TextUnit valueUnit = new TextUnit(ResUtils.getString(valueId));
        valueUnit.setSpanGravity(2);
        builder.append(valueUnit);
        TextUnit checkout = new TextUnit(ResUtils.getString(R.string.ktv_red_envelopes_finish_checkout));
        checkout.setTextColor(Color.parseColor("#FFF95D"));
        checkout.setSpanGravity(2);
        // Passing this makes onClick below the callback for the underlined link.
        ClickableUnit clickableUnit = new ClickableUnit(this);
        clickableUnit.setUnderlineText(true);
        checkout.setClickableUnit(clickableUnit);
        builder.append(checkout);
        SpannableStringBuilder showText = builder.build();
        // The span runs from index 0 to the full length, so every appended unit takes the caller's
        // font metrics for its line height.
        showText.setSpan(new CustomLineHeightSpan(fontMetricsInt.ascent, fontMetricsInt.descent,
                fontMetricsInt.top, fontMetricsInt.bottom),0,showText.toString().length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

        textView.setText(showText);
    }

    @Override
    public final void onClick(TextView tv, String clickableInfo) {
        //点击查看我的红包
        if(packetData == null){
            return;
        }
        try {
            // optString yields an empty string when the key is absent, and the isEmpty check then
            // leaves redEnvelopesInfo null, so nothing opens.
            String dataString = packetData.optString("packetInfo");
            RedEnvelopesInfo2 redEnvelopesInfo = null;
            if (!TextUtils.isEmpty(dataString)) {
                redEnvelopesInfo = GsonTools.gson.fromJson(dataString,
                        RedEnvelopesInfo2.class);
            }
            // A missing packet or a packetId of zero or below is silently ignored; a valid id
            // opens the record with 0 as the second argument.
            if (redEnvelopesInfo != null && redEnvelopesInfo.packetId > 0) {
                SongDataMgr.getInstance().openRedPacketRecord(
                        redEnvelopesInfo.packetId,
                        0);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
