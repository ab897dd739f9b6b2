/*
 * Previews and picks an app-wide text scale from ten steps between 0.6 and 1.5. initContent reads
 * the saved scale, derives the unscaled sizes of the sample texts and the title, and then
 * configures the FontSliderBar. setupSeekBar places the slider on the saved step and registers
 * this activity as its listener, and applyFontScale resizes the sample texts each time the step
 * changes. A back press with an unsaved change opens a dialog instead of closing.
 */
package com.obtalin.activity;

import android.os.Bundle;
import android.util.TypedValue;
import android.widget.TextView;

import com.obtalin.AppFontManager;
import com.obtalin.R;
import com.obtalin.component.FontSliderBar;
import com.obtalin.util.Alert;
import com.obtalin.util.ResUtils;
import com.obtalin.util.Util;

public class FontSizeSettingsActivity extends BaseActivity implements FontSliderBar.OnSliderBarChangeListener {

    /**
     * Step i of the slider maps to FONT_SCALES[i]; for example, index 4 is 1.0f.
     */
    public static final float[] FONT_SCALES = new float[] {0.6f, 0.7f, 0.8f, 0.9f, 1.0f, 1.1f, 1.2f, 1.3f, 1.4f, 1.5f};
    public float currentScale = 1.0f;
    public TextView titleView;
    public TextView text0View;
    public TextView text1View;
    public TextView text2View;
    public FontSliderBar fontSliderBar;
    public float baseTextSize;
    public float baseTitleSize;

    /**
     * Uses exact float equality, so only values matching a table entry are found; any other value,
     * such as 0.75f, returns index 1, which is 0.7f.
     */
    public static int indexOfScale(float fTest) {
        for (int i = 0; i < FONT_SCALES.length; i++) {
            if (fTest == FONT_SCALES[i]) {
                return i;
            }
        }
        return 1;
    }

    @Override
    public final boolean handleBackPressed() {
        // Compares the previewed scale with the saved one; if they differ, a dialog is shown with
        // a FontSizeConfirmListener on its cancel button, and the back press is consumed.
        if (currentScale != AppFontManager.getInstance().savedTextScale) {
            final Alert.Builder b = new Alert.Builder(this);
            b.setMessage(R.string.textsize_setting_change_tips);
            b.cancelClickListener = new FontSizeConfirmListener(this);
            b.show();
            return true;
        }
        return false;
    }

    @Override
    public final void initContent(Bundle bundle) {
        setContentView(R.layout.activity_fontsize_settings);
        titleView = (TextView) findViewById(R.id.action_title);
        titleView.setText(R.string.fontsize_setting_title);
        fontSliderBar = (FontSliderBar) findViewById(R.id.font_slide_bar);
        text0View = (TextView) findViewById(R.id.text0);
        text1View = (TextView) findViewById(R.id.text1);
        text2View = (TextView) findViewById(R.id.text2);

        getResources();
        // The base sizes divide the current pixel sizes by the saved scale to get the size at
        // scale 1.0; for example, 15px text saved at 1.5 gives a base of 10px.
        currentScale = AppFontManager.getInstance().savedTextScale;
        baseTextSize = text0View.getTextSize() / currentScale;
        baseTitleSize = titleView.getTextSize() / currentScale;

        int thumColor = ResUtils.getColor(R.color.dm_color_text_gray);

        // With 9 slider steps, the valid indices are 0 to 8.
        fontSliderBar.stepCount = 9;
        fontSliderBar.thumbSize = Util.dpToPxContext(this, 12);
        fontSliderBar.activeColor = thumColor;
        fontSliderBar.activeLabelColor = ResUtils.getColor(R.color.dm_color_text_black);
        fontSliderBar.activeLabelTextSize = Util.dpToPxContext(this, 10);
        fontSliderBar.defaultLabelTextSize = Util.dpToPxContext(this, 16);
        fontSliderBar.labelTextSize = Util.dpToPxContext(this, 12);
        fontSliderBar.defaultColor = thumColor;
        fontSliderBar.labelColor = thumColor;

        setupSeekBar();

        enableBackCallback();
    }

    private void setupSeekBar() {
        // The saved scale's index is used when it is below stepCount; for example, 1.5f gives
        // index 9, which is not below 9, so the slider is set to 8.
        int idxDefault = indexOfScale(currentScale);
        // keep the selected index inside the slider's steps
        if (idxDefault >= 0 && idxDefault < fontSliderBar.stepCount) {
            if (fontSliderBar.selectedIndex != idxDefault) {
                fontSliderBar.selectedIndex = idxDefault;
            }
        } else {
            if (idxDefault < 0) {
                fontSliderBar.selectedIndex = 0;
            }
            int lastIndex = fontSliderBar.stepCount - 1;
            if (idxDefault > lastIndex) {
                fontSliderBar.selectedIndex = lastIndex;
            }
        }
        // Whatever listener was set before this call is given the selected index before this
        // activity replaces it.
        FontSliderBar.OnSliderBarChangeListener listener = fontSliderBar.listener;
        if (listener != null) {
            listener.applyFontScale(fontSliderBar.selectedIndex);
        }
        // The slider's default mark sits on the 1.0f step, index 4.
        fontSliderBar.defaultIndex = indexOfScale(1.0f);
        fontSliderBar.dragging = false;
        fontSliderBar.listener = this;
        // The paints, bounds, layout and drawing are refreshed so the new fields show at once.
        fontSliderBar.updatePaints();
        fontSliderBar.updateBounds();
        fontSliderBar.requestLayout();
        fontSliderBar.invalidate();
    }

    public final void applyFontScale(int idx) {
        // Nothing happens when the index matches the current scale; an index outside the table
        // falls back to 1.0f.
        if (idx != indexOfScale(currentScale)) {
            float scale;

            if (idx >= 0 && idx < FONT_SCALES.length) {
                scale = FONT_SCALES[idx];
            } else {
                scale = 1.0f;
            }

            currentScale = scale;

            // Sizes are set in pixels from the base sizes; for example, a 10px base at index 2
            // (0.8f) becomes 8px.
            float f = baseTextSize * scale;
            text0View.setTextSize(TypedValue.COMPLEX_UNIT_PX, f);
            text1View.setTextSize(TypedValue.COMPLEX_UNIT_PX, f);
            text2View.setTextSize(TypedValue.COMPLEX_UNIT_PX, f);
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, baseTitleSize * scale);
        }
    }
}
