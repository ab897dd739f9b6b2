/*
 * Looks up an ISO region in libphonenumber and builds a PhoneRegion from its display name, its
 * calling code and the upper-cased region.
 */
package com.utils;

import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.obtalin.model.PhoneRegion;

import java.util.Locale;

/**
 * Phone regions by country code ("TW" gives "886"; the login screen adds the "+").
 */
public class PhoneMisc {

    /** The region of an ISO country code, or null when the code has no calling code. */
    public static PhoneRegion findRegionByShortcut(String countryCode) {
        if (countryCode == null) {
            return null;
        }
        String code = countryCode.toUpperCase(Locale.US);
        int callingCode = PhoneNumberUtil.getInstance().getCountryCodeForRegion(code);
        // libphonenumber returns 0 for a region it does not know.
        if (callingCode == 0) {
            return null;
        }
        // The name is given in the device's default language.
        String name = new Locale("", code).getDisplayCountry();
        return new PhoneRegion(name, String.valueOf(callingCode), code);
    }
}
