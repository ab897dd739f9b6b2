package app.family.listeners;

import android.widget.Toast;

import com.obtalin.R;
import com.obtalin.util.ServerReply;
import com.obtalin.util.TipHelper;
import com.task.HttpJsonTask;

import org.json.JSONObject;

/**
 * Shows a success or failure tip depending on what ServerReply.succeeded returns for the response; nothing else
 * is done with the response.
 */
public final class ReportResponseHandler implements HttpJsonTask.HttpResponseHandler {
    @Override
    public final void onResponse(int i, int i2, JSONObject response) {
        boolean success = ServerReply.succeeded(response);
        if (success) {
            TipHelper.showStringRes(R.string.report_success, Toast.LENGTH_SHORT);
        } else {
            TipHelper.showStringRes(R.string.report_fail, Toast.LENGTH_SHORT);
        }
    }
}
