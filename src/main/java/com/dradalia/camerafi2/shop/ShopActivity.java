/*
 * Lets the user buy a monthly or annual subscription, buy serial keys in bulk on the web, or enter
 * a serial key. It also shows the business-license section when LiveSession.recordingEnabled is
 * on. onCreate binds the views, shows prices from Tracker2 where they are known, and registers
 * purchaseListener with BillingHelper when AppConfig.autoRotate is false. Purchases and dialogs
 * report back through onActivityResult, purchaseListener and the PurchaseCallback methods. These
 * set the static Tracker2 flags and MainActivity.screenRecording, then move to ItemInfoActivity
 * and finish this screen. Entering a serial key needs the GET_ACCOUNTS permission first, which is
 * tracked by permissionRequested across requestAccountPermission and onRequestPermissionsResult.
 */
package com.dradalia.camerafi2.shop;

import android.Manifest;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dradalia.camerafi.DebugLog;
import com.dradalia.camerafi2.MainActivity;
import com.dradalia.camerafi2.R;
import com.dradalia.camerafi2.screen.ScreenCaptureService;

import java.util.ArrayList;

import unnamed.ErrorInfo;
import unnamed.Purchase;
import unnamed.PurchaseDialogHelper;
import unnamed.StoredKeyInfo;
import unnamed.SerialKeyPrefs;
import unnamed.LiveSession;
import unnamed.AppConfig;
import unnamed.Logger;
import unnamed.BillingHelper;
import unnamed.SecurityHelper;
import unnamed.Tracker2;

public class ShopActivity extends Activity implements
        PurchaseDialogHelper.PurchaseCallback {
    BillingHelper billingHelper = BillingHelper.getInstance();
    Tracker2 subscriptionState = new Tracker2();
    /**
     * Used only in onActivityResult, and only when AppConfig.autoRotate is true. Otherwise
     * billingHelper receives the results.
     */
    SecurityHelper securityHelper = SecurityHelper.getInstance();

    private LinearLayout monthlyLayout;
    private TextView monthlyDetailText;
    private TextView monthlyPurchaseText;

    private LinearLayout annuallyLayout;
    private TextView annuallyDetailText;
    private TextView annuallyPurchaseText;

    private LinearLayout bulkSerialKeyLayout;
    private TextView bulkSerialKeyDetailText;
    private TextView bulkSerialKeyPurchaseText;
    private TextView serialKeyInputText;

    private LinearLayout businessFunctionLayout;
    private RelativeLayout serialInputLayout;

    private LinearLayout businessInputLayout;
    private TextView businessSerialKeyButton;

    private LinearLayout businessInfoLayout;
    private TextView businessTitleText;
    private LinearLayout businessItemInfoLayout;
    private TextView businessDetailText;
    private TextView businessMoreInfoText;
    private TextView businessSubsTypeText;
    private TextView businessEmailText;
    private TextView businessExpiryDateText;

    /**
     * The last created ShopActivity, set in onCreate. It is passed as context and callback to
     * PurchaseDialogHelper and to the purchase and error calls below.
     */
    public static ShopActivity instance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop);

        instance = this;

        monthlyLayout = (LinearLayout) findViewById(R.id.lLayout_subs_monthly);
        monthlyLayout.setOnClickListener(clickListener);
        monthlyDetailText = (TextView) findViewById(R.id.tView_subs_monthly_detail);
        monthlyPurchaseText = (TextView) findViewById(R.id.tView_purchase_subs_monthly);
        monthlyPurchaseText.setOnClickListener(clickListener);

        annuallyLayout = (LinearLayout) findViewById(R.id.lLayout_subs_annually);
        annuallyLayout.setOnClickListener(clickListener);
        annuallyDetailText = (TextView) findViewById(R.id.tView_subs_annually_detail);
        annuallyPurchaseText = (TextView) findViewById(R.id.tView_purchase_subs_annually);
        annuallyPurchaseText.setOnClickListener(clickListener);

        bulkSerialKeyLayout = (LinearLayout) findViewById(R.id.lLayout_purchase_bulk_serialkey);
        bulkSerialKeyLayout.setOnClickListener(clickListener);
        bulkSerialKeyDetailText = (TextView) findViewById(R.id.tView_bulk_serialkey_detail);
        bulkSerialKeyPurchaseText = (TextView) findViewById(R.id.tView_purchase_bulk_serialkey);
        bulkSerialKeyPurchaseText.setOnClickListener(clickListener);

        businessFunctionLayout = (LinearLayout) findViewById(R.id.lLayout_businesspackage_function);

        serialInputLayout = (RelativeLayout)findViewById(R.id.rLayout_businesspackage_serialinput_layout);
        serialKeyInputText = (TextView)findViewById(R.id.tView_input_serialkey);
        serialKeyInputText.setOnClickListener(clickListener);

        // When recording is disabled, only the business rows are hidden here, and showBusinessInfo
        // is skipped at the end of onCreate.
        if(!LiveSession.recordingEnabled){
            businessFunctionLayout.setVisibility(View.GONE);
            serialInputLayout.setVisibility(View.GONE);
        }

        // A known price is shown after the period label, as in "<monthly> | <price>". With no
        // price, lowLatency shows the label alone, and otherwise the label plus the in-preparation
        // text. The annual block below follows the same three cases.
        if (subscriptionState.getPrice("subs_allinone_monthly") != "") {
            monthlyDetailText.setText(getString(R.string.monthly) + " | "
                    + subscriptionState.getPrice("subs_allinone_monthly"));
        } else if (AppConfig.lowLatency) {
            monthlyDetailText.setText(getString(R.string.monthly));
        } else {
            monthlyDetailText.setText(String.format("%s | %s",
                    getString(R.string.monthly), getString(R.string.in_preparation)));
        }

        if (subscriptionState.getPrice("subs_allinone_annually") != "") {
            annuallyDetailText.setText(getString(R.string.annually) + " | "
                    + subscriptionState.getPrice("subs_allinone_annually"));
        } else if (AppConfig.lowLatency) {
            annuallyDetailText.setText(getString(R.string.annually));
        } else {
            annuallyDetailText.setText(String.format("%s | %s",
                    getString(R.string.annually), getString(R.string.in_preparation)));
        }

        if(!AppConfig.autoRotate){
            // Registered only when autoRotate is false. This matches onActivityResult, which sends
            // results to billingHelper in that same case.
            billingHelper.addListener(purchaseListener);
        }

        if (LiveSession.recordingEnabled){
            showBusinessInfo();
        }
    }

    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Offers the result first to SecurityHelper or BillingHelper, chosen by autoRotate. Only a
        // result neither helper claims reaches the base class and the settings-return check.
        boolean handled = AppConfig.autoRotate ? securityHelper.handleActivityResult(requestCode, resultCode, data) : billingHelper.handleActivityResult(requestCode, resultCode, data);
        if (!handled) {

            // not handled, so handle it ourselves (here's where you'd
            // perform any handling of activity results not related to in-app
            // billing...
            super.onActivityResult(requestCode, resultCode, data);
            // openAppSettings starts its activity with this same request code. Coming back from
            // app settings therefore re-checks the account permission and reopens the license
            // dialog if it is granted.
            if(requestCode == AppConfig.REQUEST_CODE_SCREEN_CAPTURE){
                if(requestAccountPermission()){
                    new PurchaseDialogHelper(instance,
                            instance).showLicenseStatus();
                }
            }
        }else if (resultCode == RESULT_OK){
            // A handled, successful result leads to the info page only if purchaseListener, or
            // earlier state, has set the annual or monthly flag. Otherwise the shop stays open.
            if(Tracker2.annuallyPurchased[0]||Tracker2.monthlyPurchased[0]) {
                // move to the item info page
                Intent i = new Intent(ShopActivity.this, ItemInfoActivity.class);
                startActivity(i);

                // Finishing after startActivity removes the shop from the back stack, so Back from
                // the info page does not return here.
                finish();

                // The screen-capture service may not be running, hence the null check before
                // changing its floating view.
                if(ScreenCaptureService.instance!=null) {
                    ScreenCaptureService.instance.setFloatingVisibility(4);
                }
            }
        }

        // Runs whether or not a helper handled the result. On request code 1000 with RESULT_OK, it
        // reads the chosen account name from data and opens the license dialog for that account.
        if (requestCode == 1000 && resultCode == RESULT_OK) {
            String accountName = data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
            new PurchaseDialogHelper(instance, instance).showLicenseWithKey(accountName);

        }
    }

    private final View.OnClickListener clickListener = new View.OnClickListener() {
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tView_input_serialkey:
                    // The dialog opens now only if the permission is already granted or a request
                    // is already pending. Otherwise the permission request is sent, and
                    // onRequestPermissionsResult opens the dialog once it is granted.
                    if (requestAccountPermission()) {
                        new PurchaseDialogHelper(instance, instance).showLicenseStatus();
                    }
                    break;
                case R.id.tView_input_serialkey_business:
                    new PurchaseDialogHelper(instance, instance).showStoredLicense();
                    break;
                case R.id.lLayout_purchase_bulk_serialkey:
                case R.id.tView_purchase_bulk_serialkey:
                    String bulkSerialKeyPurchaseUrl = getResources().getString(R.string.bulk_serailkey_shoppage_url);
                    openUrl(bulkSerialKeyPurchaseUrl);
                    finish();
                    break;
                case R.id.lLayout_subs_monthly:
                case R.id.tView_purchase_subs_monthly:
                    // Purchases start only when AppConfig.lowLatency is set. Otherwise, tapping a
                    // subscription row does nothing.
                    if (AppConfig.lowLatency) {
                        subscriptionState.startPurchase(ShopActivity.instance,
                                Tracker2.SKU_MONTHLY);
                    }
                    break;
                case R.id.lLayout_subs_annually:
                case R.id.tView_purchase_subs_annually:
                    if (AppConfig.lowLatency) {
                        subscriptionState.startPurchase(ShopActivity.instance,
                                Tracker2.SKU_ANNUALLY);
                    }
                    break;

                default:
                    break;
            }
        }
    };
    /**
     * Set when requestAccountPermission runs and cleared only in onRequestPermissionsResult for
     * request code 1. While it is true, requestAccountPermission returns true at once without
     * checking anything.
     */
    private boolean permissionRequested = false;

    @Override
    public void onRequestPermissionsResult(int requestCode,
            String[] permissions,
            int[] grantResults) {
        Logger.logDebug(Logger.getMethodName2());
        // Request code 1 is the one requestAccountPermission uses. Any denied permission sends the
        // user to app settings and returns early. If every permission is granted, or grantResults
        // is empty so the loop never runs, the license dialog is shown.
        switch (requestCode) {
            case 1:
                permissionRequested = false;
                for (int i = 0; i < grantResults.length; i++) {
                    Logger.logDebugFormat(Logger.getMethodName2(), "permissions[i]:%s, grantResults[i]:%d",
                            permissions[i], grantResults[i]);
                    if(grantResults[i] != PackageManager.PERMISSION_GRANTED){
                        openAppSettings();
                        return;
                    }
                }
                new PurchaseDialogHelper(instance, instance).showLicenseStatus();
                break;
        }
        // Reached only for request codes other than 1, and after the dialog has been shown for
        // code 1. It is skipped on the early return for a denial.
        Logger.logError(Logger.getMethodName2());
    }

    /**
     * Opens this app's system details page. The result comes back with
     * REQUEST_CODE_SCREEN_CAPTURE, so the unhandled branch of onActivityResult runs the permission
     * check again.
     */
    private void openAppSettings(){
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.fromParts("package", getPackageName(), null));
        startActivityForResult(intent, AppConfig.REQUEST_CODE_SCREEN_CAPTURE);
    }

    /**
     * Returns true when a request is already flagged, or when every permission in the list is
     * already granted. In that second case nothing is requested, yet permissionRequested stays
     * true, so later calls return true straight away. If GET_ACCOUNTS is missing, it is requested
     * with code 1 and the method returns false.
     */
    private synchronized boolean requestAccountPermission() {
        Logger.logDebug(Logger.getMethodName2());
        if(permissionRequested){
            Logger.logError(Logger.getMethodName2());
            return true;
        }

        permissionRequested = true;

        String[] requestPermissionString = new String[] {
                Manifest.permission.GET_ACCOUNTS
        };

        ArrayList<String> arrayListPermission = new ArrayList<String>();

        for (int i = 0; i < requestPermissionString.length; i++) {
            if (ContextCompat.checkSelfPermission(this,
                    requestPermissionString[i]) != PackageManager.PERMISSION_GRANTED) {
                arrayListPermission.add(requestPermissionString[i]);
            }

        }
        Logger.logDebugFormat(Logger.getMethodName2(), "arrayListPermission.size():%d", arrayListPermission.size());

        if (arrayListPermission.size() > 0) {
            ActivityCompat.requestPermissions(this,
                    arrayListPermission.toArray(new String[arrayListPermission.size()]),
                    1);
        }

        return arrayListPermission.size()==0;
    }

    /**
     * Like ItemInfoActivity's version, this does not catch ActivityNotFoundException.
     */
    void openUrl(String urlString) {
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(urlString));
        startActivity(i);

    }

    @Override
    public void onUpgradeRequested() {
        Tracker2.serialKeyPurchased[0] = true;

        Intent i = new Intent(ShopActivity.this, ItemInfoActivity.class);
        startActivity(i);

        finish();

        if(ScreenCaptureService.instance!=null) {
            ScreenCaptureService.instance.setFloatingVisibility(4);
        }
    }

    @Override
    public void onDialogDismissed() {
        Tracker2.businessSerialKeyPurchased[0] = true;
        showBusinessInfo();
    }

    /**
     * Binds the business views on each call and shows either the key-entry row or the stored
     * business key details. It works the same way as the method of the same name in
     * ItemInfoActivity.
     */
    void showBusinessInfo(){
        businessInputLayout = (LinearLayout) findViewById(R.id.lLayout_package_business_input);
        businessSerialKeyButton = (TextView) findViewById(R.id.tView_input_serialkey_business);
        businessSerialKeyButton.setOnClickListener(clickListener);

        businessInfoLayout = (LinearLayout) findViewById(R.id.lLayout_package_business_info);
        businessTitleText = (TextView) findViewById(R.id.tView_iteminfo_business_title);
        businessItemInfoLayout = (LinearLayout) findViewById(R.id.lLayout_iteminfo_business);
        businessItemInfoLayout.setOnClickListener(clickListener);
        businessDetailText = (TextView) findViewById(R.id.tView_iteminfo_business_detail);
        businessMoreInfoText = (TextView) findViewById(R.id.tView_iteminfo_business_moreinfo);
        businessMoreInfoText.setOnClickListener(clickListener);
        businessSubsTypeText = (TextView) findViewById(R.id.tView_subs_business_type);
        businessEmailText = (TextView) findViewById(R.id.tView_serialkey_business_email);
        businessExpiryDateText = (TextView) findViewById(R.id.tView_serialkey_business_expirydate);

        if(Tracker2.isBusinessPackage()){
            //configured
            businessInputLayout.setVisibility(View.INVISIBLE);
            businessInfoLayout.setVisibility(View.VISIBLE);
        }else{
            // not configured
            businessInputLayout.setVisibility(View.VISIBLE);
            businessInfoLayout.setVisibility(View.GONE);
            return;
        }

        // set view with monthly package
        String titleSubs = getResources().getString(R.string.iteminfo_state_title_subs);
        // Replaced just below by the business serial-key title and the serial-key detail, which
        // are what the section finally shows.
        businessTitleText.setText(titleSubs);
        String detailSubs = getResources().getString(R.string.iteminfo_state_detail_subs);
        businessDetailText.setText(detailSubs);

        String titleSerial = getResources().getString(R.string.iteminfo_state_title_serialkey_business);
        businessTitleText.setText(titleSerial);
        String detailSerial = getResources().getString(R.string.iteminfo_state_detail_serialkey);
        businessDetailText.setText(detailSerial);

        StoredKeyInfo keyInfo = new StoredKeyInfo();
        SerialKeyPrefs.loadBusinessKeyInfo(this, keyInfo);
        String emailLabel = getResources().getString(R.string.email)+": "+keyInfo.businessEmail;
        businessEmailText .setText(emailLabel);

        String expiryLabel;
        // "0000-00-00" is shown as the indefinitely string, and any other stored date is shown as
        // it is.
        if(keyInfo.businessExpiryDate.equalsIgnoreCase("0000-00-00")){
            //never expire
            expiryLabel = getResources().getString(R.string.expirydate)+": "+getResources().getString(R.string.indefinitely);
        }else{
            expiryLabel = getResources().getString(R.string.expirydate)+": "+keyInfo.businessExpiryDate;
        }
        businessExpiryDateText .setText(expiryLabel);

        businessDetailText.setGravity(Gravity.CENTER_VERTICAL);
        businessMoreInfoText.setVisibility(View.GONE);
        businessSubsTypeText.setVisibility(View.GONE);
        businessEmailText.setVisibility(View.VISIBLE);
        businessExpiryDateText.setVisibility(View.VISIBLE);
    }

    /**
     * Checks in order: the helper is still alive, the result is not an error, and the purchase
     * verifies. Only then does it acknowledge the purchase and record it by SKU. A SKU matching
     * neither subscription id is acknowledged, but no flag is set.
     */
    BillingHelper.PurchaseListener purchaseListener = new BillingHelper.PurchaseListener() {
        @Override
        public void onPurchaseFinished(ErrorInfo error, Purchase purchase) {
            // if we were disposed of in the meantime, quit.
            if (billingHelper.helper == null)
                return;

            if (error.isFailure()) {
                // Handle error
                billingHelper.showError(ShopActivity.instance, "Error purchasing: " + error);
                return;
            }
            if (!billingHelper.verifyPurchase(purchase)) {
                billingHelper.showError(ShopActivity.instance, "Error purchasing. Authenticity verification failed.");
                return;
            }

            DebugLog.logInfo(DebugLog.getMethodName(), "Purchase successful.");
            if (purchase != null) {
                purchase.acknowledge();
            }

            // Sets the static flag that onActivityResult later checks to open the info page.
            // MainActivity.screenRecording is copied from that flag, so it becomes true here.
            if (purchase.getSku().equals("subs_allinone_annually")) {
                DebugLog.logInfo(DebugLog.getMethodName(), "It purchased to annually subscription. Congratulating user.");
                billingHelper.showMessage(ShopActivity.instance, getResources().getString(R.string.complete_subs_annually));
                Tracker2.annuallyPurchased[0] = true;
                MainActivity.screenRecording = Tracker2.annuallyPurchased[0];
            } else if (purchase.getSku().equals("subs_allinone_monthly")) {
                DebugLog.logInfo(DebugLog.getMethodName(), "It purchased to monthly subscription. Congratulating user.");
                billingHelper.showMessage(ShopActivity.instance, getResources().getString(R.string.complete_subs_monthly));
                Tracker2.monthlyPurchased[0] = true;
                MainActivity.screenRecording = Tracker2.monthlyPurchased[0];
            }
        }
    };
}
