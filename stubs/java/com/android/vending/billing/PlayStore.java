/*
 * Stand-in for the Play Store app, which serves IInAppBillingService (not served; there is no store
 * here). It answers unpaid: it lists the app's subscriptions with their prices, holds no purchase
 * for anyone, and answers every purchase with BILLING_UNAVAILABLE, so no purchase succeeds.
 */
package com.android.vending.billing;

import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public final class PlayStore {
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
    public static final int BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED = 8;

    private static final IInAppBillingService service = new UnpaidStore();

    private PlayStore() {
    }

    /** The billing service, as binding to the store's service would give it */
    public static IInAppBillingService bind() {
        return service;
    }

    static class UnpaidStore implements IInAppBillingService {
        /** The store's listing of the app's products: product id and price */
        private final Map<String, String> listing = new LinkedHashMap<String, String>();

        UnpaidStore() {
            listing.put("subs_allinone_monthly", "$2.99");
            listing.put("subs_allinone_annually", "$24.99");
        }

        @Override
        public Bundle getSkuDetails(String type, Bundle skusBundle) {
            ArrayList<String> details = new ArrayList<String>();
            ArrayList<String> skus = skusBundle.getStringArrayList(ITEM_ID_LIST);
            for (String sku : skus == null ? new ArrayList<String>() : skus) {
                if (listing.containsKey(sku)) {
                    try {
                        details.add(new JSONObject().put("productId", sku).put("type", type)
                                .put("price", listing.get(sku)).toString());
                    } catch (JSONException e) {
                        throw new IllegalStateException(e);
                    }
                }
            }
            Bundle result = new Bundle();
            result.putInt(RESPONSE_CODE, BILLING_RESPONSE_RESULT_OK);
            result.putStringArrayList(DETAILS_LIST, details);
            return result;
        }

        @Override
        public Bundle getBuyIntent(String sku, String type, String developerPayload) {
            Bundle result = new Bundle();
            result.putInt(RESPONSE_CODE, BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE);
            return result;
        }

        @Override
        public Bundle getPurchases(String type) {
            Bundle result = new Bundle();
            result.putInt(RESPONSE_CODE, BILLING_RESPONSE_RESULT_OK);
            result.putStringArrayList(INAPP_PURCHASE_ITEM_LIST, new ArrayList<String>());
            return result;
        }

        @Override
        public int acknowledgePurchase(String purchaseToken) {
            return BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED;
        }
    }
}
