package unnamed;

import android.app.Activity;
import android.content.Intent;

/**
 * Purchases without a listener (the shop's path while AppConfig.autoRotate is set): opens the store's
 * purchase screen, showing a refusal itself, and takes its answer: a purchase that carries the app's
 * payload is acknowledged and recorded in the purchase state (Tracker2).
 */
public class SecurityHelper {
    private static SecurityHelper instance;

    public static synchronized SecurityHelper getInstance() {
        if (instance == null) {
            instance = new SecurityHelper();
        }
        return instance;
    }

    /** Opens the store's purchase screen; the store's refusal is shown as the shop shows it */
    public void launchPurchaseFlow(Activity activity, String sku) {
        BillingHelper billing = BillingHelper.getInstance();
        ErrorInfo refusal = billing.startPurchaseFlow(activity, sku);
        if (refusal != null) {
            billing.showError(activity, "Error purchasing: " + refusal);
        }
    }

    /** false when the result is not the purchase screen's */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != BillingHelper.REQUEST_PURCHASE) {
            return false;
        }
        BillingHelper billing = BillingHelper.getInstance();
        Purchase purchase = billing.readPurchase(resultCode, data);
        if (billing.verifyPurchase(purchase)) {
            purchase.acknowledge();
            Tracker2.recordSubscription(purchase.getSku());
        }
        return true;
    }
}
