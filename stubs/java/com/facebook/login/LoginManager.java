/* Stand-in for facebook-common's LoginManager (Facebook login, a sign-in service that cannot be reached here):
   there is no Facebook app or login page, so a login is answered as the user's consent would be. With a signed-in
   user, the user's access token is renewed with the asked permissions added; without one, the Facebook account
   that this device's AccountManager holds signs in with its token (the Graph API names the user it acts for).
   The registered callback hears how the login ended. */
package com.facebook.login;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

public class LoginManager {
    /** The account type under which the Facebook app keeps its account on the device. */
    static final String ACCOUNT_TYPE = "com.facebook.auth.login";

    private static LoginManager instance;
    private FacebookCallback<LoginResult> callback;

    public static synchronized LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    public void logInWithPublishPermissions(Activity activity, final Collection<String> permissions) {
        if (AccessToken.getCurrentAccessToken() != null) {
            grant(permissions);
            return;
        }
        AccountManager manager = AccountManager.get(activity);
        Account[] accounts = manager.getAccountsByType(ACCOUNT_TYPE);
        final String token = accounts.length == 0 ? null : manager.peekAuthToken(accounts[0], ACCOUNT_TYPE);
        if (token == null) {
            if (callback != null) {
                callback.onError(new FacebookException("No Facebook account on this device"));
            }
            return;
        }
        Bundle parameters = new Bundle();
        parameters.putString("access_token", token);
        parameters.putString("fields", "id");
        new GraphRequest(null, "me", parameters, HttpMethod.GET, new GraphRequest.Callback() {
            @Override
            public void onCompleted(GraphResponse response) {
                if (response.getError() != null) {
                    if (callback != null) {
                        callback.onError(new FacebookException(response.getError().getErrorMessage()));
                    }
                    return;
                }
                AccessToken.setCurrentAccessToken(new AccessToken(token, FacebookSdk.getApplicationId(),
                        response.getJSONObject().optString("id"), permissions, null, AccessTokenSource.WEB_VIEW, null, null));
                grant(permissions);
            }
        }).executeAsync();
    }

    private void grant(Collection<String> permissions) {
        AccessToken current = AccessToken.getCurrentAccessToken();
        Set<String> granted = new HashSet<String>(current.getPermissions());
        granted.addAll(permissions);
        AccessToken renewed = new AccessToken(current.getToken(), current.getApplicationId(),
                current.getUserId(), granted, current.getDeclinedPermissions(), current.getSource(),
                current.getExpires(), current.getLastRefresh());
        AccessToken.setCurrentAccessToken(renewed);
        if (callback != null) {
            callback.onSuccess(new LoginResult(renewed, new HashSet<String>(permissions), new HashSet<String>()));
        }
    }
}
