/*
 * Writes an OAuth credential's access token, refresh token and expiry time into the private
 * preferences file "credentials". Each key is prefixed with the user id, so several users can
 * share one file.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.api.client.auth.oauth2.Credential;

import java.io.IOException;

/**
 * Keeps an OAuth credential's tokens in the app's preferences.
 */
public class PreferencesCredentialStore {

    private SharedPreferences prefs;

    public PreferencesCredentialStore(Context context) {
        prefs = context.getSharedPreferences("credentials", Context.MODE_PRIVATE);
    }

    public void store(String userId, Credential credential) throws IOException {
        SharedPreferences.Editor editor = prefs.edit();
        // The user id is joined directly to the field name, with no separator between them.
        editor.putString(userId + "access_token", credential.getAccessToken());
        editor.putString(userId + "refresh_token", credential.getRefreshToken());
        Long expiration = credential.getExpirationTimeMilliseconds();
        // A missing expiry is stored as 0, since putLong cannot hold null.
        editor.putLong(userId + "expiration_time", expiration != null ? expiration : 0L);
        // commit writes synchronously and returns false when the write fails. That result is
        // turned into an IOException so callers learn the tokens were not saved.
        if (!editor.commit()) {
            throw new IOException("the credential could not be stored");
        }
    }
}
