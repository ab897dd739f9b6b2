/*
 * Overlay panel for the recording state. It inflates a layout with a message text, a record icon
 * and a voice icon. refreshState redraws them from the numeric state, using the remaining seconds
 * for state 4. Callers set state or seconds and then call refreshState; the constructors only load
 * views and strings, so the layout's own content shows until the first refresh.
 */
package com.obtalin.im.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obtalin.R;

public class RecordView extends LinearLayout {

    public TextView contentText;
    public ImageView recordIcon;
    public ImageView voiceIcon;

    /**
     * Used only in state 4, as the single argument to lastTimeFormat.
     */
    public int seconds;

    public String fingerUpCancelText;
    public String releaseCancelText;
    public String shortText;
    public String lastTimeFormat;

    public int volumeLevel;
    public boolean showing;
    /**
     * Selects the case in refreshState: 1 uses the release-cancel text and cancel icon, 2 the
     * finger-up text and recorder icon, 3 the too-short ones, and 4 the remaining-time text; it
     * starts at 2.
     */
    public int state;
    public final Handler handler;

    public RecordView(final Context context) {
        super(context);
        state = 2;
        handler = new Handler();
        initViews();
    }

    public RecordView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        state = 2;
        handler = new Handler();
        initViews();
    }

    public final void initViews() {
        // Inflates into this view, so the layout's children become children of this LinearLayout.
        View.inflate(getContext(), R.layout.dialog_recoard, this);
        contentText = (TextView) this.findViewById(R.id.tv_content);
        recordIcon = (ImageView) this.findViewById(R.id.img_recoard);
        voiceIcon = (ImageView) this.findViewById(R.id.img_voice);

        Resources res = getResources();
        fingerUpCancelText = res.getString(R.string.im_finger_up_cancel_send);
        shortText = res.getString(R.string.im_speak_to_short);
        releaseCancelText = res.getString(R.string.im_release_finger_cancel_send);
        lastTimeFormat = res.getString(R.string.im_last_speak_time);
    }

    public final void refreshState() {
        String contentString = null;
        int drawableResId = 0;
        // Any value other than 1 to 4 leaves the text null and the image resource 0.
        switch (state) {
            case 1: {
                contentString = releaseCancelText;
                voiceIcon.setVisibility(View.GONE);
                // Only state 1 uses this drawable background; the other states reset it to
                // transparent.
                contentText.setBackgroundResource(R.drawable.record_content_bg);
                drawableResId = R.drawable.cancel;
                break;
            }
            case 2: {
                contentString = fingerUpCancelText;
                voiceIcon.setVisibility(View.VISIBLE);
                // A transparent color removes the cancel background used by state 1.
                contentText.setBackgroundColor(Color.TRANSPARENT);
                drawableResId = R.drawable.recorder;
                break;
            }
            case 3:{
                contentString = shortText;
                voiceIcon.setVisibility(View.GONE);
                contentText.setBackgroundColor(Color.TRANSPARENT);
                drawableResId = R.drawable.voice_to_short;
                break;
            }
            case 4: {
                contentString = String.format(lastTimeFormat, seconds);
                voiceIcon.setVisibility(View.VISIBLE);
                contentText.setBackgroundColor(Color.TRANSPARENT);
                drawableResId = R.drawable.recorder;
                break;
            }
        }
        contentText.setText(contentString);
        recordIcon.setImageResource(drawableResId);
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        return true;
    }
}
