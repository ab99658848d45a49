/*
 * Builds the purchase and license key dialogs for a context that must be an Activity for the
 * account picker. showUpgradeDialog lists one purchase option; confirming it reads the stored
 * personal key and, below Android O, opens the key entry dialog. showLicenseStatus,
 * showLicenseWithKey and showStoredLicense read stored personal or business key info, shorten the
 * key and expiry for display, and open the matching dialog, with showLicenseStatus launching the
 * account picker instead on O and later. Both key dialogs join the typed key with fixed parts,
 * require 19 characters and a selected account, then pass both to SerialKeyAuthClient with the
 * PurchaseCallback.
 */
package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.Html;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.AccountPicker;
import com.dradalia.camerafi.vl;
import com.dradalia.camerafi2.R;

import java.util.ArrayList;

/**
 * Helper class that manages all the purchase/serial key dialogs.
 */
public class PurchaseDialogHelper {

  /**
   * Request code for the account picker and for personal key authentication; the business key path
   * passes this plus one, 1001.
   */
  public static final int REQUEST_ACCOUNT_PICKER = 1000;

  /**
   * Callback interface for purchase flow events.
   */
  public interface PurchaseCallback {
    /**
     * Passed through to SerialKeyAuthClient; no code in this class calls these methods directly.
     */
    void onUpgradeRequested();
    void onDialogDismissed();
  }

  /**
   * Must be an Activity for launchAccountPicker's cast and for startActivityForResult; other
   * methods only need a Context.
   */
  Context context;
  PurchaseCallback callback;

  public PurchaseDialogHelper(Context context, PurchaseCallback callback) {
    this.context = context;
    this.callback = callback;
  }

  /**
   * Shows the main upgrade/purchase dialog with options list.
   */
  public void showUpgradeDialog() {
    LinearLayout view = (LinearLayout) View.inflate(context, R.layout.upgrade_application, null);

    final ListView listViewUpgradeApplication = (ListView) view.findViewById(R.id.listViewUpgradeApplication);

    TextView textViewMessage = (TextView) view.findViewById(R.id.textViewMessage);

    String str = context.getString(R.string.alert_purchase_app);
    String com = "storefront.example";
    String kr = "storefront-kr.example";
    // If the message contains the domain held in kr, only that one is wrapped in a red font tag;
    // otherwise each occurrence of the default domain is, and a message with neither is shown
    // unchanged.
    if (str.contains(kr)) {
      str = str.replace("storefront-kr.example", "<font color=red>" + kr + "</font>");
    } else {
      str = str.replace("storefront.example", "<font color=red>" + com + "</font>");
    }

    textViewMessage.setText(Html.fromHtml(str));

    textViewMessage.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        // Tapping the message picks the store site by the same domain test and opens it with a
        // VIEW intent.
        String strUrl = context.getString(R.string.alert_purchase_app);

        if (strUrl.contains("storefront-kr.example")) {
          strUrl = "http://storefront-kr.example";
        } else {
          strUrl = "http://storefront.example";
        }

        Intent intent = new Intent("android.intent.action.VIEW");
        intent.setData(Uri.parse(strUrl));

        context.startActivity(intent);
      }
    });

    new AlertDialog.Builder(context)
      .setIcon(R.drawable.ic_launcher)
      .setTitle(R.string.purchase)
      .setView(view)
      .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {

        public void onClick(DialogInterface dialog, int whichButton) {
          vl.s(vl.getMethodName());

          // The list holds one item, which is checked after show() below, so position 0 is the
          // only case that does anything.
          int position = listViewUpgradeApplication.getCheckedItemPosition();
          vl.l(vl.getMethodName(), "position : %d", position);

          switch(position) {
            case 0:
              StoredKeyInfo storedKeyInfo = new StoredKeyInfo();
              SerialKeyPrefs.loadSerialKeyInfo(context, storedKeyInfo);

              String serialkey = storedKeyInfo.serialKey;
              String email = storedKeyInfo.email;
              String expirydate = storedKeyInfo.expiryDate;

              // Keeps characters 4 through 14; for a 19-character key this drops four characters
              // at each end and leaves 11, while an empty key stays empty.
              if (!serialkey.equals("")) serialkey = serialkey.substring(4, 15);
              // The all-zero expiry value is shown as the indefinitely text instead.
              if (expirydate.equals("0000-00-00"))
                expirydate = context.getString(R.string.indefinitely);

              // On Android O and later, confirming the purchase option opens no dialog.
              if(Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                showPersonalKeyDialog(serialkey, email, expirydate, null);
              }
              break;
            default:
              break;
          }
          vl.e(vl.getMethodName());

        }
      })
      .setNegativeButton(android.R.string.no, null)
      .show();

    // The adapter is attached after show(), and its single entry is checked so the positive button
    // finds position 0 without a tap.
    ArrayList<String> arrayList = new ArrayList<String>();
    arrayList.add(context.getString(R.string.purchase_1));
    ArrayAdapter<String> adapter = new ArrayAdapter<String>(context,
        android.R.layout.simple_list_item_single_choice, arrayList);

    listViewUpgradeApplication.setAdapter(adapter);

    listViewUpgradeApplication.setOnItemClickListener(new AdapterView.OnItemClickListener() {

      @Override
      public void onItemClick(AdapterView<?> list, View view, int position, long id) {
        vl.l(vl.getMethodName(), "position : %d", position);
        listViewUpgradeApplication.setItemChecked(position, true);
      }
    });

    listViewUpgradeApplication.setItemChecked(0, true);
  }

  /**
   * Shows the personal license key dialog.
   */
  private void showPersonalKeyDialog(String serialkey, final String email, String expirydate,
      String googleID) {
    vl.s(vl.getMethodName());
    LinearLayout view = (LinearLayout) View.inflate(context, R.layout.serial_key, null);
    // Shown at once, then the inflated buttons are wired; the dialog reference is kept for the
    // cancel button and is handed to SerialKeyAuthClient.
    final AlertDialog alertDialog = new AlertDialog.Builder(context)
        .setIcon(R.drawable.ic_launcher)
        .setTitle(R.string.purchase)
        .setView(view)
        .show();

    Button buttonCancel = (Button) view.findViewById(R.id.buttonCancel);
    Button buttonAuthenticate = (Button) view.findViewById(R.id.buttonAuthenticate);

    buttonCancel.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        vl.s(vl.getMethodName());
        alertDialog.dismiss();
        vl.e(vl.getMethodName());

      }
    });

    final LinearLayout linearLayoutLicenseInfomation
        = (LinearLayout) view.findViewById(R.id.linearLayoutLicenseInfomation);
    final EditText editTextLicenseInfomation
        = (EditText) view.findViewById(R.id.editTextLicenseInfomation);
    final EditText editTextSerialkey = (EditText) view.findViewById(R.id.editTextSerialkey);
    final Spinner spinner_email = (Spinner) view.findViewById(R.id.spinnerEmail);

    String[] emails = AccountEmails.getAccountEmailArray(context);

    ArrayAdapter<String> adapter_email = new ArrayAdapter<String>(this.context,
        android.R.layout.simple_spinner_dropdown_item, emails);

    // A non-null googleID replaces the device account list with that single address, so it is the
    // only account the spinner can select.
    if (googleID != null) {
      emails = new String[]{
          googleID};
      adapter_email = new ArrayAdapter<String>(this.context,
          android.R.layout.simple_spinner_dropdown_item, emails);
    }

    spinner_email.setAdapter(adapter_email);


    // The stored key summary appears only when its email is one of the device's accounts;
    // otherwise the information block is hidden.
    if (AccountEmails.isAccountEmail(context, email)) {
      editTextLicenseInfomation.setText(
          String.format("%s : %s\n%s : %s\n%s : %s",
              context.getString(R.string.coupon_code), serialkey, context.getString(R.string.email),
              email, context.getString(R.string.expiry_date), expirydate));
    } else {
      linearLayoutLicenseInfomation.setVisibility(View.GONE);
    }

    adapter_email.notifyDataSetChanged();

    buttonAuthenticate.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        vl.s(vl.getMethodName());

        String serialKey = editTextSerialkey.getText().toString();

        // The personal dialog passes "004" and "008" here while the business dialog passes "004"
        // and "007", so the same typed text yields different keys.
        serialKey = SerialKeyPrefs.joinKeyParts(
            "004",
            "008",
            serialKey
        );

        serialKey = SerialKeyPrefs.normalizeSerialKey(serialKey);

        // Stays empty when no account is selected, a case the length check below rejects anyway.
        String email = "";
        if (spinner_email.getSelectedItem() == null) {
        } else {
          email = spinner_email.getSelectedItem().toString();
        }
        vl.l(vl.getMethodName(), "serialkey : %s", serialKey);
        vl.l(vl.getMethodName(), "email : " + email);

        // Both conditions must hold; otherwise a separate prompt asks for key and email, and the
        // key dialog stays open for another try.
        if (serialKey.length() == 19 && spinner_email.getSelectedItem() != null) {
          SerialKeyAuthClient authClient = new SerialKeyAuthClient(context);
          // Sends the request code, the normalized key, the chosen account, the open dialog and
          // the helper's callback to SerialKeyAuthClient.
          authClient.startAuthWithCallback(REQUEST_ACCOUNT_PICKER, serialKey, email, alertDialog, true, callback);
        } else {
          new AlertDialog.Builder(context)
              .setMessage(R.string.enter_coupon_email)
              .setPositiveButton(android.R.string.ok, null)
              .show();
          vl.l(vl.getMethodName(), "Please enter your coupon and e-mail");
        }

        vl.e(vl.getMethodName());
      }
    });

    vl.e(vl.getMethodName());
  }

  /**
   * Shows the business license key dialog.
   */
  private void showBusinessKeyDialog(String serialkey_business, final String email_business,
      String expirydate) {
    vl.s(vl.getMethodName());

    LinearLayout view = (LinearLayout) View.inflate(context, R.layout.serial_key, null);
    final AlertDialog alertDialog = new AlertDialog.Builder(context)
        .setIcon(R.drawable.ic_launcher)
        .setTitle(R.string.purchase)
        .setView(view)
        .show();

    Button buttonCancel = (Button) view.findViewById(R.id.buttonCancel);
    Button buttonAuthenticate = (Button) view.findViewById(R.id.buttonAuthenticate);

    buttonCancel.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        vl.s(vl.getMethodName());
        alertDialog.dismiss();
        vl.e(vl.getMethodName());
      }
    });

    final LinearLayout linearLayoutLicenseInfomation
        = (LinearLayout) view.findViewById(R.id.linearLayoutLicenseInfomation);
    final EditText editTextLicenseInfomation
        = (EditText) view.findViewById(R.id.editTextLicenseInfomation);
    final EditText editTextSerialkey = (EditText) view.findViewById(R.id.editTextSerialkey);
    final Spinner spinner_email = (Spinner) view.findViewById(R.id.spinnerEmail);

    // Unlike the personal dialog, there is no single-account override, so the spinner always lists
    // the device accounts.
    String[] emails = AccountEmails.getAccountEmailArray(context);
    ArrayAdapter<String> adapter_email = new ArrayAdapter<String>(this.context,
        android.R.layout.simple_spinner_dropdown_item, emails);
    spinner_email.setAdapter(adapter_email);

    if (AccountEmails.isAccountEmail(context, email_business)) {
      editTextLicenseInfomation.setText(
          String.format("%s : %s\n%s : %s\n%s : %s",
              context.getString(R.string.coupon_code), serialkey_business, context.getString(R.string.email),
              email_business, context.getString(R.string.expiry_date), expirydate));
    } else {
      linearLayoutLicenseInfomation.setVisibility(View.GONE);
    }

    adapter_email.notifyDataSetChanged();

    buttonAuthenticate.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        vl.s(vl.getMethodName());

        String serialKeyBusiness = editTextSerialkey.getText().toString();

        serialKeyBusiness = SerialKeyPrefs.joinKeyParts(
            "004",
            "007",
            serialKeyBusiness
        );

        serialKeyBusiness = SerialKeyPrefs.normalizeSerialKey(serialKeyBusiness);

        String email_business = "";

        if (spinner_email.getSelectedItem() == null) {
        } else {
          email_business = spinner_email.getSelectedItem().toString();
        }
        vl.l(vl.getMethodName(), "serialkey_business : %s", serialKeyBusiness);
        vl.l(vl.getMethodName(), "email_business : " + email_business);

        if (serialKeyBusiness.length() == 19 && spinner_email.getSelectedItem() != null) {

          SerialKeyAuthClient playServicesAuth = new SerialKeyAuthClient(context);
          // Passes 1001 rather than the personal dialog's 1000, with the business key and account.
          playServicesAuth.startAuthWithCallback(REQUEST_ACCOUNT_PICKER + 1, serialKeyBusiness, email_business, alertDialog, true, callback);
        } else {
          new AlertDialog.Builder(context)
              .setMessage(R.string.enter_coupon_email)
              .setPositiveButton(android.R.string.ok, null)
              .show();
          vl.l(vl.getMethodName(), "Please enter your coupon and e-mail");
        }

        vl.e(vl.getMethodName());
      }
    });


    vl.e(vl.getMethodName());
  }

  /**
   * Shows 'already purchased' dialog.
   */
  private void showAlreadyPurchasedDialog() {
    new AlertDialog.Builder(context)
      .setIcon(R.drawable.ic_launcher)
      .setTitle(R.string.purchase)
      .setMessage(R.string.already_purchases)
      .setPositiveButton(android.R.string.ok, null)
      .show();
  }

  /**
   * Shows license status dialog with stored key info.
   */
  public void showLicenseStatus() {
    // Below Android O the personal key dialog opens with the stored values; on O and later the
    // account picker opens instead and its result goes to the host Activity under
    // REQUEST_ACCOUNT_PICKER.
    StoredKeyInfo storedKeyInfo = new StoredKeyInfo();
    SerialKeyPrefs.loadSerialKeyInfo(context, storedKeyInfo);

    String serialkey = storedKeyInfo.serialKey;
    String email = storedKeyInfo.email;
    String expirydate = storedKeyInfo.expiryDate;

    if (!serialkey.equals("")) serialkey = serialkey.substring(4, 15);
    if (expirydate.equals("0000-00-00")) expirydate = context.getString(R.string.indefinitely);

    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
      launchAccountPicker();
    }
    else {
      showPersonalKeyDialog(serialkey, email, expirydate, null);
    }
  }

  /**
   * Shows license key dialog limited to the given account on Android O and later.
   */
  public void showLicenseWithKey(String key) {
    // Only on O and later is key passed as googleID, limiting the spinner to that one value; below
    // O the device accounts are listed.
    StoredKeyInfo storedKeyInfo = new StoredKeyInfo();
    SerialKeyPrefs.loadSerialKeyInfo(context, storedKeyInfo);

    String serialkey = storedKeyInfo.serialKey;
    String email = storedKeyInfo.email;
    String expirydate = storedKeyInfo.expiryDate;

    if (!serialkey.equals("")) serialkey = serialkey.substring(4, 15);
    if (expirydate.equals("0000-00-00")) expirydate = context.getString(R.string.indefinitely);

    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      showPersonalKeyDialog(serialkey, email, expirydate, key);
    }
    else {
      showPersonalKeyDialog(serialkey, email, expirydate, null);
    }
  }

  /**
   * Shows stored business license info.
   */
  public void showStoredLicense() {
    // Reads the business fields through loadBusinessKeyInfo, then applies the same 11-character
    // slice and expiry substitution as the personal path before opening the business dialog.
    StoredKeyInfo storedKeyInfo = new StoredKeyInfo();
    SerialKeyPrefs.loadBusinessKeyInfo(context, storedKeyInfo);

    String serialkey_business = storedKeyInfo.businessSerialKey;
    String email_business = storedKeyInfo.businessEmail;
    String expirydate = storedKeyInfo.businessExpiryDate;

    if (!serialkey_business.equals("")) serialkey_business = serialkey_business.substring(4, 15);
    if (expirydate.equals("0000-00-00")) expirydate = context.getString(R.string.indefinitely);

    showBusinessKeyDialog(serialkey_business, email_business, expirydate);
  }


  /**
   * Opens the Google account picker.
   */
  private void launchAccountPicker(){

    // Limited to Google accounts, with the chooser always shown even when only one account exists.
    Intent googless = AccountPicker.newChooseAccountIntent(null, null, new String[]{"com.google"},true, null, null, null, null);
    try {
      ((Activity) context).startActivityForResult(googless, REQUEST_ACCOUNT_PICKER);
    }
    catch (ActivityNotFoundException e){
      // When no activity can handle the picker intent, a short toast is shown and nothing else
      // happens.
      Toast.makeText(context, "Your phone seems to be missing Google Play Services.", Toast.LENGTH_SHORT).show();
    }
  }


}
