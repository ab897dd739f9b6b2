/*
 * Opens a web page for an alternative payment option. The page is titled with the
 * other-payment-methods string and given the pay-method text supplied when the listener was built.
 */
package com.obtalin.activity;

import android.view.View;

import com.obtalin.R;
import com.obtalin.util.IntentHelper;

public final class OtherPayMethodListener implements View.OnClickListener {
    public final RechargeActivity activity;
    public final String payMethod;

    public OtherPayMethodListener(RechargeActivity activity, String payMethod) {
        this.activity = activity;
        this.payMethod = payMethod;
    }

    @Override
    public final void onClick(View v) {
        IntentHelper.openWebView(this.activity.getString(R.string.other_pay_methods), this.payMethod);
    }
}
