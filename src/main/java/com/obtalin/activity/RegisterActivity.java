/*
 * Collects an account and password, sends them as a "user._register" request through TaskManager,
 * and shows a cancellable loading dialog while it runs. initContent wires the views and a
 * RegisterController that points back at this activity. register builds the request with that
 * controller as its response handler and sets the controller's registering flag before queueing.
 * releaseData undoes both the flag and the back reference. After that, the controller no longer
 * reaches this activity.
 */
package com.obtalin.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import com.base64.Base64;
import com.obtalin.R;
import com.obtalin.controller.RegisterController;
import com.obtalin.url.URLParam;
import com.obtalin.util.Alert;
import com.obtalin.util.TipHelper;
import com.task.HttpJsonTask;
import com.task.TaskManager;

/**
 * New account with password ("user._register", task 4066). Opened from the login screen
 * ("IsFormLoginJump") it hands the account back; otherwise it logs in with it.
 */
public class RegisterActivity extends BaseActivity {
    public EditText accountInput;
    public EditText passwordInput;
    public DialogFragment loadingDialog;
    public RegisterController registerController;
    public boolean returnResult;

    @Override
    public void initContent(Bundle savedInstanceState) {
        setContentView(R.layout.activity_register);
        ((TextView) findViewById(R.id.action_title)).setText(R.string.register_account);
        findViewById(R.id.action_back).setOnClickListener(v -> finish());
        // An absent extra reads as false.
        returnResult = getIntent().getBooleanExtra("IsFormLoginJump", false);
        accountInput = (EditText) findViewById(R.id.account);
        passwordInput = (EditText) findViewById(R.id.password);
        registerController = new RegisterController();
        // The controller reaches the screen only through this back reference, which releaseData
        // clears.
        registerController.activity = this;
        findViewById(R.id.btn_register).setOnClickListener(v -> register());
    }

    public void register() {
        // Only the account is trimmed, so spaces at either end of a password are kept and sent.
        String account = accountInput.getText().toString().trim();
        String password = passwordInput.getText().toString();
        if (TextUtils.isEmpty(account) || TextUtils.isEmpty(password)) {
            TipHelper.showStringRes(R.string.input_empty, Toast.LENGTH_SHORT);
            return;
        }
        URLParam param = new URLParam("user._register");
        param.putString("account", account);
        // The password goes into the parameter Base64-encoded, not as typed.
        param.putString("pwd", Base64.encode(password));
        HttpJsonTask task = new HttpJsonTask(4066, param.build(false));
        task.setResponseHandler(registerController);
        // Set before the task is queued, so the flag is already up when any response arrives.
        registerController.registering = true;
        // The cancel listener is given this activity so it can act on it when the dialog is
        // cancelled.
        loadingDialog = Alert.showLoadingDialog(this, getString(R.string.loading), new RegisterCancelClickListener(this));
        TaskManager.getInstance().addTask(task);
    }

    @Override
    public void releaseData() {
        super.releaseData();
        registerController.registering = false;
        registerController.activity = null;
    }
}
