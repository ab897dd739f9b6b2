/*
 * Sends a family report when the report alert is confirmed. It builds a JSON body holding the
 * family id and the localized report text, uploads it through ExceptionLogUtil under the
 * familyReport tag, and leaves ReportResponseHandler to show the outcome.
 */
package app.family.listeners;

import android.view.View;

import com.obtalin.R;
import com.obtalin.family.activity.FamilyActivity;
import com.obtalin.util.ExceptionLogUtil;

import org.json.JSONObject;

public final class ReportSubmitListener implements View.OnClickListener {
    public final FamilyActivity activity;

    public ReportSubmitListener(FamilyActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        int i = FamilyActivity.defaultId;
        FamilyActivity activity = this.activity;
        try {
            JSONObject obj = new JSONObject();
            obj.put("id", activity.familyId);
            obj.put("text", activity.getResources().getString(R.string.report_content));
            ExceptionLogUtil.uploadException("familyReport", obj.toString(), new ReportResponseHandler());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // This sits outside the try, so the alert closes even if building or sending the report
        // throws.
        activity.alertDialog.dismissAllowingStateLoss();
    }
}
