/*
 * Empty-state and error tip inflated from view_empty, with an info text that has an icon above it
 * and an optional action button. showMessage shows plain text, showMessageWithClick makes the
 * whole view tappable, and showLoadFailed shows a retry button. Taps are passed to the
 * OnTipViewHandler set through setOnTipViewHandler, and a tap with no handler set does nothing.
 */
package com.obtalin.family.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.res.ResourcesCompat;

import com.obtalin.R;

public class TipContentView extends LinearLayout implements View.OnClickListener{
    public TextView actionView;
    public OnTipViewHandler handler;
    public TextView infoView;

    public TipContentView(Context context) {
        super(context);
        initViews();
    }

    public TipContentView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }


    public final void initViews(){
        inflate(getContext(), R.layout.view_empty, this);
        actionView = findViewById(R.id.tips_action_tv);
        actionView.setOnClickListener(this);
        infoView = findViewById(R.id.tips_info_tv);
    }

    public final void showMessage(String msg) {
        Drawable img = ResourcesCompat.getDrawable(getResources(), R.drawable.icon_happy_dv, null);
        // setCompoundDrawables needs explicit bounds, so the intrinsic size is applied; the icon
        // goes in the top slot, above the text.
        img.setBounds(0, 0, img.getIntrinsicWidth(), img.getIntrinsicHeight());
        infoView.setCompoundDrawables(null, img, null, null);
        infoView.setText(msg);
        infoView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        actionView.setVisibility(View.GONE);
        // This clears any whole-view listener that an earlier showMessageWithClick installed, so
        // the tip no longer reacts to taps on itself.
        setOnClickListener(null);
    }

    public final void showMessageWithClick(String msg) {
        Drawable img = ResourcesCompat.getDrawable(getResources(), R.drawable.icon_happy_dv, null);
        img.setBounds(0, 0, img.getIntrinsicWidth(), img.getIntrinsicHeight());
        infoView.setCompoundDrawables(null, img, null, null);
        infoView.setText(msg);
        infoView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        actionView.setVisibility(View.GONE);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(handler != null){
                    handler.onTipButtonClick(v);
                }
            }
        });
    }

    public final void showLoadFailed() {
        Drawable img = ResourcesCompat.getDrawable(getResources(), R.drawable.icon_happy_dv, null);
        img.setBounds(0, 0, img.getIntrinsicWidth(), img.getIntrinsicHeight());
        infoView.setCompoundDrawables(null, img, null, null);
        // Unlike the two message variants, this keeps the current text size instead of setting 14
        // sp.
        infoView.setText(R.string.load_failed);
        actionView.setVisibility(View.VISIBLE);
        actionView.setText(R.string.retry_now);
        setOnClickListener(null);
    }

    @Override
    public final void onClick(View v) {
        // Only the action button reaches the handler through this method; taps on the whole view
        // use the listener installed by showMessageWithClick.
        if(v.getId() == R.id.tips_action_tv) {//refresh btn click
            if(handler != null){
                handler.onTipButtonClick(v);
            }
        }
    }

    public void setOnTipViewHandler(OnTipViewHandler handler) {
        this.handler = handler;
    }

    public interface OnTipViewHandler{
        public void onTipButtonClick(View v);
    }
}
