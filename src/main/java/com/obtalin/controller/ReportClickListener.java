/*
 * On click, builds a song report as JSON holding the current song's id and a fixed report text. It
 * sends the report through ExceptionLogUtil under the songFeedback key, and ReportResponseHandler
 * shows the outcome. Finally it dismisses the action dialog.
 */
package com.obtalin.controller;

import android.view.View;

import com.obtalin.R;
import com.obtalin.util.ExceptionLogUtil;

import org.json.JSONObject;

public final class ReportClickListener implements View.OnClickListener {

    public final WorkInfoController controller;

    public ReportClickListener(WorkInfoController controller) {
        this.controller = controller;
    }

    @Override
    public final void onClick(View v) {
        WorkInfoController controller = this.controller;

        try {
            JSONObject json = new JSONObject();
            json.put("id", controller.song.songId);
            json.put("text", controller.activity.getResources().getString(R.string.report_content));
            ExceptionLogUtil.uploadException(
                    "songFeedback",
                    json.toString(),
                    new ReportResponseHandler()
            );
        } catch (Exception e) {
            // A failure while building or sending the report is only printed, and no toast is
            // shown.
            e.printStackTrace();
        }

        // The dialog is dismissed whether or not the report was sent.
        controller.actionDialog.dismissAllowingStateLoss();
    }
}
