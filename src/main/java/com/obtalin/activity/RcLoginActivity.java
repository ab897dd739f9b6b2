/*
 * Implements a login screen that takes an account and password and runs an asynchronous login.
 * onActivityCreate reads the intent extras, registers with EventBus, creates one LoginTask, builds
 * the views and then fills in an account. onLogin hands the task to RoomController, shows a
 * loading dialog and posts a 30-second timeout. The result comes back as a MessageEvent on the
 * main thread, which cancels the timeout and passes the task to LoginRouter for success or
 * failure. The loading dialog field and the timeout runnable are shared by onLogin, the event
 * handler, the timeout and onActivityDestroy.
 */
package com.obtalin.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import app.alravex.R;

import com.obtalin.component.ultraptr.mvc.NetworkUtils;
import com.obtalin.controller.RoomController;
import com.obtalin.UserSettings;
import com.obtalin.dialog.AlertLoadingDialog;
import com.obtalin.event.MessageEvent;
import com.obtalin.common.ActivityJumper;
import com.obtalin.common.StatisticsLogger;
import com.obtalin.util.DialogUtils;
import com.obtalin.util.ToastUtils;
import com.utils.Logger;

import account.login.core.LoginRouter;
import account.login.core.ServiceFactory;
import account.login.core.LoginTask;

import de.greenrobot.event.EventBus;

public class RcLoginActivity extends BaseActivity implements TextWatcher, OnClickListener {
    private EditText accountInput;
    private EditText passwordInput;
    private Button loginButton;
    private TextView registerButton;
    private TextView forgotPasswordButton;
    // 指定的默认账号
    private String initialAccount;
    /**
     * Read from the intent; handleBack only consults it when initialAccount is non-empty.
     */
    private boolean isChangeAccount;

    /**
     * Created once in onActivityCreate; the same instance gets the credentials, is sent to
     * RoomController and is passed to LoginRouter with the result.
     */
    private LoginTask loginTask;

    /**
     * Holds the dialog of the current attempt; it is replaced on each login tap and cleared on
     * timeout and on destroy.
     */
    public AlertLoadingDialog loadingDialog = null;
    
    @Override
    protected void onActivityDestroy() {
        loadingDialog = null;
        EventBus.getDefault().unregister(this);
        // Removing the pending timeout keeps it from running after destroy, where it would cancel
        // a login and show a toast for a closed screen.
        getMainHandler().removeCallbacks(loginTimeoutTask);
        super.onActivityDestroy();
    }
    
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    public void updateLoginButton() {
        // Enabled only when both fields have text; for example, account "a" with an empty password
        // leaves the button disabled.
        findButton(R.id.login).setEnabled(accountInput.getText().length() > 0 && passwordInput.getText().length() > 0);
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    /**
     * Setting text fires onTextChanged, which makes the clear icon visible, so the icon must be
     * hidden after setText for a preset account. With no preset account, the last stored account
     * is used and the icon stays visible through the watcher.
     */
    protected void restoreAccount() {
        if (!TextUtils.isEmpty(initialAccount)) {
            accountInput.setText(initialAccount);
            findView(R.id.iv_clear_account).setVisibility(View.GONE);
            registerButton.setVisibility(View.GONE);
            
            passwordInput.requestFocus();
        } else {
            String prevAccount = UserSettings.getInstance().getLastAccount();
            if (!TextUtils.isEmpty(prevAccount)) {
                accountInput.setText(prevAccount);
            }
        }
    }

    protected void initViews() {
        getTitleBar().setTitle(R.string.rc_login);
        loginButton = findButton(R.id.login);
        loginButton.setOnClickListener(this);
        registerButton = findTextView(R.id.btn_register);
        forgotPasswordButton = findTextView(R.id.btn_forgot_password);
        accountInput = findEditText(R.id.account);
        accountInput.addTextChangedListener(this);
        // Caps the account at 100 characters.
        accountInput.setFilters(new InputFilter[] { new InputFilter.LengthFilter(100) });
        findView(R.id.iv_clear_account).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                accountInput.setText("");
                accountInput.requestFocus();
            }
            
        });
        passwordInput = findEditText(R.id.password);
        passwordInput.addTextChangedListener(this);
        
        registerButton.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                StatisticsLogger.onEvent("注册", "点击次数");
                Intent intent = new Intent(v.getContext(), RegisterActivity.class);
                intent.putExtra("IsFormLoginJump", true);                    
                // Request code 1 is the one onActivityResult checks to take the registered
                // account.
                ActivityJumper.startForResult(intent, 1);
            }
        });
        
        forgotPasswordButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                beforeNavigate();
                Intent intent = new Intent(RcLoginActivity.this, WebViewActivity.class);
                intent.putExtra("ACTION_WEBVIEW_URL", "https://app-service.example/app/findpwd/");
                intent.putExtra("ACTION_WEBVIEW_TITLE", getString(R.string.forgot_passwrod));
                ActivityJumper.start(intent);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // After a successful registration, the returned account fills the account field and the
        // password is cleared. Because of the watcher, the login button then turns disabled.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            String uid = data.getStringExtra("account");
            accountInput.setText(uid);
            passwordInput.setText("");
        }
    }

    @Override
    public boolean handleBack() {
        // While a login is running, back is consumed and nothing else happens.
        if (RoomController.getInstance().isLoggingIn()) {
            return true;
        }
        
        // There are three outcomes. With no preset account, it opens UserHandlerActivity and hides
        // the keyboard. With a preset account and isChangeAccount, it relaunches the app's launch
        // intent with CLEAR_TOP and a backToAccount extra. With a preset account and no flag, it
        // only finishes. Back is reported as handled in every case.
        if (TextUtils.isEmpty(initialAccount)) {
            Intent intent = new Intent(this, UserHandlerActivity.class);
            this.startActivity(intent);
            Logger.debug("RcLoginActivity", "isChangeAccount:" + isChangeAccount);
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(passwordInput.getWindowToken(), 0);
            }
        } else if (isChangeAccount) {
            Intent i = getPackageManager()
                    .getLaunchIntentForPackage(getBaseContext().getPackageName());
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            i.putExtra("backToAccount", true);
            this.startActivity(i);
            Logger.debug("RcLoginActivity", "login back sp:");
        }
        this.finish();
        return true;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Only the login button routes through this listener; the other views have their own.
        if (id == R.id.login) {
            onLogin(v);
        }
    }    

    @Override
    public void onActivityCreate(Bundle savedInstanceState) {
        super.onActivityCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // Registers before any login can start, so no result event is missed. It is paired with
        // unregister in onActivityDestroy.
        EventBus.getDefault().register(this);
        loginTask = (LoginTask) ServiceFactory.create(LoginTask.class);
        initialAccount = getIntent().getStringExtra("account");
        isChangeAccount = getIntent().getBooleanExtra("isChangeAccount", false);

        // 初始化界面
        initViews();
        // 恢复account信息
        restoreAccount();
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Both fields share this watcher, so each change recomputes the clear icon from the
        // account field only and rechecks the login button.
        findView(R.id.iv_clear_account).setVisibility(accountInput.getText().length() > 0? View.VISIBLE : View.GONE);
        updateLoginButton();
    }
    
    // 超时任务
    private Runnable loginTimeoutTask = new Runnable() {
        @Override
        public void run() {
            RoomController.getInstance().cancelLogin();
            DialogFragment loadingDialog = RcLoginActivity.this.loadingDialog;
            if (loadingDialog != null) {
                loadingDialog.dismissAllowingStateLoss();
            }
            RcLoginActivity.this.loadingDialog = null;
            ToastUtils.showToastAtGravity(R.string.login_timeout, Gravity.CENTER);
        }
    };
    
    /**
     * Accepts login result events from any LoginTask source. result must be an Integer, and 1
     * means success. On success the dialog is left for LoginRouter. Any other value dismisses the
     * dialog before routing the failure.
     */
    public void onEventMainThread(MessageEvent e) {
        // 2002 为登录结果事件
        if (2002 == e.type && e.source instanceof LoginTask) {
            // Removes every pending copy of the timeout, including ones posted by repeated taps.
            getMainHandler().removeCallbacks(loginTimeoutTask);
            // 上报 RC 登录成功耗时
             if ((Integer)e.result == 1) {
                 StatisticsLogger.endTiming("RC账号登入", "成功登入耗时");
                 LoginRouter.onLoginSuccess(this, loginTask);
             } else {
                 DialogFragment loadingDialog = RcLoginActivity.this.loadingDialog;
                 if (loadingDialog != null) {
                     loadingDialog.dismiss();
                 }
                 LoginRouter.onLoginFailed(this, loginTask);
             }
        }
    }

    // 登入自己的account
    public void onLogin(View view) {
        // With no network, only a toast is shown; no dialog, timer or login is started.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            ToastUtils.showToast(R.string.network_unavailable);
        } else {
            String account = accountInput.getText().toString();
            String password = passwordInput.getText().toString();
            // Dismisses any earlier dialog first, so only one loading dialog exists per attempt.
            DialogFragment loadingDialog = RcLoginActivity.this.loadingDialog;
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }
            RcLoginActivity.this.loadingDialog = DialogUtils.showLoading(this, getString(R.string.loginning),
                      null);

            // 上报 RC 登录次数
            StatisticsLogger.onEvent("RC账号登入", "点击登录按钮次数");
            
            
            // This timing is ended only on success, in onEventMainThread.
            StatisticsLogger.startTiming("RC账号登入");
            // 登入
            loginTask.setCredentials(account, password);
            RoomController.getInstance().login(loginTask);
            // 注册超时任务
            getMainHandler().postDelayed(loginTimeoutTask, 30*1000);
        }
    }
}
