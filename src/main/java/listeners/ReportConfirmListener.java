/*
 * Builds a JSON object with the card's userId under "id" and the report text under "text", then
 * uploads it as a "userReport" entry that a new ReportResponseHandler answers.
 */
package listeners;

import android.view.View;

import com.obtalin.R;
import com.obtalin.controller.ReportResponseHandler;
import com.obtalin.ktv.dialog.UserInfoCardDialog;
import com.obtalin.util.ExceptionLogUtil;

import org.json.JSONObject;

/**
 * Reports the card's user (id and the fixed report text), then closes the confirmation.
 */
public final class ReportConfirmListener implements View.OnClickListener {
    public final UserInfoCardDialog dialog;

    public ReportConfirmListener(UserInfoCardDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        try {
            JSONObject json = new JSONObject();
            json.put("id", dialog.userId);
            json.put("text", v.getResources().getString(R.string.report_content));
            ExceptionLogUtil.uploadException("userReport", json.toString(), new ReportResponseHandler());
        } catch (Exception e) {
            e.printStackTrace();
        }
        dialog.reportDialog.dismissAllowingStateLoss();
    }
}
