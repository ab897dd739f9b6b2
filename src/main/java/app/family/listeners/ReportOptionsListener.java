/*
 * Reacts to the family page's bottom options. Option index 0 opens a confirm-or-cancel report
 * alert wired to ReportSubmitListener and ReportCancelListener, and index 1 opens a web view page
 * from the current activity; any other index does nothing.
 */
package app.family.listeners;

import android.content.Intent;

import com.obtalin.R;
import com.obtalin.activity.WebViewActivity;
import com.obtalin.dialog.BottomOptionsDialog;
import com.obtalin.family.activity.FamilyActivity;
import com.obtalin.manager.ActivityManager;
import com.obtalin.util.Alert;

public final class ReportOptionsListener implements BottomOptionsDialog.OnOptionsClickListener {
    public final FamilyActivity activity;

    public ReportOptionsListener(FamilyActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onOptionClick(int i, int i2, String str) {
        FamilyActivity activity = this.activity;
        if (i == 0) {
            int i5 = FamilyActivity.defaultId;
            // The alert is stored on the activity so that the submit and cancel listeners can
            // dismiss this same dialog.
            activity.alertDialog = Alert.showAlertWithCancel(R.string.title_tip, R.string.family_report_text, R.string.conform, new ReportSubmitListener(activity), new ReportCancelListener(activity));
        } else if (i == 1) {
            // The title and page address travel as intent extras for WebViewActivity to read.
            Intent intent = new Intent(activity, WebViewActivity.class);
            intent.putExtra("ACTION_WEBVIEW_TITLE", "\u7b49\u7d1a\u8aaa\u660e");
            intent.putExtra("ACTION_WEBVIEW_URL", "https://karaoke.example/app/normal_webviews2/views/level.html");
            ActivityManager.startCurrentActivity(intent);
        }
    }
}
