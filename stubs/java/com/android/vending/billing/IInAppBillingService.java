/*
 * Stand-in for Google Play's in-app billing service (IInAppBillingService, which the Play Store app
 * serves to apps; no registry serves it and there is no Play Store here). Only the calls that the
 * app's BillingHelper makes, with the service's bundle keys; PlayStore hands it out.
 */
package com.android.vending.billing;

import android.os.Bundle;

public interface IInAppBillingService {
    String RESPONSE_CODE = "RESPONSE_CODE";
    String ITEM_ID_LIST = "ITEM_ID_LIST";
    String DETAILS_LIST = "DETAILS_LIST";
    String BUY_INTENT = "BUY_INTENT";
    String INAPP_PURCHASE_ITEM_LIST = "INAPP_PURCHASE_ITEM_LIST";
    String INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";

    /** Details (JSON: productId, type, price) of the products named in ITEM_ID_LIST */
    Bundle getSkuDetails(String type, Bundle skusBundle);

    /** A BUY_INTENT to the store's purchase screen, which answers with INAPP_PURCHASE_DATA */
    Bundle getBuyIntent(String sku, String type, String developerPayload);

    /** The products of the type that the user owns, in INAPP_PURCHASE_ITEM_LIST */
    Bundle getPurchases(String type);

    int acknowledgePurchase(String purchaseToken);
}
