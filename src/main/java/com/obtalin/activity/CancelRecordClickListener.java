package com.obtalin.activity;

import android.view.View;

import com.obtalin.R;
import com.obtalin.util.Alert;

public final class CancelRecordClickListener implements View.OnClickListener {

    public final SingSongActivity activity;

    public CancelRecordClickListener(SingSongActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // The dialog is kept in the activity's cancelDialog field because the decline handler
        // below reaches it through that field.
        activity.cancelDialog = Alert.showUpdateDialog(this.activity, this.activity.getString(R.string.title_tip), this.activity.getString(R.string.is_cancel_record), this.activity.getString(R.string.ok), this.activity.getString(R.string.cancel), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The recorder is stopped before stopWithResult, so recording has ended by the
                // time the activity is asked to finish.
                activity.stopRecording();
                activity.stopWithResult(2);
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Declining only closes the dialog; the recording goes on.
                activity.cancelDialog.dismiss();
            }
        });
    }
}
