package unnamed;

import android.app.Activity;

import com.dradalia.camerafi2.MainActivity;

import java.util.List;

/**
 * The purchase state that the shop shows: subscriptions as the store reports them, serial keys as
 * the licence state (MainActivity.liveActive, previewing) holds them, so both agree.
 */
public class Tracker2 {
    public static final String SKU_MONTHLY = "subs_allinone_monthly";
    public static final String SKU_ANNUALLY = "subs_allinone_annually";

    public static final boolean[] monthlyPurchased = new boolean[1];
    public static final boolean[] annuallyPurchased = new boolean[1];
    public static final boolean[] serialKeyPurchased = new boolean[1];
    public static final boolean[] businessSerialKeyPurchased = new boolean[1];

    // BroadcastCreateDialog hides its ads when any of these is set: the same purchases
    public static final boolean[] bannerEnabled = serialKeyPurchased;
    public static final boolean[] interstitialEnabled = monthlyPurchased;
    public static final boolean[] nativeEnabled = annuallyPurchased;

    public Tracker2() {
        BillingHelper billing = BillingHelper.getInstance();
        if (billing.helper != null) {
            List<String> owned = billing.getOwnedSkus();
            monthlyPurchased[0] = owned.contains(SKU_MONTHLY);
            annuallyPurchased[0] = owned.contains(SKU_ANNUALLY);
            MainActivity.screenRecording = monthlyPurchased[0] || annuallyPurchased[0];
        }
        serialKeyPurchased[0] = MainActivity.liveActive;
        businessSerialKeyPurchased[0] = MainActivity.previewing;
    }

    public String getPrice(String sku) {
        return BillingHelper.getInstance().getPrice(sku);
    }

    /** Through the helper that the shop hands the purchase screen's answer to (AppConfig.autoRotate) */
    public void startPurchase(Activity activity, String sku) {
        if (AppConfig.autoRotate) {
            SecurityHelper.getInstance().launchPurchaseFlow(activity, sku);
        } else {
            BillingHelper.getInstance().launchPurchaseFlow(activity, sku);
        }
    }

    /** A verified subscription purchase */
    static void recordSubscription(String sku) {
        if (SKU_ANNUALLY.equals(sku)) {
            annuallyPurchased[0] = true;
        } else if (SKU_MONTHLY.equals(sku)) {
            monthlyPurchased[0] = true;
        }
        MainActivity.screenRecording = monthlyPurchased[0] || annuallyPurchased[0];
    }

    /** A business serial key is in force */
    public static boolean isBusinessPackage() {
        return MainActivity.previewing;
    }

    /** Anything bought or supported unlocks the real statistics */
    public static boolean isUnlocked() {
        return AppUtils.isCameraBusy() || isBusinessPackage();
    }
}
