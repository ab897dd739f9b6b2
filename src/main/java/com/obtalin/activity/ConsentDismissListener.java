/*
 * Reports a failed dismissal of the consent form. When the callback gets a FormError, it logs the
 * error's code and message and shows them in a long toast. A null error does nothing.
 */
package com.obtalin.activity;

import android.widget.Toast;

import androidx.annotation.Nullable;

import com.google.android.ump.ConsentForm;
import com.google.android.ump.FormError;
import com.obtalin.util.TipHelper;
import com.utils.LogUtils;

public final class ConsentDismissListener implements ConsentForm.OnConsentFormDismissedListener {
	@Override
	public final void onConsentFormDismissed(@Nullable FormError formError) {
		if (formError != null) {
			LogUtils.logPrint("OtherSetting", "consentGatheringComplete error:%s,%s",
					formError.getErrorCode(), formError.getMessage());
			TipHelper.showText("error:" + formError.getErrorCode() + "," + formError.getMessage(), Toast.LENGTH_LONG);
		}

	}
}
