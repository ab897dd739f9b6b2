package app.alravex.admob;

import android.content.Context;

import com.google.android.ump.ConsentInformation;
import com.google.android.ump.UserMessagingPlatform;
import com.obtalin.AppApplication;

public class GoogleMobileAdsConsentManager {
    public interface OnConsentGatheringCompleteListener {
    }

    public final ConsentInformation consentInformation;
    public static GoogleMobileAdsConsentManager instance;

    /**
     * Lazily created and not synchronized, so first use is expected on a single thread.
     */
    public static GoogleMobileAdsConsentManager getInstance() {
        if (instance == null) {
            instance = new GoogleMobileAdsConsentManager(AppApplication.getAvalibleContext());
        }
        return instance;
    }

    public GoogleMobileAdsConsentManager(Context context) {
        this.consentInformation = UserMessagingPlatform.getConsentInformation(context);
    }
}
