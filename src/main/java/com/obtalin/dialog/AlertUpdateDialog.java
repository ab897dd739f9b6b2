/*
 * Shows an app-update prompt with the version's changelog and confirm and cancel buttons. Callers
 * set version, changelog, currentVersion, forceUpdateVersion and the two callbacks on the fields
 * before showing. onStart builds the text and binds both buttons to onClick. onClick runs the
 * matching callback and dismisses, except that cancel is refused while currentVersion is below
 * forceUpdateVersion. Back and outside taps do not close the dialog.
 */
package com.obtalin.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import com.obtalin.AppData;
import com.obtalin.R;
import com.obtalin.UpdateConfirmCallback;
import com.obtalin.UpdateDialogDismissListener;
import com.obtalin.util.TipHelper;
import com.obtalin.util.Util;
import com.utils.LogUtils;

public class AlertUpdateDialog extends DialogFragment implements View.OnClickListener{
    public View cancelButton;
    /**
     * Filled into the changelog header format string in onStart.
     */
    public String version = "";
    /**
     * When empty, onStart shows the two stock lines instead.
     */
    public String changelog = "";
    public int currentVersion;
    public int forceUpdateVersion;
    //点击取消的回调
    public UpdateDialogDismissListener cancelCallback;
    //点击确定的回调
    public UpdateConfirmCallback confirmCallback;

    @Override
    public final void onClick(View view) {
        int versionCode = AppData.instance.versionInfo.versionCode;
        // When currentVersion is below forceUpdateVersion, cancel only shows a tip and the dialog
        // stays open. For example, current 3 and force 5 keeps it shown.
        if (view.getId() == cancelButton.getId()) {
            if (currentVersion < forceUpdateVersion) {
                TipHelper.showStringRes(R.string.app_update_force, Toast.LENGTH_LONG);
            } else {
                LogUtils.logDebug("AlertUpdateDialog", "cancel update app");
                if (cancelCallback != null) {
                    cancelCallback.onClick(view);
                }
                dismissAllowingStateLoss();
            }
        } else if (view.getId() == confirmButton.getId()) {
            LogUtils.logDebug("AlertUpdateDialog", "confirm update app");
            if (confirmCallback != null) {
                confirmCallback.onClick(view);
            }
            dismissAllowingStateLoss();
        }
    }

    /**
     * Looked up and bound in onStart; onClick compares view ids against it and cancelButton.
     */
    public Button confirmButton;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, R.style.DialogStyle);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_update_alert, container, false);
        setCancelable(false);   //点击外部不能取消
        return view;
    }

    @Override
    public final void onStart() {
        super.onStart();

        TextView carText = (TextView)getView().findViewById(R.id.tv_version);
        StringBuilder log = new StringBuilder();
        log.append(String.format(getString(R.string.app_update_changelog), version));
        if (Util.isEmptyString(changelog)) {
            log.append("\n1.");
            log.append(String.format(getString(R.string.fix_some_bugs)));
            log.append("\n2.");
            log.append(String.format(getString(R.string.improve_performance)));
        } else {
            // Turns each literal backslash-n pair into a newline, then replaces double newlines
            // with one in a single pass: a, backslash, n, backslash, n, b ends as a, newline, b,
            // while three newlines in a row leave two. The result is stored back in changelog.
            changelog = changelog.replace("\\n", "\n");
            changelog = changelog.replace("\n\n","\n");
            log.append("\n").append(changelog);
        }
        carText.setText(log.toString());
        confirmButton = getView().findViewById(R.id.btn_confirm);
        // Listeners are rebound on each start; both buttons route to onClick, which tells them
        // apart by id.
        confirmButton.setOnClickListener(this);

        cancelButton = getView().findViewById(R.id.btn_cancel);
        cancelButton.setOnClickListener(this);
    }
}
