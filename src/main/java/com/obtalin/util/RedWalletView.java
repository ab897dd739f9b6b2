/*
 * A full-screen overlay with a translucent black background and a centered white rounded card that
 * shows an icon above a line of text, used to report the result of a red wallet claim. Callers set
 * status to the wait value while a claim is pending. They then call showResult, which marks the
 * claim finished, makes the overlay visible and fills in the icon and message. A tap is ignored
 * while status is the wait value and hides the overlay in any other status.
 */
package com.obtalin.util;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.LinearLayoutCompat;

import com.obtalin.R;

public class RedWalletView extends LinearLayout implements View.OnClickListener {
    public final ImageView iconView;
    public final TextView textView;
    /**
     * 16dp converted to pixels; the card gets this as top and bottom padding and twice this on the
     * sides, and it also separates the icon from the text.
     */
    public final int padding = Util.dpToPxContext(getContext(),16);
    public int status;

    public RedWalletView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);

        setBackgroundColor(Color.BLACK);
        // An alpha of 150 out of 255 leaves the black partly see-through, so the screen behind is
        // dimmed rather than hidden.
        getBackground().setAlpha(150);

        // The overlay takes every tap itself, so touches do not reach the views underneath while
        // it is shown.
        setClickable(true);
        setOnClickListener(this);

        LinearLayout content = new LinearLayout(getContext());
        content.setLayoutParams(new LinearLayoutCompat.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        content.setBackground(getResources().getDrawable(R.drawable.btn_round_white_drawable));
        content.setOrientation(VERTICAL);
        content.setGravity(Gravity.CENTER);
        content.setPadding(padding * 2, padding, padding * 2, padding);
        //icon
        iconView = new ImageView(getContext());
        content.addView(iconView);
        //text
        textView = new TextView(getContext());
        // In sp, so the size follows the user's font scale.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP,13);
        textView.setTextColor(getResources().getColor(R.color.defined_dark_gray));
        textView.setGravity(Gravity.CENTER);
        textView.setPadding(0,padding,0,0);
        content.addView(textView);

        addView(content);
    }

    /**
     * The status field starts at 0, which matches neither value, so a tap hides the overlay until
     * a caller sets it to the wait value.
     */
    public final static int GET_RED_WALLET_STATUS_WAIT = 1;
    public final static int GET_RED_WALLET_STATUS_OVER = 2;

    public final void showResult(int result){
        status = GET_RED_WALLET_STATUS_OVER;
        setVisibility(VISIBLE);
        iconView.setImageResource(R.drawable.icon_get_red_wallet_open);
        // A positive result is formatted into the success string (for example 5 is written into
        // its placeholder); zero or a negative value shows the nothing-received message instead.
        if(result > 0){
            String text = String.format(getContext().getString(R.string.get_red_wallet_success), result);
            textView.setText(text);
        }else {
            String text = getContext().getString(R.string.red_wallet_get_null);
            textView.setText(text);
        }
    }

    @Override
    public final void onClick(View v) {
        if(status == GET_RED_WALLET_STATUS_WAIT){
            //不让点击
            return;
        }

        setVisibility(GONE);
    }
}
