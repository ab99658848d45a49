/* Stand-in for facebook-common's FacebookCallback (Facebook login, see com.facebook.login.LoginManager): how a
   login ended. */
package com.facebook;

public interface FacebookCallback<RESULT> {
    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
