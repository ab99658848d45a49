/*
 * Drives the shop through its entry points and checks what each outcome unlocks or leaves locked.
 * Tests reach the shop directly, or through the launcher, the camera screen and its right drawer.
 * The billing service inside the BillingHelper singleton is swapped per test and put back
 * afterwards. Static flags on MainActivity and Tracker2 carry the purchase state between screens,
 * so tearDown resets them. One test uses a local ServiceServer to capture the serial-key request.
 */
package com.dradalia.camerafi2.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.vending.billing.IInAppBillingService;
import com.dradalia.camerafi2.MainActivity;
import com.dradalia.camerafi2.R;
import com.dradalia.camerafi2.ServerSelectActivity;
import com.dradalia.camerafi2.statistics.ListViewMultiChartActivity;

import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import service.ServiceServer;
import unnamed.AppUtils;
import unnamed.BillingHelper;
import unnamed.DrawerLeftItem;
import unnamed.Tracker2;
import unnamed.VaultMoPubView;

@RunWith(RobolectricTestRunner.class)
public class ShopActivityTest {
    private IInAppBillingService store;
    private ActivityController<MainActivity> camera;

    @Before
    public void rememberTheStore() {
        // The singleton outlives each test, so the service it held before any swap is saved here
        // for unpaidAgain to restore.
        store = BillingHelper.getInstance().helper;
    }

    @After
    public void unpaidAgain() {
        BillingHelper.getInstance().helper = store;
        MainActivity.screenRecording = false;
        MainActivity.liveActive = false;
        Tracker2.monthlyPurchased[0] = false;
        Tracker2.annuallyPurchased[0] = false;
        // Only tests that open the camera screen set this field; the others skip the camera
        // teardown.
        if (camera != null) {
            camera.pause().stop().destroy();
            // The launcher's singleton instance holds the ads, so they are released and the
            // instance cleared before the next test builds a new launcher.
            ServerSelectActivity.getInstance(camera.get()).releaseAds();
            ServerSelectActivity.clearInstance();
        }
    }

    private static ShopActivity openShop() {
        return Robolectric.buildActivity(ShopActivity.class).setup().get();
    }

    /** The app as the launcher starts it, then the launcher's camera mode: the camera screen. */
    private static ActivityController<MainActivity> openCameraScreen() {
        Activity launcher = Robolectric.buildActivity(ServerSelectActivity.class).setup().get();
        // Runs the launcher's posted work first; the intro is started from there and has to be
        // taken off the started-activity queue before the camera-mode intent can be read.
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(launcher).getNextStartedActivity(); // the intro over the launcher
        launcher.findViewById(R.id.buttonCameraMode).performClick();
        // Builds the camera screen from the intent the launcher actually started, so the camera
        // sees the same extras as in the app.
        ActivityController<MainActivity> camera =
                Robolectric.buildActivity(MainActivity.class, shadowOf(launcher).getNextStartedActivity()).setup();
        // Lets work posted during the camera's setup, such as ad loading, run before the test
        // looks at the screen.
        shadowOf(Looper.getMainLooper()).idle();
        return camera;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String latestMessage() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void opensWithThePricesThatTheStoreLists() {
        ShopActivity shop = openShop();
        // With the billing service the singleton holds by default, the shop fills both lines as
        // "period | price".
        assertEquals("Monthly | $2.99", text(shop, R.id.tView_subs_monthly_detail));
        assertEquals("Annually | $24.99", text(shop, R.id.tView_subs_annually_detail));
    }

    /** The camera screen's right drawer: adding a picture takes an unpaid user to the shop. */
    private ShopActivity openShopFromCameraScreen() {
        camera = openCameraScreen();
        ListView right = (ListView) camera.get().findViewById(R.id.drawerRightListview);
        for (int i = 0; i < right.getAdapter().getCount(); i++) {
            if ("IMAGE_BTN".equals(((DrawerLeftItem) right.getAdapter().getItem(i)).tagKey))
                right.performItemClick(null, i, i);
        }
        // Builds the shop from the camera screen's own start intent, not a bare one.
        return Robolectric.buildActivity(ShopActivity.class, shadowOf(camera.get()).getNextStartedActivity()).setup().get();
    }

    @Test
    public void aSubscriptionAttemptEndsUnpaidWithTheShopsMessage() {
        ShopActivity shop = openShopFromCameraScreen();
        shop.findViewById(R.id.tView_purchase_subs_monthly).performClick();
        // Runs the posted purchase work so that the error dialog exists before its message is
        // read.
        shadowOf(Looper.getMainLooper()).idle();

        // The default service refuses the purchase, so the monthly flag and screenRecording stay
        // false and no next screen starts.
        assertEquals("Error purchasing: Unable to buy item (response: 3)", latestMessage());
        assertFalse(Tracker2.monthlyPurchased[0]);
        assertFalse(MainActivity.screenRecording);
        assertNull(shadowOf(shop).getNextStartedActivity());
    }

    @Test
    public void aSerialKeyGoesWithTheAccountToTheServerWhichRefusesIt() throws Exception {
        ServiceServer server = ServiceServer.start();
        try {
            ShopActivity shop = openShop();
            // Granted before the click, so the shop goes straight to the account picker.
            shadowOf(shop.getApplication()).grantPermissions(Manifest.permission.GET_ACCOUNTS);
            shop.findViewById(R.id.tView_input_serialkey).performClick();
            ShadowActivity.IntentForResult picker = shadowOf(shop).getNextStartedActivityForResult();
            assertEquals(1000, picker.requestCode);
            // Returns the account as the picker would, which opens the serial-key dialog read
            // next.
            shadowOf(shop).receiveResult(picker.intent, Activity.RESULT_OK,
                    new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, "user@example.com"));

            AlertDialog keyDialog = ShadowAlertDialog.getLatestAlertDialog();
            EditText key = (EditText) keyDialog.findViewById(R.id.editTextSerialkey);
            key.setText("abcdefgh");
            keyDialog.findViewById(R.id.buttonAuthenticate).performClick();
            assertEquals(shop.getString(R.string.enter_coupon_email), latestMessage());

            key.setText("abcdefghi");
            keyDialog.findViewById(R.id.buttonAuthenticate).performClick();
            String refusal = shop.getString(R.string.try_again_enter_coupon_email);
            for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end
                    && !refusal.equals(latestMessage()); Thread.sleep(50)) {
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertEquals(refusal, latestMessage());

            assertEquals(1, server.received().size());
            Map<String, String> sent = server.received().get(0);
            assertEquals("serialkey-auth.php", sent.get("script"));
            // The form sent for "abcdefghi" is the nine letters upper-cased in groups of three,
            // between "004-" and "-008".
            assertEquals("004-ABC-DEF-GHI-008", sent.get("SERIALKEY"));
            assertEquals("user@example.com", sent.get("EMAIL"));

            // After a refusal the key dialog stays open, no key is stored, both flags stay false,
            // and the only started activity matches the account picker's intent.
            assertTrue(keyDialog.isShowing());
            assertFalse(PreferenceManager.getDefaultSharedPreferences(shop).contains("serialkey"));
            assertFalse(MainActivity.liveActive);
            assertFalse(Tracker2.serialKeyPurchased[0]);
            assertTrue(picker.intent.filterEquals(shadowOf(shop).getNextStartedActivity()));
            assertNull(shadowOf(shop).getNextStartedActivity());
        } finally {
            server.stop();
        }
    }

    @Test
    public void aPaidSubscriptionUnlocksTheGatedFeatures() throws Exception {
        PaidStore paid = new PaidStore();
        // Swapped in before the shop opens, so the shop's purchase and purchase queries all go to
        // PaidStore.
        BillingHelper.getInstance().helper = paid;
        ShopActivity shop = openShop();
        shop.findViewById(R.id.tView_purchase_subs_monthly).performClick();
        // The buy intent is sent as an IntentSender with REQUEST_PURCHASE; the test then delivers
        // PaidStore's reply as that request's result.
        assertEquals(BillingHelper.REQUEST_PURCHASE, shadowOf(shop).getLastIntentSenderRequest().requestCode);
        shadowOf(shop).callOnActivityResult(BillingHelper.REQUEST_PURCHASE, Activity.RESULT_OK, paid.purchaseScreenAnswer());

        assertTrue(Tracker2.monthlyPurchased[0]);
        assertTrue(MainActivity.screenRecording);
        // the watermark, the banners, the resolution cap and the pro buttons all read this state
        assertTrue(AppUtils.isCameraBusy());
        // After the purchase the shop opens ItemInfoActivity, which then names the monthly
        // subscription.
        Intent next = shadowOf(shop).getNextStartedActivity();
        assertEquals(ItemInfoActivity.class.getName(), next.getComponent().getClassName());

        ItemInfoActivity info = Robolectric.buildActivity(ItemInfoActivity.class, next).setup().get();
        assertEquals(info.getString(R.string.subs_type) + ": " + info.getString(R.string.subs_monthly), text(info, R.id.tView_subs_type));
        ListViewMultiChartActivity charts = Robolectric.buildActivity(ListViewMultiChartActivity.class).setup().get();
        // The charts screen hides its sample mark once the subscription is bought.
        assertEquals(View.INVISIBLE, charts.findViewById(R.id.iView_sample).getVisibility());
    }

    @Test
    public void theCameraScreenShowsTheBannerUntilTheStoreHoldsASubscription() throws Exception {
        camera = openCameraScreen();
        ViewGroup banner = (ViewGroup) camera.get().findViewById(R.id.rLayout_BannerMain);
        VaultMoPubView ad = (VaultMoPubView) banner.getChildAt(0);
        assertTrue(ad.getBannerLoaded());
        assertTrue(ad.isShown());
        // The first camera screen is closed before the second run; the field then points at the
        // second, which is the one unpaidAgain tears down.
        camera.pause().stop().destroy();

        // the user bought the annual subscription before; the app starts again
        PaidStore paid = new PaidStore();
        // A purchase completed through PaidStore's own calls: getBuyIntent records the annual SKU,
        // and purchaseScreenAnswer adds it to the owned list that getPurchases returns when the
        // app starts again.
        paid.getBuyIntent(Tracker2.SKU_ANNUALLY, "subs", "earlier");
        paid.purchaseScreenAnswer();
        BillingHelper.getInstance().helper = paid;
        camera = openCameraScreen();
        banner = (ViewGroup) camera.get().findViewById(R.id.rLayout_BannerMain);
        // With the subscription found at start, the banner container is hidden and holds no ad
        // view.
        assertEquals(View.INVISIBLE, banner.getVisibility());
        assertEquals(0, banner.getChildCount());
    }
}
