/*
 * Inflates a gift tip row into this LinearLayout and keeps its content text view, whose link
 * movement method lets clickable spans in the text respond to taps; bindData is exposed through a
 * getter, but nothing in this class assigns it.
 */
package com.obtalin.component;

import android.content.Context;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import app.alravex.R;

import com.obtalin.ktv.beans.gson.KtvGiftInfo;
import com.obtalin.util.Util;

public class GiftTipItemView2 extends LinearLayout implements View.OnClickListener {

    private KtvGiftInfo bindData;
    private TextView tipContentView;

    public GiftTipItemView2(Context context) {
        super(context);
        initView();
    }

    public GiftTipItemView2(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public KtvGiftInfo getBindData() {
        return bindData;
    }

    private void initView() {
        GiftTipItemView2 layout = this;
        LinearLayout.inflate(getContext(), R.layout.view_gift_tip_item2, layout);
        AvatarView fromAvatarView = findViewById(R.id.avatar);
        TextView fromNickView = findViewById(R.id.tv_nick);
        TextView countView = findViewById(R.id.tv_count);
        ImageView giftImage = findViewById(R.id.img_gift);

        tipContentView = findViewById(R.id.tv_content);
        // Without LinkMovementMethod, ClickableSpan parts of the tip text would show but not
        // respond to touches.
        tipContentView.setMovementMethod(LinkMovementMethod.getInstance());

        View contentView = findViewById(R.id.ll_content_body);
        Util.dp2px(getContext(), 30);
    }

    @Override
    public void onClick(View v) {

    }
}
