/*
 * Collects free-text feedback and uploads it, keeping an unsent draft in MMKV under
 * "FEEDBACK_TEMP". initContent loads that draft into the field, the commit click starts the upload
 * with this activity as the reply handler, and onHttpResponse handles the reply for task 4009.
 * sendTask is shared by the click handler, the delayed wait-dialog runnable and the reply handler,
 * and it is null whenever no upload is pending. When unsent text is present, a back press opens a
 * dialog whose two buttons either save the draft or discard it, and either one closes the screen.
 */
package com.obtalin.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.obtalin.Configure;
import com.obtalin.R;
import com.obtalin.dialog.AlertDialog;
import com.obtalin.dialog.AlertLoadingDialog;
import com.obtalin.manager.ActivityManager;
import com.obtalin.util.Alert;
import com.obtalin.util.ExceptionLogUtil;
import com.obtalin.util.ServerReply;
import com.obtalin.util.TipHelper;
import com.task.HttpJsonTask;
import com.task.TaskManager;
import com.tencent.mmkv.MMKV;

import org.json.JSONObject;

public class FeedBackActivity extends BaseActivity implements View.OnClickListener, HttpJsonTask.HttpResponseHandler {
    /**
     * Set only after a successful upload, so a later back press skips the save-or-discard prompt.
     */
    public boolean feedbackSent = false;
    /**
     * Holds the pending upload and is cleared when its reply is handled; the delayed runnable in
     * onClick reads it to decide whether the wait dialog is still needed.
     */
    public HttpJsonTask sendTask = null;
    public EditText feedbackEdit;
    public TextView commitButton;
    public AlertLoadingDialog loadingDialog;
    public AlertDialog confirmDialog;

    @Override
    public final void onHttpResponse(final int taskId, int arg1, JSONObject jo) {
        // 4009: feedback upload task
        if(4009 == taskId) {
            // The wait dialog is dismissed before any branch runs, whatever the outcome; if the
            // reply beat the 100 ms delay, the dialog was never created and the field is already
            // null.
            if(null != loadingDialog) {
                loadingDialog.dismiss();
                loadingDialog = null;
            }
            // A null sendTask here means no upload is marked pending, so both failure branches
            // stay silent and only tip and clear when a task was still pending.
            final boolean taskTimeout = (sendTask == null);
            if (jo == null) {
                if(!taskTimeout) {
                    TipHelper.showText(ActivityManager.getInstance().getTopActivity().getString(R.string.net_error_to_retry), Toast.LENGTH_LONG);
                    sendTask = null;
                }
            } else if (ServerReply.succeeded(jo)) {
                TipHelper.showStringRes(R.string.send_feedback_succ, Toast.LENGTH_SHORT);
                feedbackSent = true;
                MMKV mmkv = Configure.getInstance().mmkv;
                // Erases the stored draft so the next visit starts with an empty field.
                mmkv.putString("FEEDBACK_TEMP", "");
                mmkv.apply();
                if(null != confirmDialog) {
                    confirmDialog.dismiss();
                    confirmDialog = null;
                }
                finish();
                sendTask = null;

                finish();

            } else {
                if(!taskTimeout) {
                    TipHelper.showStringRes(R.string.send_feedback_fail, Toast.LENGTH_SHORT);
                    sendTask = null;
                }
            }
        }
    }

    @Override
    public final boolean handleBackPressed() {
        // The prompt appears only for unsent, non-empty text; returning true consumes the back
        // press so the screen stays open until a dialog button is chosen.
        if (!feedbackSent && !TextUtils.isEmpty(feedbackEdit.getText().toString())){
            // Reuses a dialog that is already visible instead of stacking a second one on repeated
            // back presses.
            if (null == confirmDialog || !confirmDialog.isVisible()) {
                // The activity itself is passed for both listener arguments, and onClick handles
                // the btn_confirm and btn_cancel ids.
                confirmDialog = Alert.showUpdateDialog(this,
                        getString(R.string.app_name),
                        getString(R.string.is_stop_commit_feed),
                        getString(R.string.conform),
                        getString(R.string.cancel), this, this);
            }
            return true;
        }
        // Hides the keyboard before returning false, which leaves the back press to the default
        // handling.
        toggleSoftInput(false);
        return false;
    }

    @Override
    public final void initContent(Bundle savedInstanceState) {
        getWindow().requestFeature(1);
        setContentView(R.layout.activity_feed_back);
        feedbackEdit = findViewById(R.id.feedback);
        feedbackEdit.setOnClickListener(this);
        // Restores a draft saved by the confirm button on an earlier visit; with nothing stored,
        // the default "" leaves the field empty.
        String feedback = Configure.getInstance().mmkv.getString("FEEDBACK_TEMP", "");
        feedbackEdit.setText(feedback);
        // The toolbar's action_right view is reused as the commit button.
        commitButton = findViewById(R.id.action_right);
        commitButton.setVisibility(View.VISIBLE);
        commitButton.setText(R.string.commit);
        commitButton.setOnClickListener(this);
        toggleSoftInput(true);

        // Called last, after feedbackEdit is assigned, because handleBackPressed reads that field.
        enableBackCallback();
    }

    @Override
    public final void releaseData() {
        // Cancels task 4009 so that no upload reply is handled after the screen releases its data.
        TaskManager manager = TaskManager.getInstance();
        manager.cancelTask(4009);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.feedback) {
            toggleSoftInput(true);
        } else if (id == R.id.action_right) {
            String feedback = feedbackEdit.getText().toString();

            // Empty text only shows a tip; no request is started and sendTask is left unchanged.
            if (TextUtils.isEmpty(feedback)) {
                TipHelper.showStringRes(R.string.fill_feedback_first,
                        Toast.LENGTH_SHORT);
                return;
            }
            sendTask = ExceptionLogUtil.uploadFeedback(feedback, this);
            // The wait dialog appears 100 ms after the upload starts, unless the reply came first
            // (onHttpResponse clears sendTask); it is dismissed in onHttpResponse.
            commitButton.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (sendTask == null) {
                        return;
                    }
                    loadingDialog = AlertLoadingDialog.newInstance(getString(R.string.tip_wait), true);
                    loadingDialog.show(getSupportFragmentManager(), null);
                }
            }, 100);
        } else if (id == R.id.btn_confirm) {
            // Confirm saves the current text as the draft before closing, so it reappears on the
            // next visit.
            String feedbackTxt = feedbackEdit.getText().toString();
            MMKV mmkv = Configure.getInstance().mmkv;
            mmkv.putString("FEEDBACK_TEMP", feedbackTxt);
            mmkv.apply();
            if (null != confirmDialog) {
                confirmDialog.dismiss();
                confirmDialog = null;
            }
            finish();
        } else if (id == R.id.btn_cancel) {
            // Cancel discards the draft by storing "", then closes.
            MMKV mmkv = Configure.getInstance().mmkv;
            mmkv.putString("FEEDBACK_TEMP", "");
            mmkv.apply();
            if (null != confirmDialog) {
                confirmDialog.dismiss();
                confirmDialog = null;
            }
            finish();
        }
    }


    /**
     * With open set, the field is focused first so the forced keyboard attaches to it; otherwise
     * the keyboard is hidden through the field's window token.
     */
    public final void toggleSoftInput(boolean open) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if(open) {
            feedbackEdit.requestFocus();
            imm.showSoftInput(feedbackEdit, InputMethodManager.SHOW_FORCED);
        } else {
            imm.hideSoftInputFromWindow(feedbackEdit.getWindowToken(), 0);
        }
    }
}
