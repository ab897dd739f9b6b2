/*
 * Date picker dialog that refuses a positive-button date later than today: it shows an error tip
 * and stays open instead of passing the date on to the listener. Closing is gated by allowDismiss,
 * which onClick sets before it decides.
 */
package com.obtalin.controller;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.DatePicker;
import android.widget.Toast;

import com.obtalin.R;
import com.obtalin.util.TipHelper;

import java.util.Calendar;

public final class DateValidatingDialog extends DatePickerDialog {
    /**
     * Starts false, so dismiss calls made before any button click are ignored; onClick sets it
     * true and clears it again only for a rejected date.
     */
    public boolean allowDismiss;

    public DateValidatingDialog(Context context, OnDateSetListener listener, int year, int monthOfYear, int dayOfMonth) {
        super(context, listener, year, monthOfYear, dayOfMonth);
    }

    @Override 
    public void dismiss() {
        // An alert dialog's button click normally ends in dismiss, so this gate is what keeps the
        // dialog open after a rejected date.
        if (this.allowDismiss) {
            super.dismiss();
        }
    }

    @Override 
    public void onClick(DialogInterface dialog, int which) {
        this.allowDismiss = true;

        if (which == DialogInterface.BUTTON_POSITIVE) {

            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(System.currentTimeMillis());
            int currentDay = calendar.get(Calendar.DAY_OF_MONTH);
            int currentMonth = calendar.get(Calendar.MONTH);
            int currentYear = calendar.get(Calendar.YEAR);

            DatePicker datePicker = getDatePicker();

            int year = datePicker.getYear();

            // Any earlier year falls through to the final super call and is accepted; in the
            // current year a date on or before today is accepted. Example: today is 10 May, so 10
            // May passes, while 11 May or any later year gets the error.
            if (year >= currentYear) {
                if (year == currentYear) {

                    int month = datePicker.getMonth();

                    if (month < currentMonth || 
                        (month == currentMonth && 
                         getDatePicker().getDayOfMonth() <= currentDay)) {
                        super.onClick(dialog, which);
                        return;
                    }
                }

                TipHelper.showStringRes(R.string.err_date, Toast.LENGTH_SHORT);
                // Clearing the flag keeps the dialog open so the user can correct the date.
                allowDismiss = false;
                return;
            }
        }

        super.onClick(dialog, which);
    }
}
