/*
 * Lets a user request a password reset by entering an email and an account name. A text watcher
 * keeps the submit button enabled only while the email matches a simple pattern, and shows a clear
 * icon while the field has text. The submit handler repeats the email check and requires an
 * account of at least six characters. It then queues an HTTP task and shows a loading dialog on
 * the top activity. onHttpResponse matches the task by its request id, closes that dialog and
 * shows either a success alert that closes the screen or an error alert that only closes itself.
 */
package com.obtalin.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.obtalin.R;
import com.obtalin.dialog.AlertDialog;
import com.obtalin.dialog.AlertLoadingDialog;
import com.obtalin.manager.ActivityManager;
import com.obtalin.url.URLParam;
import com.obtalin.util.Alert;
import com.obtalin.util.ServerReply;
import com.obtalin.util.TipHelper;
import com.obtalin.util.Util;
import com.task.HttpJsonTask;
import com.task.TaskManager;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * Registered as the response handler of the reset task it queues, so onHttpResponse is called back
 * for that request.
 */
public class ResetPasswordActivity extends BaseActivity implements HttpJsonTask.HttpResponseHandler {
    public Button submitButton = null;
    public EditText emailInput = null;
    public EditText accountInput = null;
    public ImageView clearEmailButton = null;
    /**
     * Set when a request is sent and cleared in onHttpResponse; the null check there covers a
     * reply arriving with no dialog showing.
     */
    public AlertLoadingDialog loadingDialog = null;
    /**
     * Holds the result alert so the error alert's own button can dismiss it and clear the field.
     */
    public AlertDialog alertDialog = null;

    @Override
    public final void initContent(Bundle savedInstanceState) {
        setContentView(R.layout.activity_reset_password);
        setTitle(R.string.forgot_passwrod);

        submitButton = (Button) findViewById(R.id.btn_commit);
        emailInput = (EditText) findViewById(R.id.et_email);
        accountInput = (EditText) findViewById(R.id.et_account);
        emailInput.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);

        clearEmailButton = (ImageView) findViewById(R.id.iv_clear_email);
        clearEmailButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                emailInput.setText("");
            }
        });

        emailInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String email = emailInput.getText().toString().trim();

                // Empty input leaves the button disabled without running the pattern.
                boolean en = false;
                //Test email valid.
                if(!Util.isEmptyString(email)) {
                    Pattern p = Pattern.compile("[a-zA-Z0-9._-]+@.+\\.[a-z]+");
                    Matcher matcher = p.matcher(email);
                    en = matcher.matches();
                }

                ((Button) findViewById(R.id.btn_commit)).setEnabled(en);

                String newEmail = emailInput.getText().toString().trim();
                // The clear icon depends only on whether the trimmed text is empty, not on its
                // validity, so an invalid address still shows it.
                clearEmailButton.setVisibility(Util.isEmptyString(newEmail) ? View.GONE : View.VISIBLE);
            }

            @Override
            public void afterTextChanged(Editable s) {}
        });

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String email = emailInput.getText().toString().trim();
                //Test email valid.
                Pattern p = Pattern.compile("[a-zA-Z0-9._-]+@.+\\.[a-z]+");
                // The button is normally disabled for a non-matching address, but the same pattern
                // is checked again here before any request goes out.
                if(!p.matcher(email).matches()) {
                    TipHelper.showStringRes(R.string.pls_input_right_email_format, Toast.LENGTH_LONG);
                    return;
                }

                String account = accountInput.getText().toString().trim();
                // The trimmed account must have at least six characters; the length test alone
                // would also reject empty text.
                if(Util.isEmptyString(account) || account.length() < 6) {
                    TipHelper.showStringRes(R.string.pls_input_right_account_format, Toast.LENGTH_LONG);
                    return;
                }

                URLParam urlParam = new URLParam("user._resetPassword");
                urlParam.putString("email", email);
                urlParam.putString("account", account);

                String url = urlParam.buildEncodedQuery(false);
                // The same id 4067 is checked in onHttpResponse to pick out this request's reply.
                HttpJsonTask task = new HttpJsonTask(4067, url, 0);
                task.setResponseHandler(ResetPasswordActivity.this);
                TaskManager.getInstance().addTask(task);

                CheckingEmailDialogListener cancelListener = new CheckingEmailDialogListener();

                // The loading dialog is attached to whichever activity the manager reports on top,
                // and is stored so the reply can dismiss it.
                Context topActivity = ActivityManager.getInstance().getTopActivity();
                loadingDialog = Alert.showLoadingDialog(topActivity,
                        topActivity.getString(R.string.checking_email), cancelListener);
            }
        });
    }

    @Override
    public final void onHttpResponse(int requestId, int code, JSONObject response) {
        // Replies for other request ids are ignored, leaving any dialogs untouched.
        if (4067 == requestId) {
            if(loadingDialog != null) {
                loadingDialog.dismiss();
                loadingDialog = null;
            }

            // ServerReply decides success from the JSON body; anything it does not accept takes
            // the error branch.
            if(ServerReply.succeeded(response)) {
                View.OnClickListener listener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Closing the success alert finishes the activity, leaving the reset
                        // screen.
                        finish();
                    }
                };

                alertDialog = Alert.showAlert(R.string.title_tip,
                        R.string.reset_password_request_ok,
                        R.string.ok,
                        listener
                        );
            } else {
                View.OnClickListener listener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The error alert keeps the screen open, so the user can correct the
                        // fields and submit again.
                        if(alertDialog != null) {
                            alertDialog.dismiss();
                            alertDialog = null;
                        }
                    }
                };

                alertDialog = Alert.showAlert(R.string.title_tip,
                        R.string.reset_password_request_error,
                        R.string.ok,
                        listener
                );
            }

        }
    }
}
