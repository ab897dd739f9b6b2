/*
 * Account-and-password login screen. onLogin shows a loading dialog, hands the credentials to
 * LoginController and arms a 30-second timeout; the result arrives as an EventData of type 2002 on
 * the main thread, which cancels the timeout and either finishes through LoginHelper or shows a
 * failure. The form prefills the account from the intent or the last saved account, and the login
 * button is enabled only for long enough input. Back is blocked while a request runs and otherwise
 * goes to the user handler screen or relaunches the app's launch activity.
 */
package com.obtalin.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import com.braderix.login.AccountLoginWay;
import com.braderix.login.LoginHelper;
import com.braderix.login.LoginWay;
import com.obtalin.Configure;
import com.obtalin.R;
import com.obtalin.component.ultraptr.mvc.NetworkUtils;
import com.obtalin.controller.LoginController;
import com.obtalin.dialog.AlertLoadingDialog;
import com.obtalin.event.EventData;
import com.obtalin.manager.GoogleAnalyticsManager;
import com.obtalin.manager.NewUserTracker;
import com.obtalin.util.Alert;
import com.obtalin.util.IntentHelper;
import com.obtalin.util.ResUtils;
import com.obtalin.util.TipHelper;
import com.task.TaskManager;
import com.utils.LogUtils;

import de.greenrobot.event.EventBus;

public class AccountLoginActivity extends BaseActivity implements TextWatcher, View.OnClickListener {
    /**
     * Account passed in the intent; when it is present, back no longer opens the user handler
     * screen.
     */
    public String accountName;
    /**
     * Read from the isChangeAccount extra; together with an account, back relaunches the launch
     * activity with backToAccount set.
     */
    public boolean isChangeAccount;
    public EditText accountInput;
    public EditText passwordInput;
    public AccountLoginWay loginWay;
    /**
     * Belongs to the current login attempt; it is dismissed on failure or timeout and nulled in
     * releaseData.
     */
    public AlertLoadingDialog loadingDialog = null;

    @Override
    public boolean handleBackPressed() {
        // While a request is running, back is consumed and ignored, so the screen cannot close
        // mid-login.
        if (LoginController.getInstance().loginRequesting) {
            return true;
        } else {
            if (TextUtils.isEmpty(accountName)) {
                startActivity(new Intent(this, UserHandlerActivity.class));
                LogUtils.logPrint("AccountLoginActivity", "isChangeAccount:" + isChangeAccount);
                InputMethodManager systemService = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (systemService != null) {
                    systemService.hideSoftInputFromWindow(this.passwordInput.getWindowToken(), 0);
                }
            } else if (isChangeAccount) {
                Intent intent = getPackageManager().getLaunchIntentForPackage(getBaseContext().getPackageName());
                // CLEAR_TOP finishes activities above an existing launch activity instance instead
                // of stacking a new one.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("backToAccount", true);
                startActivity(intent);
                LogUtils.logPrint("AccountLoginActivity", "login back sp:");
            }
            finish();
            return true;
        }
    }

    @Override
    public void initContent(Bundle savedInstanceState) {
        setContentView(R.layout.activity_login);
        // Registered here and unregistered in releaseData; onEventMainThread receives login
        // results only while registered.
        EventBus.getDefault().register(this);
        loginWay = (AccountLoginWay) LoginWay.fromName("Account");
        accountName = getIntent().getStringExtra("account");
        isChangeAccount = getIntent().getBooleanExtra("isChangeAccount", false);
        setTitle(R.string.alravex_login);

        Button loginButton = findViewById(R.id.login);
        loginButton.setOnClickListener(this);

        accountInput = findViewById(R.id.account);
        accountInput.addTextChangedListener(this);
        InputFilter[] filters = {new InputFilter.LengthFilter(100)};
        accountInput.setFilters(filters);

        ImageView clearAccountView = findViewById(R.id.iv_clear_account);
        clearAccountView.setOnClickListener(new AccountLoginClearListener(this));

        passwordInput = findViewById(R.id.password);
        passwordInput.addTextChangedListener(this);

        findViewById(R.id.privacy_link).setOnClickListener(this);
        findViewById(R.id.btn_register).setOnClickListener(this);
        // An account from the intent is fixed in place: its clear button is hidden and focus moves
        // to the password. Otherwise the last saved account, if any, is filled in.
        if (!TextUtils.isEmpty(accountName)) {
            accountInput.setText(accountName);
            clearAccountView.setVisibility(View.GONE);
            passwordInput.requestFocus();
        } else {
            // The empty default means a first login leaves the account field blank.
            String account = Configure.getInstance().prefs.getString("NCONFIG_LAST_ACCOUNT", "");
            if (!TextUtils.isEmpty(account)) {
                accountInput.setText(account);
            }
        }
        enableBackCallback();
    }

    @Override
    public void releaseData() {
        loadingDialog = null;
        EventBus.getDefault().unregister(this);
        // Removes a pending timeout so it cannot fire and show a toast after the screen is
        // released.
        getContentView().removeCallbacks(this.timeoutRunnable);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The returned account is filled in and the password is cleared.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            String tempAccount = data.getStringExtra("account");
            accountInput.setText(tempAccount);
            passwordInput.setText("");
        }
    }

    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.login) {
            onLogin(v);
        } else if (id == R.id.privacy_link) {
            IntentHelper.openWebView(ResUtils.getString(R.string.user_agreement), "https://app.example/privacy.html");
        } else if (id == R.id.btn_register) {
            // The new account comes back to onActivityResult under request code 1.
            startActivityForResult(new Intent(this, RegisterActivity.class).putExtra("IsFormLoginJump", true), 1);
        }
    }

    public void onEventMainThread(EventData eventData) {
        // Only login results (type 2002) whose extra is an AccountLoginWay are handled; other
        // events on the bus are ignored.
        if (2002 == eventData.type && eventData.extra instanceof AccountLoginWay) {
            getContentView().removeCallbacks(this.timeoutRunnable);
            // data is read as an Integer status: 1 is success and any other value takes the
            // failure path below.
            if (((Integer) eventData.data).intValue() == 1) {
                // Uses the same key string under which onLogin recorded the start time.
                NewUserTracker.trackDuration("普通账号登入", "成功登入耗时");
                LoginHelper.finishOrReport(this, loginWay);
                return;
            }
            DialogFragment dialogFragment = this.loadingDialog;
            if (dialogFragment != null) {
                dialogFragment.dismiss();
            }
            LoginHelper.showLoginFailed(this);
        }
    }

    public void onLogin(View v) {
        if (!NetworkUtils.isNetworkAvailable(this)) {
            TipHelper.showStringRes(R.string.network_unavailable, Toast.LENGTH_SHORT);
            return;
        }

        String account = accountInput.getText().toString();
        String password = passwordInput.getText().toString();

        // A dialog left from an earlier attempt is dismissed first, so only one is showing.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        loadingDialog = Alert.showLoadingIconDialog(this, getString(R.string.loginning), null);

        NewUserTracker.ensureInstance();
        // The start time is recorded only when a tracker instance exists after ensureInstance.
        if (NewUserTracker.instance != null) {
            GoogleAnalyticsManager.startTimes.put("普通账号登入", Long.valueOf(System.currentTimeMillis()));
        }

        loginWay.setParams(account, password);
        LoginController.getInstance().login(loginWay);

        // Example: if no result event arrives within 30000 ms, timeoutRunnable cancels task 4001
        // while a request is still running, closes the dialog and shows a timeout toast; a result
        // event removes this callback first.
        getContentView().postDelayed(this.timeoutRunnable, 30000);
    }

    public final Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            if (LoginController.getInstance().loginRequesting) {
                TaskManager.getInstance().cancelTask(4001);
            }
            DialogFragment dialogFragment = loadingDialog;
            if (dialogFragment != null) {
                // dismissAllowingStateLoss avoids the exception a plain dismiss throws when the
                // timeout fires after the activity's state was saved.
                dialogFragment.dismissAllowingStateLoss();
            }
            loadingDialog = null;
            TipHelper.showStringRes(R.string.login_timeout, Toast.LENGTH_SHORT);
        }
    };


    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    public void onTextChanged(CharSequence s, int start, int before, int count) {
        ImageView clearAccount = findViewById(R.id.iv_clear_account);
        clearAccount.setVisibility(accountInput.getText().length() > 0 ? View.VISIBLE : View.GONE);
        // Example: the account abcd (4 characters) with the password secret (6 characters) enables
        // the button; abc, or a 5-character password, keeps it disabled.
        boolean enabled = accountInput.getText().length() > 3 && passwordInput.getText().length() > 5;
        Button loginButton = findViewById(R.id.login);
        loginButton.setEnabled(enabled);
    }

    public void afterTextChanged(Editable s) {
    }


}
