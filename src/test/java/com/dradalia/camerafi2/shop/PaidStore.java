/*
 * Stands in for the in-app billing service in tests. getBuyIntent records the SKU and payload and
 * returns a PendingIntent. purchaseScreenAnswer builds the purchase screen's reply for that SKU
 * and adds it to the owned list, which getPurchases then reports. Calls must come in that order,
 * since purchaseScreenAnswer reads what the last getBuyIntent stored. Only one pending purchase is
 * tracked at a time.
 */
package com.dradalia.camerafi2.shop;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;

import com.android.vending.billing.IInAppBillingService;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

/** Test code only: a store that sells, so that a test can see what a purchase unlocks. */
class PaidStore implements IInAppBillingService {
    /**
     * SKUs that count as bought, in purchase order; only purchaseScreenAnswer adds to it, and
     * duplicates are kept.
     */
    private final ArrayList<String> owned = new ArrayList<String>();
    /**
     * Both are null until getBuyIntent is first called, and each call overwrites them.
     */
    private String sku;
    private String payload;

    @Override
    public Bundle getSkuDetails(String type, Bundle skusBundle) {
        // Success code with an empty details list, so any prices shown come from somewhere other
        // than this store.
        Bundle result = new Bundle();
        result.putInt(RESPONSE_CODE, 0);
        result.putStringArrayList(DETAILS_LIST, new ArrayList<String>());
        return result;
    }

    @Override
    public Bundle getBuyIntent(String sku, String type, String developerPayload) {
        this.sku = sku;
        this.payload = developerPayload;
        Bundle result = new Bundle();
        result.putInt(RESPONSE_CODE, 0);
        // The intent only needs to be something the shop can send; FLAG_IMMUTABLE keeps the
        // PendingIntent creation valid on API levels that require a mutability flag.
        result.putParcelable(BUY_INTENT, PendingIntent.getActivity(RuntimeEnvironment.getApplication(), 0,
                new Intent("com.android.vending.billing.PURCHASE"), PendingIntent.FLAG_IMMUTABLE));
        return result;
    }

    /** What the purchase screen answers once the user has paid */
    Intent purchaseScreenAnswer() throws JSONException {
        // Recorded before the reply is built, so a getPurchases made while handling the reply
        // already lists this SKU.
        owned.add(sku);
        return new Intent()
                .putExtra(RESPONSE_CODE, 0)
                .putExtra(INAPP_PURCHASE_DATA, new JSONObject().put("productId", sku)
                        .put("purchaseToken", "token-" + sku).put("developerPayload", payload).toString());
    }

    @Override
    public Bundle getPurchases(String type) {
        Bundle result = new Bundle();
        result.putInt(RESPONSE_CODE, 0);
        // A copy, so later purchases do not change a bundle already handed out.
        result.putStringArrayList(INAPP_PURCHASE_ITEM_LIST, new ArrayList<String>(owned));
        return result;
    }

    @Override
    public int acknowledgePurchase(String purchaseToken) {
        return 0;
    }
}
