/*
 * Builds a JSON object with roomInfo.roomId under "id" and the report text under "text", then
 * uploads it as a "roomReport" entry that a new ReportResponseHandler answers.
 */
package listeners;

import android.view.View;

import com.obtalin.R;
import com.obtalin.controller.ReportResponseHandler;
import com.obtalin.ktv.dialog.KtvShareCompatDialog;
import com.obtalin.util.ExceptionLogUtil;

import org.json.JSONObject;

/**
 * Reports the room (id and the fixed report text), then closes the confirmation.
 */
public final class RoomReportConfirmListener implements View.OnClickListener {
    public final KtvShareCompatDialog dialog;

    public RoomReportConfirmListener(KtvShareCompatDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        try {
            JSONObject json = new JSONObject();
            json.put("id", dialog.roomInfo.roomId);
            json.put("text", v.getResources().getString(R.string.report_content));
            ExceptionLogUtil.uploadException("roomReport", json.toString(), new ReportResponseHandler());
        } catch (Exception e) {
            e.printStackTrace();
        }
        dialog.alertDialog.dismissAllowingStateLoss();
    }
}
