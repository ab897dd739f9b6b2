/*
 * Thin forwarders to Alert: a one-button alert, a two-button confirm backed by showUpdateDialog,
 * the same confirm built from string resource ids, and a loading dialog with a cancel callback.
 * Each returns the dialog Alert created, so the caller can dismiss it later.
 */
package helper;

import android.content.Context;
import android.view.View;

import com.obtalin.activity.BaseActivity;
import com.obtalin.dialog.AlertDialog;
import com.obtalin.dialog.AlertLoadingDialog;
import com.obtalin.manager.ActivityManager;
import com.obtalin.util.Alert;

/**
 * The app's alert, confirm and loading dialogs (Alert) in the forms the singing screen calls.
 */
public class DialogUtils {

    public static AlertDialog showAlertDialog(BaseActivity activity, String title, String message, String positive, View.OnClickListener listener) {
        return Alert.showActivityDialog(activity, title, message, positive, listener);
    }

    public static AlertDialog showConfirmDialog(Context context, String title, String message, String positive, String negative,
                                                View.OnClickListener positiveListener, View.OnClickListener negativeListener) {
        // The positive and negative listeners go, in that order, to the last two arguments of
        // Alert.showUpdateDialog.
        return Alert.showUpdateDialog(context, title, message, positive, negative, positiveListener, negativeListener);
    }

    public static AlertDialog showResConfirmDialog(int title, int message, int positive, int negative,
                                                   View.OnClickListener positiveListener, View.OnClickListener negativeListener) {
        // The strings come from the top activity's resources and the dialog is shown on that
        // activity, so call this only while some activity is on top.
        Context context = ActivityManager.getInstance().getTopActivity();
        return showConfirmDialog(context, context.getString(title), context.getString(message), context.getString(positive),
                context.getString(negative), positiveListener, negativeListener);
    }

    public static AlertLoadingDialog showLoadingDialog(Context context, String message, View.OnClickListener cancelListener) {
        return Alert.showLoadingDialog(context, message, cancelListener);
    }
}
