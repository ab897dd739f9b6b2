/*
 * Builds the chat line announcing a finished vote, and adds an underlined link to the vote details
 * screen only when the result is positive. render joins a coloured prefix, then a formatted
 * sentence holding the nickname and the result, then the optional link. It finishes with a
 * line-height span over the whole text. onClick reads roomId and voteEnd, so whoever creates the
 * object must fill both before the line can be clicked.
 */
package com.obtalin.ktv.beans.msg;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.widget.TextView;

import app.alravex.utils.MessageSpanDecoder;

import com.obtalin.R;
import com.obtalin.activity.KtvVoteDetailsActivity;
import com.obtalin.component.simplifyspan.SimplifySpanBuilder;
import com.obtalin.component.simplifyspan.customspan.CustomLineHeightSpan;
import com.obtalin.component.simplifyspan.other.OnClickableSpanListener;
import com.obtalin.component.simplifyspan.unit.BaseSpecialUnit;
import com.obtalin.component.simplifyspan.unit.ClickableUnit;
import com.obtalin.component.simplifyspan.unit.TextUnit;
import com.obtalin.event.KtvVote;
import com.obtalin.ktv.beans.SimpleUserInfo;
import com.obtalin.ktv.fragments.KtvLiveFragment;
import com.obtalin.manager.ActivityManager;
import com.obtalin.util.ResUtils;

public class KtvVoteEndData extends KtvNormalNoticeData implements OnClickableSpanListener{
    /**
     * Holds the user id, result and timestamp of the finished vote; render reads result and
     * onClick reads voteId.
     */
    public KtvVote.KtvVoteEnd voteEnd;
    public int roomId;
    public SimpleUserInfo userInfo;

    public KtvVoteEndData(String type, String specialType) {
        super(type, specialType);
    }


    @Override
    public final void render(TextView textView, MessageSpanDecoder messageSpanDecoder, KtvLiveFragment fragment, Paint.FontMetricsInt fontMetricsInt) {
        Context context = textView.getContext();
        SimplifySpanBuilder builder = new SimplifySpanBuilder(context,textView);
        TextUnit prefixUnit = new TextUnit(ResUtils.getString(R.string.vote_result));
        prefixUnit.setTextColor(Color.parseColor("#fba288"));
        prefixUnit.setSpanGravity(2);
        builder.append(prefixUnit);
        // userInfo and voteEnd are read directly here, so both must be set before render; the
        // nickname and the numeric result are formatted into one string.
        BaseSpecialUnit valueUnit = new TextUnit(ResUtils.getFormattedString(R.string.vote_result_user,
                userInfo.nickname,voteEnd.result));
        valueUnit.setSpanGravity(2);
        builder.append(valueUnit);
        // With a result of zero or below no link is appended, so the line has no clickable part
        // and onClick cannot fire from it.
        if (voteEnd.result > 0) {
            TextUnit checkoutUnit = new TextUnit(ResUtils.getString(R.string.vote_result_checkin));
            checkoutUnit.setTextColor(Color.parseColor("#FFF95D"));
            checkoutUnit.setSpanGravity(2);
            ClickableUnit clickableUnit = new ClickableUnit(this);
            clickableUnit.setUnderlineText(true);
            checkoutUnit.setClickableUnit(clickableUnit);
            builder.append(checkoutUnit);
        }

        SpannableStringBuilder showText = builder.build();
        showText.setSpan(new CustomLineHeightSpan(fontMetricsInt.ascent, fontMetricsInt.descent,
                fontMetricsInt.top, fontMetricsInt.bottom),0,showText.toString().length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        textView.setText(showText);
    }

    @Override
    public final void onClick(TextView tv, String clickableInfo) {
        ///进入投票详情页
        try {
            // The details screen is started from whichever activity is on top; if none is tracked,
            // the click does nothing.
            Activity activity = ActivityManager.getInstance().getTopActivity();
            if (activity != null) {
                Intent intent = new Intent(activity, KtvVoteDetailsActivity.class);
                // The room id and vote id travel as intent extras under the keys ROOM_ID and
                // VOTE_ID.
                intent.putExtra("ROOM_ID", roomId);
                intent.putExtra("VOTE_ID", voteEnd.voteId);
                activity.startActivity(intent);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
