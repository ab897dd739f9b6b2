/*
 * Counts down 59 seconds after a verification code is sent, showing the remaining seconds on the
 * send button and restoring it as a resend button at the end.
 */
package com.obtalin.activity;

import android.os.CountDownTimer;

import com.obtalin.R;

public final class VerifyCodeCountDownTimer extends CountDownTimer {
    public final PhoneLoginActivity activity;

    public VerifyCodeCountDownTimer(PhoneLoginActivity activity) {
        // The timer runs for 59 s and ticks every 500 ms, so the displayed second is refreshed
        // twice per second.
        super(59000, 500);
        this.activity = activity;
    }

    @Override // android.os.CountDownTimer
    public final void onFinish() {
        // The button is re-enabled only once the full countdown ends.
        this.activity.sendCaptchaButton.setEnabled(true);
        this.activity.sendCaptchaButton.setText(R.string.phone_login_verify_code_resend);
    }

    @Override // android.os.CountDownTimer
    public final void onTick(long millisUntilFinished) {
        // The seconds are rounded up and capped at 59: 58600 ms shows 59, and 400 ms shows 1
        // rather than 0.
        this.activity.sendCaptchaButton.setText(this.activity.getString(R.string.phone_login_verify_code_timer, new Object[]{Integer.valueOf(Math.min(((int) (millisUntilFinished / 1000)) + 1, 59))}));
    }
}
