/*
 * Keeps the User Messaging Platform consent state in one process-wide instance, created on first
 * use from the application context. gatherConsent first refreshes consent information, and only
 * when that succeeds does it load and show the consent form, and then only if the platform reports
 * one is required. Both the update error and the form's outcome go to the same listener.
 */
package app.alravex.admob;

import android.app.Activity;
import android.content.Context;

import com.google.android.ump.ConsentForm;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;
import com.obtalin.AppApplication;

public class GoogleMobileAdsConsentManager {
    public interface OnConsentGatheringCompleteListener {
        void onConsentComplete(FormError error);
    }

    public final ConsentInformation consentInformation;
    public static GoogleMobileAdsConsentManager instance;

    public static GoogleMobileAdsConsentManager getInstance() {
        if (instance == null) {
            instance = new GoogleMobileAdsConsentManager(AppApplication.getAvalibleContext());
        }
        return instance;
    }

    public GoogleMobileAdsConsentManager(Context context) {
        this.consentInformation = UserMessagingPlatform.getConsentInformation(context);
    }

    /**
     * Updates the consent state and shows the consent form when one is required; the listener gets
     * the outcome, an error or null.
     */
    public void gatherConsent(Activity activity, OnConsentGatheringCompleteListener listener) {
        ConsentRequestParameters params = new ConsentRequestParameters.Builder().build();
        // An update failure is sent straight to the listener. On success,
        // loadAndShowConsentFormIfRequired reports its own error or null to that same listener, so
        // each path calls it once.
        consentInformation.requestConsentInfoUpdate(activity, params,
                () -> UserMessagingPlatform.loadAndShowConsentFormIfRequired(activity, listener::onConsentComplete),
                listener::onConsentComplete);
    }

    /**
     * Works apart from gatherConsent and passes the dismiss listener through unchanged.
     */
    public void showPrivacyOptionsForm(Activity activity, ConsentForm.OnConsentFormDismissedListener listener) {
        UserMessagingPlatform.showPrivacyOptionsForm(activity, listener);
    }
}
