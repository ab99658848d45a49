/*
 * Guides the user through choosing a Google account, then starts a profile request for that
 * account through YouTubeTaskManager, with this activity as the callback. The only state kept is
 * the chosen account name. While it is unset, startAuthorization opens the account picker. The
 * picker's result comes back through onActivityResult under code 1000, which stores the name and
 * calls startAuthorization again. Successful results under codes 1001 and 1002 go to
 * handleAuthResult, which restarts the request. Errors passed to the callback become a dialog
 * through onServerError unless their status is 1001 or 1002.
 */
package unnamed;

import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.widget.Toast;

import com.google.android.gms.common.AccountPicker;

/**
 * Base activity for account selection and authorization
 */
public class GoogleAuthActivity extends LiveBaseActivity implements
        YouTubeAsyncTask.Callback {

    /**
     * Set only from the picker's result; while it is null, startAuthorization opens the picker
     * instead of sending a request.
     */
    private String authAccountName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // 1000: account picker, 1001/1002: authorization results
        if (requestCode == 1000) {
            if (resultCode == RESULT_OK) {
                authAccountName = data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);

                startAuthorization();
            }

        } else if ((requestCode == 1001 || requestCode == 1002) && resultCode == RESULT_OK) {

            handleAuthResult(resultCode, data);
            // Returning here keeps handled authorization results from reaching the base class; a
            // cancelled picker and every other request code fall through to it.
            return;
        }


        super.onActivityResult(requestCode, resultCode, data);
    }

    protected void handleAuthResult(int resultCode, Intent data) {

        // A missing result Intent is reported as an unknown error before the result code is
        // checked.
        if (data == null) {
            Toast.makeText(this, "Unknown error, click the button again", Toast.LENGTH_SHORT).show();

        } else if (resultCode == RESULT_OK) {
            // User is authorized.
            startAuthorization();
        } else if (resultCode == RESULT_CANCELED) {
            // User denied authorization.
            Toast.makeText(this, "User rejected authorization.", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(this, "Unknown error, click the button again", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Start authorization process of RTMP service provider
     */
    protected void startAuthorization() {

        if (authAccountName != null && authAccountName != "") {

            if (isNetworkConnected()) {
                YouTubeTaskManager.getInstance().startProfileOriginal(
                        this, authAccountName, this);
            } else {
                // Without a connection the activity closes instead of waiting for a request that
                // cannot be sent.
                Toast.makeText(this, "No network connection available", Toast.LENGTH_SHORT).show();
                finish();
            }
        } else {
            pickGoogleAccount();
        }

    }

    protected void pickGoogleAccount() {

        // Only accounts of type com.google are offered, and the true argument shows the chooser
        // even when the device has a single such account.
        Intent i = AccountPicker.newChooseAccountIntent(null, null, new String[]{"com.google"}, true,
                null, null, null, null);
        startActivityForResult(i, 1000);
    }

    protected boolean isNetworkConnected() {
        ConnectivityManager con = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = con.getActiveNetworkInfo();
        // Only an active network that is present and connected counts; a null active network
        // returns false.
        if ((info != null) && (info.isConnected())) {
            return true;
        }
        return false;
    }

    @Override
    public void onStart(String tag) {
    }

    @Override
    public void onSuccess(String tag, DataModel dataStore) {
    }

    @Override
    public void onError(String tag, int status, String text) {
        // Statuses 1001 and 1002 produce no dialog; any other status is turned into a readable
        // message from the server text and shown as an error dialog.
        if (status != 1001 && status != 1002) {
            final String reason = ErrorMessages.getFailureMessage(
                    this, text);
            onServerError(reason);
        }
    }

    @Override
    public void onFinish3() {
    }
}
