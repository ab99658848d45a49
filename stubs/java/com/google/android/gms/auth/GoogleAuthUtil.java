/* Stand-in for Play services' GoogleAuthUtil (not served): a plain sign-in. A token is had only for a Google
   account that this device's AccountManager holds: its authenticator's token, or else one made here and kept
   until it is cleared. */
package com.google.android.gms.auth;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public final class GoogleAuthUtil {
    private static final Map<String, String> TOKENS = new HashMap<String, String>();

    public static synchronized String getToken(Context context, String accountName, String scope) throws IOException, GoogleAuthException {
        AccountManager manager = AccountManager.get(context);
        Account account = null;
        for (Account candidate : manager.getAccountsByType("com.google")) {
            if (candidate.name.equals(accountName)) {
                account = candidate;
            }
        }
        if (account == null) {
            throw new GoogleAuthException("BadUsername: no Google account " + accountName + " on this device");
        }
        String key = accountName + " " + scope;
        String token = TOKENS.get(key);
        if (token == null) {
            try {
                token = manager.blockingGetAuthToken(account, scope, true);
            } catch (Exception e) {
                token = null;
            }
            if (token == null) {
                token = "ya29." + UUID.randomUUID().toString().replace("-", "");
            }
            TOKENS.put(key, token);
        }
        return token;
    }

    /** clearToken: forgets the token, so the next getToken makes a new one. */
    public static synchronized void b(Context context, String token) {
        TOKENS.values().remove(token);
        AccountManager.get(context).invalidateAuthToken("com.google", token);
    }
}
