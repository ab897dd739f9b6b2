/*
 * Shows one gift notice row. On first bind it builds a styled line with the sender name, the
 * receiver avatars, the gift image and an animated count, then slides the row in from the left. On
 * later binds it only updates the count and plays a scale pulse. The parent calls setBindData for
 * each new or merged gift and reset when the combo ends. Whether giftInfo is null decides which of
 * the two paths a bind takes. The scale span and its animator are made once in the constructor and
 * reused across binds.
 */
package com.obtalin.component;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.alravex.utils.MessageSpanDecoder;

import com.obtalin.R;
import com.obtalin.component.simplifyspan.SimplifySpanBuilder;
import com.obtalin.component.simplifyspan.customspan.AnimatedScaleTextSpan;
import com.obtalin.component.simplifyspan.unit.BaseSpecialUnit;
import com.obtalin.component.simplifyspan.unit.TextUnit;
import com.obtalin.component.simplifyspan.unit.UrlImageUnit;
import com.obtalin.ktv.beans.gson.KtvGiftInfo;
import com.obtalin.util.ResUtils;
import com.obtalin.util.StringUtils;
import com.obtalin.util.Util;
import com.utils.LogUtils;

public class GiftTipItemView extends LinearLayout implements ITipItemView, View.OnClickListener {
    public final TextView contentView;
    public final View bodyView;

    /**
     * Shared decoder; its font metrics set the text height that sizes the avatar and gift images.
     */
    public final MessageSpanDecoder spanDecoder;

    /**
     * Cached ascent-to-descent height, measured on the first first-show bind; 0 means not yet
     * measured.
     */
    public int textHeight = 0;

    /**
     * 4dp gap placed to the right of every receiver avatar except the last.
     */
    public final int spacing;

    public final int nameColor = Color.parseColor("#FFF95D");

    /**
     * Span that covers the count placeholder; one instance serves every bind, so its animator is
     * cancelled before each rebind.
     */
    public final AnimatedScaleTextSpan scaleSpan;

    /**
     * Currently bound gift; null means the next setBindData takes the first-show path.
     */
    public KtvGiftInfo giftInfo;

    public GiftTipItemView(Context context, MessageSpanDecoder spanDecoder) {
        super(context);
        this.spanDecoder = spanDecoder;
        View.inflate(getContext(), R.layout.view_gift_tip_item, this);

        contentView = (TextView) findViewById(R.id.tv_content);
        bodyView = findViewById(R.id.ll_content_body);
        spacing = Util.dpToPxContext(getContext(), 4.0F);

        // float text body
        int fontSize = getResources().getDimensionPixelSize(R.dimen.fontsize_l);

        scaleSpan = new AnimatedScaleTextSpan(contentView, Color.parseColor("#FFF21E"), fontSize);
        // These keyframes grow the count to twice its size halfway through the 400 ms run, then
        // shrink it back to normal size.
        scaleSpan.scales = new float[]{1.0F, 1.2F, 1.6F, 2.0F, 1.6F, 1.2F, 1.0F};
        scaleSpan.animator.setFloatValues(scaleSpan.scales);
        scaleSpan.animator.setDuration(400);
        scaleSpan.scaleConfigured = true;
        scaleSpan.animator.setInterpolator(new AccelerateDecelerateInterpolator());
    }

    @Override
    public KtvGiftInfo getBindData() {
        return giftInfo;
    }

    @Override
    public final void setBindData(KtvGiftInfo giftInfo) {
        // Stop any running slide or scale and reset position and scale, so a rebind never starts
        // from a half-finished animation.
        this.clearAnimation();
        bodyView.clearAnimation();
        setTranslationX(0);
        {
            scaleSpan.animator.cancel();
            scaleSpan.scale = 1.0F;
        }
        // A null bind only stops animations; it leaves the previous data and visibility in place.
        if (giftInfo == null) {
            return;
        }
        // The view is in first-show state only after construction or reset; rebinding the same
        // merged object takes the update path.
        boolean isFirstShow = this.giftInfo == null;
        LogUtils.logPrint("GiftTipItemView", "IsFirstShow : " + isFirstShow);
        this.giftInfo = giftInfo;
        setVisibility(VISIBLE);
        TextView tv_content = contentView;
        if (isFirstShow) {
            // More than one receiver picks the "each" wording.
            final boolean multiReceiver = giftInfo.receivers != null
                    && giftInfo.receivers.length > 1;

            SimplifySpanBuilder builder = new SimplifySpanBuilder(
                    tv_content.getContext(), tv_content);
            TextUnit unameUnit = new TextUnit(
                    StringUtils.ellipsize(10, giftInfo.name));
            unameUnit.textColor = nameColor;
            unameUnit.gravity = BaseSpecialUnit.GRAVITY_BOTTOM;
            builder.append(unameUnit);

            TextUnit giveUnit = new TextUnit(
                    ResUtils.getString(multiReceiver ? R.string.send_gift_to_each_give
                            : R.string.send_gift_give));
            giveUnit.textColor = Color.WHITE;
            giveUnit.gravity = BaseSpecialUnit.GRAVITY_BOTTOM;
            builder.append(giveUnit);

            // Example: ascent -30 and descent 8 give 38, so avatars are 47 px (38 × 1.25) and the
            // gift image 51 px (38 × 1.35 = 51.3, truncated).
            if (textHeight == 0) {
                Paint.FontMetricsInt fontMetricsInt = spanDecoder.fontMetrics;
                textHeight = fontMetricsInt.descent - fontMetricsInt.ascent;
            }

            if (giftInfo.receivers != null) {
                int local_size = (int) (textHeight * 1.25F);
                for (int i = 0, count = giftInfo.receivers.length; i < count; ++i) {
                    UrlImageUnit userUnit = new UrlImageUnit(giftInfo.receivers[i].avatarUrl, local_size, local_size);
                    userUnit.gravity = BaseSpecialUnit.GRAVITY_BOTTOM;
                    userUnit.isCircle = true;
                    if (i != count - 1) { // Last-> no margin
                        userUnit.marginRight = spacing;
                    }
                    builder.append(userUnit);
                }
            }

            // 送给
            TextUnit toUnit = new TextUnit(ResUtils.getString(R.string.send_gift_to));
            toUnit.textColor = Color.WHITE;
            toUnit.gravity = BaseSpecialUnit.GRAVITY_BOTTOM;
            builder.append(toUnit);

            int local_gift_size = (int) (textHeight * 1.35F);
            final BaseSpecialUnit giftUnit = new UrlImageUnit(giftInfo.fileResource, local_gift_size, local_gift_size);
            giftUnit.gravity = BaseSpecialUnit.GRAVITY_BOTTOM;
            builder.append(giftUnit);

            SpannableStringBuilder detail = builder.build();
            // The fixed placeholder marks a range after the built text for the scale span; the
            // number is kept in scaleSpan.text, not in the string.
            int start = detail.length();
            int xnStart = start;
            final String name = "giftNumSpan";
            detail.append(name);
            final int xnEnd = xnStart + name.length();

            // × xn
            scaleSpan.scaleActive = false;
            scaleSpan.text = " x" + giftInfo.count; // 保存当前文字
            TextView textView = scaleSpan.textViewRef.get();
            if (textView != null) {
                textView.invalidate();
            }
            detail.setSpan(scaleSpan, xnStart, xnEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            tv_content.setText(detail);
            // Start one view width off-screen, then animate to 0, overshoot 40 px to the left and
            // settle at 0 over 500 ms.
            setTranslationX(-getWidth());

            ObjectAnimator animator = ObjectAnimator.ofFloat(this, "translationX", -getWidth(), 0, -40, 0);
            animator.setInterpolator(new LinearInterpolator());
            animator.setDuration(500);
            animator.start();
        } else {
            // On the first update, turn scaling on and reapply the text so the span is laid out
            // again.
            if (giftInfo.hitCount <= 0) {
                scaleSpan.scaleActive = true;
                tv_content.setText(tv_content.getText());
            }
            giftInfo.hitCount++;

            // do animation...
            String detail = " x" + giftInfo.count;
            // A change in character count, such as " x9" (3) to " x10" (4), needs the text set
            // again so the span is re-measured; same-length changes skip this.
            int oldLength = scaleSpan.text == null ? 0 : scaleSpan.text.length();
            int newLength = detail == null ? 0 : detail.length();

            scaleSpan.text = detail; // 保存当前文字
            if (oldLength != newLength) {
                TextView textView = scaleSpan.textViewRef.get();
                if (textView != null) {
                    textView.setText(textView.getText());
                }
            }
            // Each update restarts the 400 ms pulse from the beginning.
            scaleSpan.animator.start();
        }
    }

    @Override
    public final void reset() {
        // Clearing the data makes the next bind a first show; INVISIBLE keeps the row's space so
        // the other row does not shift.
        giftInfo = null;
        {
            scaleSpan.animator.cancel();
        }
        setVisibility(INVISIBLE);
    }

    @Override
    public final void onClick(View v) {
    }
}
