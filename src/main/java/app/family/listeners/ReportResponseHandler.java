package app.family.listeners;

import com.google.android.exoplayer2.u0_2;
import com.obtalin.R;
import com.obtalin.util.TipHelper;
import com.task.HttpJsonTask;

import org.json.JSONObject;

/**
 * Shows a success or failure tip depending on what u0_2.l returns for the response; nothing else
 * is done with the response.
 */
public final class ReportResponseHandler implements HttpJsonTask.HttpResponseHandler {
    @Override
    public final void onResponse(int i, int i2, JSONObject response) {
        boolean success = u0_2.l(response);
        if (success) {
            TipHelper.showStringRes(R.string.report_success, 0);
        } else {
            TipHelper.showStringRes(R.string.report_fail, 0);
        }
    }
}
