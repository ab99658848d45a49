/*
 * Shows which license the user holds, as subscription or personal serial key, plus a
 * business-license section when LiveSession.recordingEnabled is on. onCreate fills the main panel
 * from the static Tracker2 purchase flags and from stored serial-key prefs, and then calls
 * showBusinessInfo when recording is enabled. showBusinessInfo binds the business views and shows
 * either the key-entry row or the stored business key's email and expiry. The business key button
 * opens PurchaseDialogHelper with this activity as context and callback, and onDialogDismissed
 * sets the business flag and redraws that section. Other taps open the store listing or an event
 * URL and then close the screen.
 */
package com.dradalia.camerafi2.shop;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dradalia.camerafi2.R;

import unnamed.PurchaseDialogHelper;
import unnamed.StoredKeyInfo;
import unnamed.SerialKeyPrefs;
import unnamed.LiveSession;
import unnamed.BillingHelper;
import unnamed.Tracker2;

public class ItemInfoActivity extends Activity implements
        PurchaseDialogHelper.PurchaseCallback {
    BillingHelper billingHelper = BillingHelper.getInstance();
    Tracker2 subscriptionState = new Tracker2();

    WebView webView;
    private TextView titleText;
    private LinearLayout itemInfoLayout;
    private TextView detailText;
    private TextView moreInfoText;
    private TextView subsTypeText;
    private TextView emailText;
    private TextView expiryDateText;
    private ImageView eventImage;

    private LinearLayout businessFunctionLayout;
    private RelativeLayout serialInputLayout;
    private ImageView guideImage;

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
     * Holds the most recently created ItemInfoActivity, set in onCreate. The click listener passes
     * it to PurchaseDialogHelper as both the activity and the PurchaseCallback.
     */
    public static ItemInfoActivity instance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_iteminfo);

        instance = this;

        titleText = (TextView) findViewById(R.id.tView_iteminfo_title);

        itemInfoLayout = (LinearLayout) findViewById(R.id.lLayout_iteminfo);
        itemInfoLayout.setOnClickListener(clickListener);
        detailText = (TextView) findViewById(R.id.tView_iteminfo_detail);
        moreInfoText = (TextView) findViewById(R.id.tView_iteminfo_moreinfo);
        moreInfoText.setOnClickListener(clickListener);
        subsTypeText = (TextView) findViewById(R.id.tView_subs_type);
        emailText = (TextView) findViewById(R.id.tView_serialkey_email);
        expiryDateText = (TextView) findViewById(R.id.tView_serialkey_expirydate);
        eventImage = (ImageView) findViewById(R.id.iView_Event);
        eventImage.setOnClickListener(clickListener);

        // set view with monthly package

        String titleSubs = getResources().getString(R.string.iteminfo_state_title_subs);
        // The subscription title and detail are the default. Only the serial-key branch below
        // replaces them.
        titleText.setText(titleSubs);
        String detailSubs = getResources().getString(R.string.iteminfo_state_detail_subs);
        detailText.setText(detailSubs);
        moreInfoText.setVisibility(View.VISIBLE);
        subsTypeText.setVisibility(View.VISIBLE);
        emailText.setVisibility(View.GONE);
        expiryDateText.setVisibility(View.GONE);

        // The flags are checked in a fixed order: annual, then monthly, then serial key. If a user
        // has both an annual and a monthly flag set, the annual label is shown. With no flag set,
        // the subscription defaults stay and subsTypeText keeps whatever text the layout gives it.
        if (Tracker2.annuallyPurchased[0]) {
            String subsTypeLabel = getResources().getString(R.string.subs_type) + ": ";
            String subsTypeAnnually = getResources().getString(R.string.subs_annually);
            subsTypeText.setText(subsTypeLabel + subsTypeAnnually);
        } else if (Tracker2.monthlyPurchased[0]) {
            String subsTypeLabel = getResources().getString(R.string.subs_type) + ": ";
            String subsTypeMonthly = getResources().getString(R.string.subs_monthly);
            subsTypeText.setText(subsTypeLabel + subsTypeMonthly);
        } else if (Tracker2.serialKeyPurchased[0]) {
            String titleSerial = getResources().getString(
                    R.string.iteminfo_state_title_serialkey);
            titleText.setText(titleSerial);
            String detailSerial = getResources().getString(
                    R.string.iteminfo_state_detail_serialkey);
            detailText.setText(detailSerial);

            StoredKeyInfo keyInfo = new StoredKeyInfo();
            // loadSerialKeyInfo fills keyInfo in place. The email and expiry read below come from
            // that object.
            SerialKeyPrefs.loadSerialKeyInfo(this, keyInfo);

            String emailLabel = getResources().getString(R.string.email) + ": "
                    + keyInfo.email;
            emailText.setText(emailLabel);

            String expiryLabel;
            // "0000-00-00" is treated as a key with no expiry and is shown with the indefinitely
            // string. Any other value is shown exactly as stored.
            if (keyInfo.expiryDate.equalsIgnoreCase("0000-00-00")) {
                // never expire
                expiryLabel = getResources().getString(R.string.expirydate) + ": "
                        + getResources().getString(R.string.indefinitely);
            } else {
                expiryLabel = getResources().getString(R.string.expirydate) + ": "
                        + keyInfo.expiryDate;
            }
            expiryDateText.setText(expiryLabel);

            // The serial-key layout swaps the fields the defaults above set up. It hides the
            // more-info link and the subscription type, and shows the email and expiry rows.
            detailText.setGravity(Gravity.CENTER_VERTICAL);
            moreInfoText.setVisibility(View.GONE);
            subsTypeText.setVisibility(View.GONE);
            emailText.setVisibility(View.VISIBLE);
            expiryDateText.setVisibility(View.VISIBLE);
        }

        businessFunctionLayout = (LinearLayout) findViewById(R.id.lLayout_businesspackage_function);
        serialInputLayout = (RelativeLayout) findViewById(R.id.rLayout_businesspackage_serialinput_layout);
        guideImage = (ImageView) findViewById(R.id.iView_guide_of_businesspackage_and_banner);

        // When recording is disabled, the business rows are hidden and showBusinessInfo is never
        // called. The business* view fields then stay null for the life of this activity.
        if (!LiveSession.recordingEnabled) {
            businessFunctionLayout.setVisibility(View.GONE);
            serialInputLayout.setVisibility(View.GONE);
            guideImage.setVisibility(View.GONE);
        }

        if (LiveSession.recordingEnabled) {
            showBusinessInfo();
        }
    }

    private void openMarketPage() {
        Uri uri = Uri.parse("market://details?id=" + getPackageName());
        Intent go = new Intent(Intent.ACTION_VIEW, uri);
        try {
            startActivity(go);
        } catch (ActivityNotFoundException e) {
            // no app available to handle this link
        }
    }

    /**
     * Unlike openMarketPage, this does not catch ActivityNotFoundException, so a URL that no app
     * can handle throws out of the click handler.
     */
    private void openUrl(String urlString) {
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(urlString));
        startActivity(i);
    }

    /**
     * One listener, dispatched on view id, serves both the main panel and the business section.
     * The business item layout and its more-info text are registered here too, but they have no
     * case of their own and fall through to default.
     */
    private final View.OnClickListener clickListener = new View.OnClickListener() {
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.iView_Event:
                    String urlString = getResources().getString(R.string.camerafistore_febon168_url);
                    openUrl(urlString);
                    // Both link cases close this screen after starting the external activity.
                    finish();
                    break;
                case R.id.lLayout_iteminfo:
                case R.id.tView_iteminfo_moreinfo:
                    openMarketPage();
                    finish();
                    break;
                case R.id.tView_input_serialkey_business:
                    // The dialog reports back through onUpgradeRequested and onDialogDismissed on
                    // this same instance.
                    new PurchaseDialogHelper(instance, instance).showStoredLicense();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onUpgradeRequested() {
    }

    @Override
    public void onDialogDismissed() {
        Tracker2.businessSerialKeyPurchased[0] = true;
        showBusinessInfo();
    }

    /**
     * Looks up and binds the business views on every call, so it can run again after the license
     * state changes. It must run after setContentView because it uses findViewById.
     */
    public void showBusinessInfo() {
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

        // If configured, the input row becomes INVISIBLE and keeps its space while the info block
        // is shown. If not, the info block is GONE and the method returns before touching any
        // text.
        if (Tracker2.isBusinessPackage()) {
            // configured
            businessInputLayout.setVisibility(View.INVISIBLE);
            businessInfoLayout.setVisibility(View.VISIBLE);
        } else {
            // not configured
            businessInputLayout.setVisibility(View.VISIBLE);
            businessInfoLayout.setVisibility(View.GONE);

            return;
        }

        // set view with monthly package
        String titleSubs = getResources().getString(R.string.iteminfo_state_title_subs);
        // These subscription strings are replaced a few lines below. The section therefore ends up
        // showing the business serial-key title and the serial-key detail.
        businessTitleText.setText(titleSubs);
        String detailSubs = getResources().getString(R.string.iteminfo_state_detail_subs);
        businessDetailText.setText(detailSubs);

        String titleSerial = getResources().getString(
                R.string.iteminfo_state_title_serialkey_business);
        businessTitleText.setText(titleSerial);
        String detailSerial = getResources().getString(
                R.string.iteminfo_state_detail_serialkey);
        businessDetailText.setText(detailSerial);

        StoredKeyInfo keyInfo = new StoredKeyInfo();
        // Reads the business key into the businessEmail and businessExpiryDate fields of keyInfo,
        // not the personal email and expiryDate fields.
        SerialKeyPrefs.loadBusinessKeyInfo(this, keyInfo);
        String emailLabel = getResources().getString(R.string.email) + ": "
                + keyInfo.businessEmail;
        businessEmailText.setText(emailLabel);

        String expiryLabel;
        // Uses the same "0000-00-00" no-expiry rule as the personal key in onCreate.
        if (keyInfo.businessExpiryDate.equalsIgnoreCase("0000-00-00")) {
            // never expire
            expiryLabel = getResources().getString(R.string.expirydate) + ": "
                    + getResources().getString(R.string.indefinitely);
        } else {
            expiryLabel = getResources().getString(R.string.expirydate) + ": "
                    + keyInfo.businessExpiryDate;
        }
        businessExpiryDateText.setText(expiryLabel);

        businessDetailText.setGravity(Gravity.CENTER_VERTICAL);
        businessMoreInfoText.setVisibility(View.GONE);
        businessSubsTypeText.setVisibility(View.GONE);
        businessEmailText.setVisibility(View.VISIBLE);
        businessExpiryDateText.setVisibility(View.VISIBLE);
    }
}
