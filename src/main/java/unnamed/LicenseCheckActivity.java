/*
 * On creation, checks the platform version and then two stored licence keys, a regular one and a
 * business one. Each key check loads the saved key and email. If that email belongs to an account
 * on the device, it trusts the saved authorization flag for now and sends the key to
 * SerialKeyAuthClient for validation. Otherwise it clears the flag and starts the client with an
 * empty key and email. The two flags are static fields of MainActivity, so other screens see the
 * outcome. The regular check passes 1000 as the client's first argument, and the business check
 * passes 1001.
 */
package unnamed;

import android.os.Build;
import android.os.Bundle;

import com.dradalia.camerafi.vl;
import com.dradalia.camerafi2.MainActivity;
import com.dradalia.camerafi2.R;

public class LicenseCheckActivity extends GoogleAuthActivity {

    /**
     * Set when the user leaves through Home or a similar action, and cleared again on the next
     * resume.
     */
    protected boolean wasUserLeaving = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Logger.logDebugFormat("CheckAndAlrtyActivity:" + Logger.getMethodName2(), "", new Object[0]);

        // The version result is not used here, so both key checks run even on a device that is too
        // old.
        checkAndroidVersion();
        checkLicense();
        checkBusinessLicense();
    }

    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();

        wasUserLeaving = true;
    }

    @Override
    protected void onResume() {
        if (wasUserLeaving) {
            wasUserLeaving = false;
        }

        super.onResume();
    }

    protected boolean checkAndroidVersion() {

        final int api = Build.VERSION.SDK_INT;
        vl.l(vl.getMethodName(), "version:%d", api);
        // Below API 18, a dialog is shown whose OK button ends the whole process, and false is
        // returned.
        if (api < android.os.Build.VERSION_CODES.JELLY_BEAN_MR2) {
            showDeviceMessage(getString(R.string.application_requires_version));
            return false;
        }

        return true;
    }

    protected void checkLicense() {

        vl.s(vl.getMethodName());
        StoredKeyInfo storedInfo = new StoredKeyInfo();
        SerialKeyPrefs.loadSerialKeyInfo(this, storedInfo);

        if (AccountEmails.isAccountEmail(this, storedInfo.email)) {
            // The saved flag takes effect before validation starts, so a key verified earlier
            // counts as active right away.
            MainActivity.liveActive = storedInfo.isKeyAuth;

            SerialKeyAuthClient authClient = new SerialKeyAuthClient(this);
            authClient.startAuth(1000, storedInfo.serialKey, storedInfo.email, null, false);
        } else {


            SerialKeyAuthClient authClient = new SerialKeyAuthClient(this);
            // When the saved email matches no account on the device, the saved key is not sent and
            // the flag is cleared.
            authClient.startAuth(1000, "", "", null, false);

            MainActivity.liveActive = false;
        }

        // the serial key itself is masked so it does not end up in the log
        vl.l(vl.getMethodName(), "serialkey : %s, email : %s, purchased : " + MainActivity.liveActive
                , "****", storedInfo.email);
        vl.e(vl.getMethodName());
    }

    protected void checkBusinessLicense() {

        vl.s(vl.getMethodName());
        StoredKeyInfo storedInfo = new StoredKeyInfo();
        SerialKeyPrefs.loadBusinessKeyInfo(this, storedInfo);

        if (AccountEmails.isAccountEmail(this, storedInfo.businessEmail)) {
            // Same pattern as the regular key, but it sets the previewing flag from the business
            // key's saved authorization.
            MainActivity.previewing = storedInfo.isBusinessKeyAuth;
            SerialKeyAuthClient authClient = new SerialKeyAuthClient(this);
            authClient.startAuth(1001, storedInfo.businessSerialKey, storedInfo.businessEmail, null, false);
        } else {
            SerialKeyAuthClient authClient = new SerialKeyAuthClient(this);
            authClient.startAuth(1001, "", "", null, false);
            MainActivity.previewing = false;
        }

        // the serial key itself is masked so it does not end up in the log
        vl.l(vl.getMethodName(), "serialkey_business : %s, email_business : %s, purchased : " + MainActivity.previewing
                , "****", storedInfo.businessEmail);
        vl.e(vl.getMethodName());
    }
}
