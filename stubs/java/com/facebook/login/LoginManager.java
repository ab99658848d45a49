/* Stand-in for facebook-login's LoginManager (Facebook login, a sign-in service that cannot be reached here):
   there is no Facebook app or login page, so a request for permissions is answered as the user's consent
   would be: the current user's access token is renewed with the asked permissions added. With no signed-in
   user there is nothing to renew. */
package com.facebook.login;

import android.app.Activity;

import com.facebook.AccessToken;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

public class LoginManager {
    private static LoginManager instance;

    public static synchronized LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    public void logInWithPublishPermissions(Activity activity, Collection<String> permissions) {
        grant(permissions);
    }

    private void grant(Collection<String> permissions) {
        AccessToken current = AccessToken.getCurrentAccessToken();
        if (current == null) {
            return;
        }
        Set<String> granted = new HashSet<String>(current.getPermissions());
        granted.addAll(permissions);
        AccessToken.setCurrentAccessToken(new AccessToken(current.getToken(), current.getApplicationId(),
                current.getUserId(), granted, current.getDeclinedPermissions(), current.getSource(),
                current.getExpires(), current.getLastRefresh()));
    }
}
