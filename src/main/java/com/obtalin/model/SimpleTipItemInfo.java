/*
 * Renders one tip line into a SingleTipView as styled spans, and can also be passed in a Parcel.
 * show builds a colored lead from text. When kind is 3 it then adds detail, an icon and a count;
 * for any other kind it adds spans decoded from detail. Last, it forces one line height over the
 * whole string from the supplied font metrics. The Parcel constructor reads the eight fields in
 * the order writeToParcel writes them.
 */
package com.obtalin.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;

import app.alravex.utils.MessageSpanDecoder;

import com.obtalin.AppApplication;
import com.obtalin.component.SingleTipView;
import com.obtalin.component.simplifyspan.SimplifySpanBuilder;
import com.obtalin.component.simplifyspan.customspan.CustomLineHeightSpan;
import com.obtalin.component.simplifyspan.unit.BaseSpecialUnit;
import com.obtalin.component.simplifyspan.unit.ImageUnit;
import com.obtalin.component.simplifyspan.unit.TextUnit;
import com.obtalin.util.Constants;

public class SimpleTipItemInfo implements SingleTipView.ISingleTip, Parcelable {
    public int id;
    public String text;
    public String extra;
    public String detail;
    public int flag;

    public String iconResId;
    public int count;
    public int kind;

    @Override
    public void show(final SingleTipView tipView, MessageSpanDecoder messageSpanDecoder, Paint.FontMetricsInt fontMetricsInt) {
        Context context = tipView.getContext();
        SpannableStringBuilder ssb;
        String txt = Constants.truncateWithEllipsis(text);
        // An empty or null result from truncation becomes one space, and a space is then appended
        // in every case, so the lead unit is never empty and an empty text ends up as two spaces.
        txt = TextUtils.isEmpty(txt) ? " " : txt;
        txt = (txt + " ");
        SimplifySpanBuilder spanBuilder =
                new SimplifySpanBuilder(context,tipView);
        // From here on the local name text means this TextUnit and hides the text field.
        TextUnit text = new TextUnit(txt);
        text.textColor = Color.parseColor("#FFF95D");
        text.gravity = 2;
        spanBuilder.append(text);
        Paint.FontMetrics textMetrics = tipView.getPaint().getFontMetrics();
        // Height of one text line in the view's current paint, descent minus ascent, which also
        // sets the icon's square size. Example: ascent -30 and descent 8 give h = 38.
        int h = (int) (textMetrics.descent - textMetrics.ascent);

        if (kind == 3) {
            BaseSpecialUnit giftText = new TextUnit(detail);
            giftText.gravity = 2;
            spanBuilder.append(giftText);

            // iconResId carries a numeric resource id as a string; a non-numeric value makes
            // parseInt throw, and show then ends before setting any text. This local id hides the
            // id field.
            int id = Integer.parseInt(iconResId);
            Bitmap bitmap = BitmapFactory.decodeResource(AppApplication.getAvalibleContext().getResources(), id);
            ImageUnit icon = new ImageUnit("img");
            icon.verticalAlignRatio = 1.0F;
            icon.width = h;
            icon.height = h;
            icon.bitmap = bitmap;
            spanBuilder.append(icon);
            // For count 5 the suffix reads "x 5", using the same color and gravity as the lead
            // text.
            TextUnit numberText = new TextUnit("x " + count);
            numberText.textColor = Color.parseColor("#FFF95D");
            numberText.gravity = 2;
            spanBuilder.append(numberText);


            ssb = spanBuilder.build();
        } else {
            messageSpanDecoder.appendSpans(spanBuilder, this.detail, null);
            ssb = spanBuilder.build();
        }
        // The span covers the full built string so every unit, the icon included, takes the
        // caller's ascent, descent, top and bottom.
        ssb.setSpan(new CustomLineHeightSpan(fontMetricsInt.ascent, fontMetricsInt.descent,
                fontMetricsInt.top, fontMetricsInt.bottom), 0, ssb.toString().length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        tipView.setText(ssb);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeString(this.text);
        dest.writeString(this.extra);
        dest.writeString(this.detail);
        dest.writeInt(this.flag);
        dest.writeString(this.iconResId);
        dest.writeInt(this.count);
        dest.writeInt(this.kind);
    }

    public SimpleTipItemInfo() {
    }

    protected SimpleTipItemInfo(Parcel in) {
        this.id = in.readInt();
        this.text = in.readString();
        this.extra = in.readString();
        this.detail = in.readString();
        this.flag = in.readInt();
        this.iconResId = in.readString();
        this.count = in.readInt();
        this.kind = in.readInt();
    }

    public static final Creator<SimpleTipItemInfo> CREATOR = new Creator<SimpleTipItemInfo>() {
        @Override
        public SimpleTipItemInfo createFromParcel(Parcel source) {
            return new SimpleTipItemInfo(source);
        }

        @Override
        public SimpleTipItemInfo[] newArray(int size) {
            return new SimpleTipItemInfo[size];
        }
    };
}
