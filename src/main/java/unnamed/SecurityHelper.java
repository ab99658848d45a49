package unnamed;

import android.content.Intent;

/**
 * Takes the store's purchase screen answer without a listener: a purchase that carries the app's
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
