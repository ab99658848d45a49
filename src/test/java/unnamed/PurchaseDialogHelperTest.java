/*
 * Checks the license dialog's text for a serial key that an earlier authentication left in default
 * shared preferences. The helper stores the key, email, auth flag and expiry, opens the dialog
 * through showLicenseWithKey and reads back the dialog's license text field. The test first
 * registers a Google account under the same email in Robolectric's AccountManager.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.preference.PreferenceManager;
import android.widget.EditText;

import com.dradalia.camerafi2.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class PurchaseDialogHelperTest {
    /** The key dialog's account of a key that an earlier authentication stored (not in force: isKeyAuth false) */
    private static String storedKeyShown(Activity activity, String expiryDate) {
        // commit() writes synchronously, so the values are in place before the helper reads them.
        PreferenceManager.getDefaultSharedPreferences(activity).edit()
                .putString("serialkey", "004-ABC-DEF-GHI-008").putString("email", "user@example.com")
                .putBoolean("isKeyAuth", false).putString("expiryDate", expiryDate).commit();
        new PurchaseDialogHelper(activity, null).showLicenseWithKey("user@example.com");
        // Takes the latest dialog, so showLicenseWithKey has to show its dialog before returning.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return ((EditText) dialog.findViewById(R.id.editTextLicenseInfomation)).getText().toString();
    }

    @Test
    public void theStoredKeyShowsItsShortFormAndExpiry() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        shadowOf(AccountManager.get(activity)).addAccount(new Account("user@example.com", "com.google"));

        // The stored key 004-ABC-DEF-GHI-008 is shown without its first and last groups, and the
        // expiry string passed in is shown as No expiry.
        assertEquals("Serial key : ABC-DEF-GHI\nEmail : user@example.com\nExpiry date : No expiry",
                storedKeyShown(activity, "0000-00-00"));
    }
}
