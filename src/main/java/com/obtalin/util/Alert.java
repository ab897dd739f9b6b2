/*
 * Shows dialogs as fragments: confirm-only and confirm-plus-cancel AlertDialogs, loading dialogs,
 * and a Builder for two-button prompts. The helpers that take resource ids resolve their strings
 * and fragment manager from ActivityManager's top activity, while the others take the activity or
 * context from the caller. An AlertDialog is created with newInstance, given click listeners
 * through setListeners and then shown. Loading dialogs are added in a fragment transaction
 * instead.
 */
package com.obtalin.util;

import android.content.Context;
import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.obtalin.R;
import com.obtalin.activity.BaseActivity;
import com.obtalin.dialog.AlertDialog;
import com.obtalin.dialog.AlertLoadingDialog;
import com.obtalin.manager.ActivityManager;

import listeners.RatingResetListener;

//对话框
public class Alert {
    /**
     * has one confirm button
     */
    public static AlertDialog showAlert(final int title, final int message, final int confirmRes, View.OnClickListener listener) {
        // Strings are resolved from the top activity, which must exist when this is called.
        final Context act = ActivityManager.getInstance().getTopActivity();
        final String confirm = act.getString(confirmRes);
        return showDefaultDialog(act.getString(title), act.getString(message), confirm, listener);
    }

    /**
     * has two buttons(confirm and cancel)
     */
    public static AlertDialog showAlertWithCancel(final int title, final int message, final int confirmRes, View.OnClickListener listener, View.OnClickListener cancelListener) {
        // The cancel label is always the shared cancel string; only the confirm label is chosen by
        // the caller.
        final Context act = ActivityManager.getInstance().getTopActivity();
        final String confirm = act.getString(confirmRes);
        final String cancel = act.getString(R.string.cancel);
        return showUpdateDialog(act, act.getString(title), act.getString(message), confirm, cancel, listener, cancelListener);
    }

    public static AlertDialog showUpdateDialog(Context context, String title, String message, String positive,
                                                String negative, View.OnClickListener onPositiveListener, View.OnClickListener onNegativeListener) {
        AlertDialog dialog = AlertDialog.newInstance(title, message, positive, negative, true);
        dialog.setListeners(onPositiveListener, onNegativeListener);
        // The context must be a FragmentActivity, otherwise the cast throws ClassCastException.
        dialog.show(((FragmentActivity) context).getSupportFragmentManager(), "update");
        return dialog;
    }

    public static AlertDialog showActivityDialog(BaseActivity activity, String title, String message, String positive, View.OnClickListener onPositiveListener) {
        AlertDialog dialog = AlertDialog.newInstance(title, message, positive, null, true);
        dialog.setListeners(onPositiveListener, null);
        // The tag update is also used by showUpdateDialog and showDefaultDialog.
        dialog.show(activity.getSupportFragmentManager(), "update");
        return dialog;
    }

    public static AlertDialog showDefaultDialog(String title, String message, String positive, View.OnClickListener onPositiveListener) {
        // Looks up the top activity itself, so it can be called without a context.
        FragmentActivity activity = ActivityManager.getInstance().getTopActivity();
        AlertDialog dialog = AlertDialog.newInstance(title, message, positive, null, true);
        dialog.setListeners(onPositiveListener, null);
        dialog.show(activity.getSupportFragmentManager(), "update");

        return dialog;
    }

    public static AlertLoadingDialog showLoadingDialog(Context context, String message, View.OnClickListener onCancelListener) {
        // A context that is not a FragmentActivity returns null after a note is appended to
        // ExceptionLogUtil.pendingLogContent, so callers must handle null.
        if (!(context instanceof FragmentActivity)) {
            ExceptionLogUtil.pendingLogContent = ExceptionLogUtil.pendingLogContent + "showNoticeDialog: 当前Updatemanager中的mContext不是FragmentActivity的子类， 无法获取getSupportFragmentManager";
            return null;
        }

        try {
            AlertLoadingDialog dialog = AlertLoadingDialog.newInstance(message, true);
            dialog.cancelListener = onCancelListener;

            FragmentActivity act = (FragmentActivity) context;
            FragmentTransaction tran = act.getSupportFragmentManager().beginTransaction();
            tran.add(dialog, "loading");
            // commitAllowingStateLoss lets the dialog be added even after the activity has saved
            // its state, instead of throwing.
            tran.commitAllowingStateLoss();

            return dialog;
        } catch (Exception e) {
            // Any failure while creating or adding the dialog is printed and reported as null.
            e.printStackTrace();
            return null;
        }
    }

    public static AlertLoadingDialog showLoadingIconDialog(Context context, String message, View.OnClickListener onCancelListener) {
        if (!(context instanceof FragmentActivity)) {
            ExceptionLogUtil.pendingLogContent = ExceptionLogUtil.pendingLogContent + "showNoticeDialog: 当前Updatemanager中的mContext不是FragmentActivity的子类， 无法获取getSupportFragmentManager";

            return null;
        }

        // Differs from showLoadingDialog in three ways: the false flag passed to newInstance, the
        // tag loading_icon, and the absence of a catch, so exceptions reach the caller.
        AlertLoadingDialog dialog = AlertLoadingDialog.newInstance(message, false);
        dialog.cancelListener = onCancelListener;

        FragmentActivity act = (FragmentActivity) context;
        FragmentTransaction tran = act.getSupportFragmentManager().beginTransaction();
        tran.add(dialog, "loading_icon");
        tran.commitAllowingStateLoss();

        return dialog;
    }


    /**
     * Collects the texts and listeners of a two-button dialog; set the fields or use the setters,
     * then call show. In show, a blank title, negative text or positive text is replaced by the
     * tip title, cancel or ok string.
     */
    public static class Builder {

        public final FragmentActivity activity;
        public String title;
        public CharSequence message;
        public String positiveText;
        public String negativeText;
        public View.OnClickListener cancelClickListener;
        /**
         * Not read by the Builder's own methods; the click listeners receive the whole Builder.
         */
        public RatingResetListener callback;

        public Builder(FragmentActivity activity) {
            this.activity = activity;
        }

        public final Builder setMessage(int message) {
            this.message = activity.getString(message);
            return this;
        }

        /**
         * Unlike setMessage, this setter and setPositiveText return nothing, so they cannot be
         * chained.
         */
        public final void setCancelClickListener(View.OnClickListener listener) {
            this.cancelClickListener = listener;
        }

        public final void setPositiveText(int positiveText) {
            this.positiveText = activity.getString(positiveText);
        }

        public final void show() {
            // isEmpty treats text made only of whitespace as blank.
            if (AppUtils.isEmpty(title)) {
                title = activity.getString(R.string.title_tip);
            }

            if (AppUtils.isEmpty(negativeText)) {
                negativeText = activity.getString(R.string.cancel);
            }

            if (AppUtils.isEmpty(positiveText)) {
                positiveText = activity.getString(R.string.ok);
            }

            // The Builder always passes false for the colored-ok flag.
            boolean isOkColored = false;

            AlertDialog dialog = AlertDialog.newInstance(title, message, positiveText, negativeText, isOkColored);
            // Both listeners are built from this Builder and the dialog they belong to.
            dialog.setListeners(new PositiveClickListener(this, dialog),
                    new NegativeClickListener(this, dialog));
            // The title is never empty after the defaults above, and it doubles as the fragment
            // tag.
            String tag = title == null ? null : title.toString();
            try {
                dialog.show(activity.getSupportFragmentManager(), tag);
            } catch (Exception e) {
                // A failure to show, such as after the activity has saved its state, is printed
                // and swallowed.
                e.printStackTrace();
            }
        }
    }
}
