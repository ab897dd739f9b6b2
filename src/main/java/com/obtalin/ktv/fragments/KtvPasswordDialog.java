/*
 * Shows a dialog that cannot be cancelled by back or outside taps and collects a fixed-length
 * password, then passes it to an OnCallback. If none is set, the hosting activity is used when it
 * implements OnCallback. In onStart, the failure count and timestamp stored in Configure under the
 * FLAG argument are read; three or more failures within 60 s lock the confirm button. During that
 * lock, CountdownTask ticks once a second on the handler. A text watcher enables confirm only at
 * full length with no countdown running. Pending handler tasks are removed in both onDestroyView
 * and onDismiss.
 */
package com.obtalin.ktv.fragments;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.obtalin.Configure;
import com.obtalin.R;
import com.obtalin.ktv.views.PasswordInputView;
import com.obtalin.songlyric.StringUtil;
import com.utils.LogUtils;

public class KtvPasswordDialog extends DialogFragment implements View.OnClickListener {

    /**
     * The pending countdown runnable; it is removed from the handler and set to null when the view
     * is destroyed or the dialog is dismissed.
     */
    public CountdownTask countdownTask;

    /**
     * Read by the text watcher so that a full-length password cannot enable confirm while the
     * countdown is running.
     */
    public boolean inCountdown;

    public Handler handler;

    /**
     * Returning true from onPasswordEntered closes the dialog; returning false leaves it open.
     */
    public interface OnCallback {
        boolean onPasswordEntered(String password);
    }

    public TextView topText;
    public TextView confirmButton;
    public TextView bottomText;
    /**
     * FLAG selects which failure counters in Configure are used, and a non-empty FLAG makes cancel
     * finish the activity. TOP_TEXT is shown above the input.
     */
    public static KtvPasswordDialog newInstance(String flag, String text) {
        KtvPasswordDialog ktvPasswordDialog = new KtvPasswordDialog();
        Bundle args = new Bundle();
        args.putString("FLAG", flag);
        args.putString("TOP_TEXT", text);
        ktvPasswordDialog.setArguments(args);
        return ktvPasswordDialog;
    }

    public OnCallback callback;

    public PasswordInputView passwordInput;

    public void hideKeyboard() {
        // 隐藏键盘
        InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(passwordInput.getWindowToken(), 0);
    }

    public String flag;

    public void onCreate(@Nullable Bundle bundle) {
        super.onCreate(bundle);
        // The style is set in onCreate, before the dialog is built.
        this.setStyle(STYLE_NO_TITLE, R.style.DialogStyle);
        handler = new Handler();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View view = layoutInflater.inflate(R.layout.dialog_password_input, null);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        view.findViewById(R.id.btn_cancel).setOnClickListener(this);
        confirmButton = view.findViewById(R.id.btn_confirm);
        confirmButton.setOnClickListener(this);
        bottomText = view.findViewById(R.id.bottom_text);
        passwordInput = view.findViewById(R.id.PasswordInputView);
        TextView title = view.findViewById(R.id.title);
        topText = view.findViewById(R.id.top_text);

        passwordInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Confirm is enabled only when the length exactly matches the input's password
                // length and no countdown is running; every other case disables it.
                if (s.length() == passwordInput.getPasswordLength() && !inCountdown) {
                    setConfirmEnabled(true);
                } else {
                    setConfirmEnabled(false);
                }
            }
        });
        // Prefills from an optional "password" argument, which newInstance does not set, so the
        // default is an empty string.
        passwordInput.setText(getArguments().getString("password", ""));

        // Back presses and outside taps do not close the dialog; only the two buttons do.
        setCancelable(false);
    }

    @Override
    public void onStart() {
        super.onStart();
        // 显示 topView
        flag = getArguments().getString("FLAG");

        topText.setText(getArguments().getString("TOP_TEXT"));
        int inputCount = Configure.getInstance().getPasswordInputTime(flag);
        long time = Configure.getInstance().getPasswordInputMillis(flag);
        long nowtime = System.currentTimeMillis();

        // Confirm starts disabled, and only the text watcher or the end of the countdown can
        // enable it.
        setConfirmEnabled(false);


        // For example, with 3 stored failures and the last one 15000 ms ago, seconds = (60000 -
        // 15000) / 1000 = 45, so 45 is shown and the first tick runs one second later.
        if (inputCount >= 3 && (nowtime - time) <= 60000) {
            // 已经输错了密码
            bottomText.setVisibility(View.VISIBLE);
            int seconds = (int) ((60000 - (nowtime - time)) / 1000);
            showCountdown(seconds);
            handler.removeCallbacks(countdownTask);
            inCountdown = true;
            countdownTask = new CountdownTask(seconds);
            handler.postDelayed(countdownTask, 1000);
        } else {
            bottomText.setVisibility(View.GONE);
            // Without an active lock, the count is reset to 0, including counts below 3 and counts
            // whose 60 s window has passed.
            Configure.getInstance().setPasswordInputTime(0, flag);
        }

        // 得到焦点
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                passwordInput.requestFocus();
                InputMethodManager inputMethodManager = (InputMethodManager) passwordInput.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                // 显示输入键盘
                inputMethodManager.showSoftInput(passwordInput, 0);
            }
        }, 100);


    }

    public void showCountdown(int seconds) {
        // Wraps the number in a colored font tag, inserts it into the localized template and
        // renders the result as HTML.
        bottomText.setText(Html.fromHtml(String.format(getString(R.string.password_input_time_left), String.format("<font color=\"#f03849\">%d</font>", seconds))));
    }

    /**
     * Measures time from its own start instead of counting runs, so late handler callbacks do not
     * make the countdown drift. The text is redrawn only when the whole-second value changes.
     */
    public final class CountdownTask implements Runnable {
        public final int totalSeconds;
        public final long startMillis;
        public int lastElapsed = 0;



        public CountdownTask(int seconds) {
            totalSeconds = seconds;
            startMillis = System.currentTimeMillis();
        }


        public void run() {

            // For example, with totalSeconds 45 and 3.4 s elapsed, nowTime is 3, so 42 is shown.
            int nowTime = (int) ((System.currentTimeMillis() - startMillis) / 1000);
            if (nowTime != lastElapsed && !KtvPasswordDialog.this.isDetached()) {
                lastElapsed = nowTime;
                int seconds = totalSeconds - nowTime;
                showCountdown(seconds);
            }

            // Reschedules itself while time remains. After that it hides the message and resets
            // the failure count, and it re-enables confirm only if the input is already full.
            if (nowTime < totalSeconds) {
                inCountdown = true;
                handler.postDelayed(this, 1000);
            } else {
                bottomText.setVisibility(View.GONE);
                Configure.getInstance().setPasswordInputTime(0, flag);
                if (passwordInput.getText().length() == passwordInput.getPasswordLength() ) {
                    setConfirmEnabled(true);
                }
                inCountdown = false;
            }

        }
    }


    /**
     * Changes the text color along with the enabled state, so a disabled button also looks gray.
     */
    public void setConfirmEnabled(boolean enabled) {

        if (enabled) {
            confirmButton.setTextColor(getResources().getColor(R.color.defined_red));
        } else {
            confirmButton.setTextColor(getResources().getColor(R.color.defined_light_gray));
        }
        confirmButton.setEnabled(enabled);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_confirm) {

            // The joining message is shown before the length check, so it appears even when
            // nothing is submitted.
            bottomText.setVisibility(View.VISIBLE);
            bottomText.setText(R.string.joining_room);
            Editable editable = passwordInput.getText();
            if (editable.length() == passwordInput.getPasswordLength()) {
                if (this.callback == null) {
                    FragmentActivity activity = this.getActivity();
                    if (activity instanceof OnCallback) {
                        this.callback = (OnCallback) activity;
                    }
                }
                // The dialog closes only if the callback accepts the password; otherwise it stays
                // open.
                if (null != this.callback && this.callback.onPasswordEntered(editable.toString())) {
                    hideKeyboard();
                    this.dismiss();
                }

            }
            // The button is disabled after every press; the text watcher re-enables it on the next
            // edit that reaches full length.
            v.setEnabled(false);
        } else if (id == R.id.btn_cancel) {
            hideKeyboard();
            dismissAllowingStateLoss();
            // A non-empty FLAG means cancelling also finishes the host activity.
            if (!StringUtil.isEmpty(this.getArguments().getString("FLAG"))) {
                getActivity().finish();
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (null != countdownTask) {
            handler.removeCallbacks(countdownTask);
            countdownTask = null;
        }
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        LogUtils.logPrint("KtvPasswordDialog", "onDismiss");
        // Removes any countdown still pending when the dialog closes, since onDestroyView may not
        // have run yet.
        if (countdownTask != null) {
            handler.removeCallbacks(countdownTask);
            countdownTask = null;
        }
        super.onDismiss(dialog);
    }
}
