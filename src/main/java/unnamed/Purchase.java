package unnamed;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A purchase as the store reports it (its purchase data): the product, the purchase token and the
 * payload that the app sent with the purchase.
 */
public class Purchase {
    String sku;
    String token;
    String developerPayload;

    public Purchase(String purchaseData) throws JSONException {
        JSONObject data = new JSONObject(purchaseData);
        sku = data.getString("productId");
        token = data.optString("purchaseToken");
        developerPayload = data.optString("developerPayload");
    }

    public String getSku() {
        return sku;
    }

    public String getDeveloperPayload() {
        return developerPayload;
    }

    /** Tells the store that the purchase has been granted */
    public void acknowledge() {
        IInAppBillingService store = BillingHelper.getInstance().helper;
        if (store != null) {
            int response = store.acknowledgePurchase(token);
            Logger.logDebugFormat(Logger.getMethodName2(), "acknowledge %s: %d", sku, response);
        }
    }
}
