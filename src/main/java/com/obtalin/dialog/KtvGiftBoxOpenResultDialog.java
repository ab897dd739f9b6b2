/*
 * Shows the outcome of opening a KTV gift box, passed in the arguments under "GIFT_BOX_RESULT".
 * onCreate sizes the dialog to 90% of screen width, turns off animation and reads the result.
 * onCreateView fills the message with either a styled list of rewards or the result's message,
 * falling back to a fixed error string. Both the close and OK buttons only dismiss.
 */
package com.obtalin.dialog;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.obtalin.R;
import com.obtalin.component.simplifyspan.SimplifySpanBuilder;
import com.obtalin.component.simplifyspan.unit.TextUnit;
import com.obtalin.ktv.beans.KtvGiftBoxOpenResult;
import com.obtalin.util.ResUtils;
import com.obtalin.util.Util;

/**
 * 开宝箱结果对话框
 */
public class KtvGiftBoxOpenResultDialog extends BaseCustomDialog implements View.OnClickListener {

    public TextView messageView;
    public View closeView;
    public View okView;

    public KtvGiftBoxOpenResult boxResult;

    @Override
    public int getDialogStyle() {
        return 2;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // With a 1080 px screen width, the width becomes 972 px.
        float screenWidth = Util.getScreenWidth();
        animated = false;
        width = (int) (screenWidth * 0.9f);
        height = ViewGroup.LayoutParams.WRAP_CONTENT;

        Bundle bundle = getArguments();
        if (bundle != null) {
            // May stay null, in which case onCreateView leaves the message view as inflated.
            boxResult = bundle.getParcelable("GIFT_BOX_RESULT");
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.dialog_ktv_box_open_result, container, false);
        messageView = contentView.findViewById(R.id.tv_message);
        closeView = contentView.findViewById(R.id.btn_close);
        okView = contentView.findViewById(R.id.btn_ok);

        setCancelable(true);

        closeView.setOnClickListener(this);
        okView.setOnClickListener(this);


        if (boxResult != null) {
            if (boxResult.rewards != null && boxResult.rewards.length > 0) {
                SimplifySpanBuilder builder = new SimplifySpanBuilder(messageView.getContext(),
                        messageView);
                TextUnit titleUnit = new TextUnit(ResUtils.getString(R.string.gift_box_open_get_rewards));
                titleUnit.style = 2;
                builder.append(titleUnit);

                for (int i = 0; i < boxResult.rewards.length; i++) {
                    // Each reward gets a trailing newline except the last, so rewards ["A", "B"]
                    // give two lines with no blank line after them; no newline is added after the
                    // title, so the first reward follows it directly.
                    TextUnit rewardUnit = new TextUnit(boxResult.rewards[i] + (i == boxResult.rewards.length - 1 ? "" : "\n"));
                    // Every reward line shares one colour and uses style 2, like the title.
                    rewardUnit.textColor = Color.parseColor("#f73f80");
                    rewardUnit.style = 2;
                    builder.append(rewardUnit);
                }

                messageView.setText(builder.build());
            } else {
                // With no rewards, a non-empty message from the result is shown; otherwise the
                // fixed error string is used.
                if (TextUtils.isEmpty(boxResult.message)) {
                    messageView.setText(R.string.gift_box_open_get_rewards_error);
                } else {
                    messageView.setText(boxResult.message);
                }
            }
        }

        return contentView;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_close || id == R.id.btn_ok) {
            // Allows state loss, so a click after the host has saved its state still closes the
            // dialog.
            dismissAllowingStateLoss();
        }
    }

}
