/*
 * A Service whose onBind returns a hand-written Binder answering the billing interface's
 * transactions by code. install() registers the service under the store's package with the bind
 * action's intent filter, so HostInstrumentation's bindService resolves it and builds this service
 * on first use. Each handled transaction checks the interface token and writes no exception, then
 * either a single int or a present flag followed by a result Bundle. details() turns a catalogue
 * entry into the JSON detail string placed in that bundle.
 */
package com.obtalin;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowPackageManager;

import java.util.ArrayList;
import java.util.Map;

/**
 * Stands in for the Play Store's billing service (com.android.vending, bound with the action
 * InAppBillingService.BIND, spoken to over the IInAppBillingService binder), which this host lacks, so that the
 * served Play Billing library connects: billing is supported, product details come from the store's small
 * catalogue below, no purchase is owned, and every purchase ends unpaid (the buy intent is refused with an
 * error). Installed by HostInstrumentation at the app's start; bound through it like the app's own services.
 */
public class PlayStoreBilling extends Service {

    static final String STORE = "com.android.vending";

    /** The store's catalogue: product id, title, price in micros of USD and as shown. */
    static final Map<String, Object[]> CATALOGUE = Map.of(
            "points_100", new Object[]{"100 Diamonds", 990000L, "$0.99"},
            "points_550", new Object[]{"550 Diamonds", 4990000L, "$4.99"});

    static void install(Application app) {
        ComponentName service = new ComponentName(STORE, PlayStoreBilling.class.getName());
        ShadowPackageManager packages = Shadows.shadowOf(app.getPackageManager());
        // addServiceIfNotPresent keeps a second install from adding a duplicate entry.
        packages.addServiceIfNotPresent(service);
        // A bind intent with this action resolves to this service.
        packages.addIntentFilterForService(service, new IntentFilter(STORE + ".billing.InAppBillingService.BIND"));
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
                // Throws if the parcel's interface token is not this descriptor.
                data.enforceInterface(STORE + ".billing.IInAppBillingService");
                reply.writeNoException();
                Bundle answer = new Bundle();
                switch (code) {
                    case 1: // isBillingSupported
                    case 10: // isBillingSupportedExtraParams
                        // These two answer with a bare int and return early, skipping the bundle
                        // written below.
                        reply.writeInt(0);
                        return true;
                    case 901: // getSkuDetailsExtraParams: apiVersion, package, type, ITEM_ID_LIST, extras
                        // The reads follow the argument order in the case comment; the int before
                        // the Bundle is its present flag, and the extras after it are left unread.
                        data.readInt();
                        data.readString();
                        String type = data.readString();
                        data.readInt();
                        ArrayList<String> details = new ArrayList<>();
                        for (String id : Bundle.CREATOR.createFromParcel(data).getStringArrayList("ITEM_ID_LIST")) {
                            // Ids not in the catalogue are dropped, so asking for points_100 and
                            // an unknown id gives a one-entry DETAILS_LIST.
                            if (CATALOGUE.containsKey(id)) {
                                details.add(details(id, type));
                            }
                        }
                        answer.putStringArrayList("DETAILS_LIST", details);
                        break;
                    case 8: // getBuyIntentExtraParams: unpaid
                        // The answer carries a response code and a message but no intent, so no
                        // purchase flow can start.
                        answer.putInt("RESPONSE_CODE", 6);
                        answer.putString("DEBUG_MESSAGE", "unpaid");
                        break;
                    case 4: // getPurchases
                    case 11: // getPurchasesExtraParams: none owned
                        // All three lists are present but empty, so a reader finds no purchases
                        // instead of missing keys.
                        for (String list : new String[]{"INAPP_PURCHASE_ITEM_LIST", "INAPP_PURCHASE_DATA_LIST", "INAPP_DATA_SIGNATURE_LIST"}) {
                            answer.putStringArrayList(list, new ArrayList<>());
                        }
                        break;
                    default:
                        // false tells the binder the code was not handled; the no-exception header
                        // is already in the reply.
                        return false;
                }
                // 1 marks the bundle as present before it is written, as a nullable Parcelable
                // result is read.
                reply.writeInt(1);
                answer.writeToParcel(reply, 0);
                return true;
            }
        };
    }

    /**
     * For points_550 with the requested type copied as is, this gives title, name and description
     * "550 Diamonds" and a one-time offer of 4990000 micros, USD, "$4.99".
     */
    private static String details(String id, String type) {
        Object[] product = CATALOGUE.get(id);
        try {
            return new JSONObject().put("productId", id).put("type", type).put("title", product[0]).put("name", product[0]).put("description", product[0])
                    .put("oneTimePurchaseOfferDetails", new JSONObject().put("priceAmountMicros", product[1])
                            .put("priceCurrencyCode", "USD").put("formattedPrice", product[2]))
                    .toString();
        } catch (JSONException e) {
            // Wrapped unchecked, so details() needs no throws clause.
            throw new IllegalStateException(e);
        }
    }
}
