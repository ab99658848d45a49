package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;
import com.android.vending.billing.PlayStore;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * The app's side of Play billing: asks the store for prices and owned subscriptions, starts a
 * subscription purchase and reads the store's answer, which goes to the listener added last.
 */
public class BillingHelper {
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int REQUEST_PURCHASE = 10001;
    static final String ITEM_TYPE_SUBS = "subs";

    private static BillingHelper instance;

    /** The store's billing service; null once disposed */
    public IInAppBillingService helper;

    private PurchaseListener listener;
    private String payload;
    private ErrorInfo result;

    public interface PurchaseListener {
        void onPurchaseFinished(ErrorInfo error, Purchase purchase);
    }

    public static synchronized BillingHelper getInstance() {
        if (instance == null) {
            instance = new BillingHelper();
            instance.helper = PlayStore.bind();
        }
        return instance;
    }

    public void addListener(PurchaseListener listener) {
        this.listener = listener;
    }

    /** The price that the store lists for the subscription, or "" when it lists none */
    public String getPrice(String sku) {
        if (helper == null) {
            return "";
        }
        ArrayList<String> skus = new ArrayList<String>();
        skus.add(sku);
        Bundle query = new Bundle();
        query.putStringArrayList(IInAppBillingService.ITEM_ID_LIST, skus);
        Bundle details = helper.getSkuDetails(ITEM_TYPE_SUBS, query);
        if (details.getInt(IInAppBillingService.RESPONSE_CODE) == BILLING_RESPONSE_RESULT_OK) {
            for (String json : details.getStringArrayList(IInAppBillingService.DETAILS_LIST)) {
                try {
                    JSONObject item = new JSONObject(json);
                    if (sku.equals(item.getString("productId"))) {
                        return item.getString("price");
                    }
                } catch (JSONException e) {
                    Log.e("BillingHelper", "bad sku details: " + json);
                }
            }
        }
        return "";
    }

    /** The subscriptions that the user owns */
    public List<String> getOwnedSkus() {
        Bundle owned = helper.getPurchases(ITEM_TYPE_SUBS);
        ArrayList<String> skus = owned.getStringArrayList(IInAppBillingService.INAPP_PURCHASE_ITEM_LIST);
        if (owned.getInt(IInAppBillingService.RESPONSE_CODE) != BILLING_RESPONSE_RESULT_OK || skus == null) {
            return new ArrayList<String>();
        }
        return skus;
    }

    /** Opens the store's purchase screen for the subscription; a refusal goes to the listener */
    public void launchPurchaseFlow(Activity activity, String sku) {
        ErrorInfo refusal = startPurchaseFlow(activity, sku);
        if (refusal != null) {
            finish(refusal, null);
        }
    }

    /** Opens the store's purchase screen for the subscription; the store's refusal, or null once it opens */
    ErrorInfo startPurchaseFlow(Activity activity, String sku) {
        if (helper == null) {
            return new ErrorInfo(-1001, "Billing service is not connected.");
        }
        payload = UUID.randomUUID().toString();
        Bundle buy = helper.getBuyIntent(sku, ITEM_TYPE_SUBS, payload);
        int response = buy.getInt(IInAppBillingService.RESPONSE_CODE);
        if (response != BILLING_RESPONSE_RESULT_OK) {
            return new ErrorInfo(response, "Unable to buy item");
        }
        PendingIntent buyIntent = buy.getParcelable(IInAppBillingService.BUY_INTENT);
        try {
            activity.startIntentSenderForResult(buyIntent.getIntentSender(), REQUEST_PURCHASE, new Intent(), 0, 0, 0);
        } catch (IntentSender.SendIntentException e) {
            return new ErrorInfo(-1004, "Failed to send intent.");
        }
        return null;
    }

    /** Reads the purchase screen's answer; false when the result is not the purchase screen's */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_PURCHASE) {
            return false;
        }
        Purchase purchase = readPurchase(resultCode, data);
        finish(result, purchase);
        return true;
    }

    /** The purchase in the purchase screen's answer, or null, with the outcome in result */
    Purchase readPurchase(int resultCode, Intent data) {
        if (data == null) {
            result = new ErrorInfo(-1002, "Null data in purchase result");
            return null;
        }
        int response = data.getIntExtra(IInAppBillingService.RESPONSE_CODE, BILLING_RESPONSE_RESULT_OK);
        String purchaseData = data.getStringExtra(IInAppBillingService.INAPP_PURCHASE_DATA);
        if (resultCode == Activity.RESULT_OK && response == BILLING_RESPONSE_RESULT_OK && purchaseData != null) {
            try {
                Purchase purchase = new Purchase(purchaseData);
                result = new ErrorInfo(BILLING_RESPONSE_RESULT_OK, "Success");
                return purchase;
            } catch (JSONException e) {
                result = new ErrorInfo(-1002, "Failed to parse purchase data.");
                return null;
            }
        }
        result = resultCode == Activity.RESULT_CANCELED ? new ErrorInfo(-1005, "User canceled.")
                : new ErrorInfo(response == BILLING_RESPONSE_RESULT_OK ? -1006 : response, "Problem purchasing item.");
        return null;
    }

    private void finish(ErrorInfo error, Purchase purchase) {
        if (listener != null) {
            listener.onPurchaseFinished(error, purchase);
        }
    }

    /** A purchase is the app's own when it carries the payload sent with the last purchase */
    public boolean verifyPurchase(Purchase purchase) {
        return purchase != null && payload != null && payload.equals(purchase.getDeveloperPayload());
    }

    public void showError(Activity activity, String message) {
        Log.e("BillingHelper", message);
        showMessage(activity, message);
    }

    public void showMessage(Activity activity, String message) {
        new AlertDialog.Builder(activity)
                .setMessage(message)
                .setNeutralButton(android.R.string.ok, null)
                .show();
    }
}
