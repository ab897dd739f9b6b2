/*
 * Builds an alert dialog with a single checkbox and a button that opens SettingActivity. Toggling
 * the checkbox writes the exchange-hint-disabled flag to UserSettings at once and recolours its
 * label, so the choice holds even if the dialog is cancelled. onCreate caches the display metrics
 * that onCreateDialog reads to turn dp padding into pixels. The DialogFragment lifecycle runs
 * onCreate before onCreateDialog, so displayMetrics is set by the time it is read.
 */
package com.obtalin.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import app.alravex.R;

import com.obtalin.activity.SettingActivity;
import com.obtalin.UserSettings;

public class ExchangeHintDialog extends DialogFragment implements DialogInterface.OnClickListener, CompoundButton.OnCheckedChangeListener {

    /**
     * Cached in onCreate and null before then.
     */
    private DisplayMetrics displayMetrics;

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Runs on every toggle, and unchecking writes false back, so the stored flag always
        // matches the box.
        UserSettings.getInstance().setExchangeHintDisabled(isChecked);
        int color = 0;
        if (isChecked) {
            color = getResources().getColor(R.color.im_delete_cbo_checked);
        } else {
            color = getResources().getColor(R.color.im_delete_cbo_un_checked);
        }
        // Skips recolouring when the resolved colour is 0, the integer for fully transparent.
        if (color != 0) {
            buttonView.setTextColor(color);
        }
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (which) {
            case DialogInterface.BUTTON_POSITIVE:
                // The positive button leaves the dialog for the settings screen, and AlertDialog
                // dismisses itself after a button click.
                startActivity(new Intent(getContext(), SettingActivity.class));
                break;
            case DialogInterface.BUTTON_NEGATIVE:
                break;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.displayMetrics = this.getResources().getDisplayMetrics();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.deleteChatRecordDlgStyle);
        builder.setTitle(getString(R.string.lack_of_coin));
        builder.setMessage(R.string.setting_auto_exchange_hint);
        CheckBox checkBox = new CheckBox(getContext());
        checkBox.setChecked(false);
        checkBox.setText(R.string.dont_never);
        // Left padding is 4 dp converted to pixels, so at density 2.0 it is 8 px.
        checkBox.setPadding((int) (4 * displayMetrics.density), 0, 0, 0);

        // The listener is attached after setChecked(false), so building the box never writes to
        // UserSettings.
        checkBox.setOnCheckedChangeListener(this);
        checkBox.setGravity(Gravity.CENTER_VERTICAL);
        checkBox.setButtonDrawable(R.drawable.dialog_im_delete_cbo_selector);
        checkBox.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        float density = displayMetrics.density;
        // Insets the checkbox 30 dp from the left and 10 dp from the top, which at density 3.0 is
        // 90 px and 30 px.
        builder.setView(checkBox, (int) (30 * density), (int) (10 * density), 0, 0);
        builder.setPositiveButton(R.string.setting, this);
        builder.setNegativeButton(R.string.im_delete_cancel, null);
        return builder.create();
    }
}
