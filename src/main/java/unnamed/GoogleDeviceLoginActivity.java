/*
 * Signs a Google account in along two paths and stores the resulting credential. showErrorDialog
 * overlays a WebView on the authorization page, and its client passes the first redirect to
 * exchangeAuthCode, which trades the code for a token on a worker thread and stores the credential
 * back on the UI thread. onUpgradeRequested instead fetches a device code and schedules
 * pollRunnable, which calls onCancel to poll the token endpoint until the user approves, then
 * stores the credential and calls showRetryDialog. Both paths end in
 * YouTubeTaskManager.startProfile with this activity as callback, so the profile result returns to
 * onSuccess, which calls clearWebSession and saves the account.
 */
package unnamed;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.google.api.client.auth.oauth2.Credential;
import com.google.api.client.googleapis.auth.oauth2.GoogleAuthorizationCodeFlow;
import com.google.api.client.googleapis.auth.oauth2.GoogleAuthorizationCodeRequestUrl;
import com.google.api.client.googleapis.auth.oauth2.GoogleAuthorizationCodeTokenRequest;
import com.google.api.client.googleapis.auth.oauth2.GoogleTokenResponse;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

// Signs in to a Google account, either through a WebView authorization page or the device code flow,
// and stores the resulting credential.
public class GoogleDeviceLoginActivity extends LicenseCheckActivity implements FacebookAuthHelper.FacebookCallback {

    /**
     * Set only by showErrorDialog; showRetryDialog later passes it to startProfile, so on the
     * device code path it holds whatever that call last set, or null.
     */
    protected String accountName;

    /**
     * Created by showErrorDialog and reset to null only by clearWebSession, which uses the null
     * check to skip teardown when no login page is attached.
     */
    protected WebView authWebView ;

    protected String verificationUrl;

    /**
     * Seconds as sent by the device code endpoint.
     */
    protected int expiresIn;

    /**
     * Milliseconds between token polls once onUpgradeRequested has converted it; each slow_down
     * response adds 2000 to it.
     */
    protected int pollInterval;

    /**
     * Sent as the code parameter in every poll that onCancel makes.
     */
    protected String deviceCode;

    protected String userCode;

    protected String authState;

    /**
     * Set to this in onCreate so the anonymous response listener in onCancel can build the
     * credential store with the activity as its context.
     */
    private GoogleDeviceLoginActivity hostActivity;

    /**
     * Set by the first redirect seen in onPageStarted so the code is exchanged once;
     * clearWebSession clears it so a later login can run the exchange again.
     */
    protected boolean redirectHandled = false;
    
    /**
     * Posted on pollHandler after each pending or slow_down response; each run sends one more poll
     * through onCancel, and the loop stops at the first response that is neither, or at a request
     * error.
     */
    private Runnable pollRunnable = new Runnable() {
        @Override
        public void run() {
        onCancel();
        }
    };
    /**
     * Created without a Looper argument while the activity is constructed, so posted polls run on
     * the UI thread.
     */
    private Handler pollHandler = new Handler();
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    
    hostActivity = this;
    }
    
    /**
     * Synchronized on the activity, so two callers cannot build login WebViews at once; each call
     * builds a new WebView and client, while the redirect flag stays on the activity.
     */
    public synchronized void showErrorDialog(final String email)  {
        accountName = email;
    
        final GoogleAuthorizationCodeFlow flow = AuthFlowHolder.getFlow(this);

//       authorization page URL that redirects back with the code
        final GoogleAuthorizationCodeRequestUrl authorizationUrl = flow.newAuthorizationUrl().setRedirectUri("http://storefront.example/");

        authWebView = new WebView(this);
        WebSettings webSettings = authWebView.getSettings();
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setBuiltInZoomControls(true);
        
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        authWebView.setLayerType(WebView.LAYER_TYPE_HARDWARE, null);

        authWebView.setVisibility(View.VISIBLE);
        // Added on top of the existing content view rather than replacing it, which is why
        // clearWebSession later removes it from its parent.
        addContentView(authWebView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
        
        authWebView.setWebViewClient(new WebViewClient() {
        
//            loads every URL but the redirect in this WebView, appending the Gmail address as a fragment when there is one
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // The redirect is not loaded; calling onPageStarted directly hands its URL, with
                // the code in its query, to the same exchange path.
                if (url.startsWith("http://storefront.example/")) {
                    onPageStarted(view, url, null);
                    return true;
                }
                String completeURL = url + ((email != null && email.contains("@gmail.com")) ? "#Email=" + email : "");
                view.loadUrl(completeURL);
                
                // Returning true tells the WebView the navigation is handled here, because loadUrl
                // above has already started it.
                return true;
            }
        
//            on the redirect, hides the WebView and exchanges the authorization code once
           @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);

            if (url.startsWith("http://storefront.example/")) {
                // Hidden rather than removed; removal and cookie clearing happen later in
                // clearWebSession.
                view.setVisibility(View.INVISIBLE);
            
//                only the first redirect is handled
                    synchronized (this) {
                        // Here this is the anonymous client, not the activity, so the lock differs
                        // from the one on showErrorDialog, while the flag it guards lives on the
                        // activity.
                        if (redirectHandled) {
                        return;
                    } else {
                        redirectHandled = true;
                    }
                }

                    // Still on the UI thread at this point; exchangeAuthCode moves the network
                    // call off it.
                    exchangeAuthCode(flow, url, email);
                
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            }
        });
        authWebView.loadUrl(authorizationUrl.build());
    }
    
    /**
     * Takes everything after the first '?' as the query, so a redirect ending in ?code=abc&scope=s
     * gives code=abc&scope=s; with no '?', indexOf returns -1 and the whole URL is parsed.
     */
    private String extractQueryParam(String url, String param) {
        String query = url.substring(url.indexOf("?", 0)+1, url.length());
        QueryStringParser queryStringParser = new QueryStringParser(query);
        return queryStringParser.get(param);
    }
    
    // Exchanges the authorization code for a token on a worker thread, stores the credential and binds the broadcast
    private void exchangeAuthCode(final GoogleAuthorizationCodeFlow flow, String url, final String email) {
        String authCode = extractQueryParam(url, "code");
        // A redirect without a code, such as one carrying an error instead, leaves nothing to
        // exchange, so the web session is cleared and this login ends.
        if (authCode == null) {
            clearWebSession();
        return;
        }
    
        // OAuth requires the token request to repeat the redirect URI used in the authorization
        // URL.
        GoogleAuthorizationCodeTokenRequest gtk = flow.newTokenRequest(authCode).setRedirectUri("http://storefront.example/");
    
        // The task makes the exchange when run and keeps the response, which is read as null below
        // when the exchange failed.
        final TokenRequestTask computation = new TokenRequestTask(gtk);
//        the token request runs on its own thread, and its answer is stored on the UI thread
        Thread getTokenThread = new Thread(new Runnable() {
            @Override
            public void run() {
                computation.run();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
        GoogleTokenResponse googleTokenResponse = computation.getResponse();
        if (googleTokenResponse != null) {
            try {
                // createAndStoreCredential saves through the flow under an empty user id, and the
                // next lines store the same credential again in PreferencesCredentialStore under
                // that id.
                Credential credential = flow.createAndStoreCredential(googleTokenResponse, "");
                PreferencesCredentialStore destination = new PreferencesCredentialStore(GoogleDeviceLoginActivity.this);
                destination.store("", credential);
                
                Log.d("bmw", "Finished storing credentials! Going back!");

                if (credential != null) {
                    // Passing this activity as callback routes the profile result to onSuccess,
                    // which removes the WebView.
                    YouTubeTaskManager.getInstance().startProfile(GoogleDeviceLoginActivity.this, email, credential.getAccessToken(), GoogleDeviceLoginActivity.this);
                }
            } catch (IOException e) {
                Log.d("bmw", "storeCredentials IOException e: " + e);
            }
            } else {
            Log.d("bmw", "gtk is null");
            // Clearing also resets redirectHandled, so a new showErrorDialog call can try again.
            clearWebSession();
        }
                    }
                });
            }
        });
        getTokenThread.start();
    }
    
//    removes the WebView and clears its cache, cookies and databases
    public void clearWebSession()   {
    // Does nothing when no WebView is attached, so calls after the first teardown have no effect.
    if (authWebView != null) {
        ((ViewManager) authWebView.getParent()).removeView(authWebView);
        authWebView.clearCache(true);
        
        // CookieSyncManager must be created before getInstance and sync below are called.
        CookieSyncManager.createInstance(authWebView.getContext());
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        cookieManager.removeSessionCookie();
        cookieManager.removeAllCookie();
        CookieSyncManager.getInstance().sync();
        
        // deleteDatabase resolves these names in the app's database directory and returns false,
        // without throwing, when a file is absent.
        deleteDatabase("webview.db");
        deleteDatabase("webviewCache.db");
        authWebView = null;
        // Resetting both lets a later showErrorDialog build a fresh view and handle its redirect.
        redirectHandled = false;
        }
    
    }
    
    @Override
    public void onError(String action, int errorCode, String message) {
    
    }
    
    @Override
    public void onSuccess(String action, DataModel data) {
    // Both profile actions end the web login: the WebView is torn down, and the UserInfo name, id
    // and avatar URL are saved through accountHelper.
    if(action == "GetProfile" || action == "GetProfileOriginal")  {
        Log.d("bmw", "GetProfile onAsyncTaskRequestCompleted");
        clearWebSession();
        UserInfo userInfo = (UserInfo) data;
        accountHelper.saveAccount(userInfo.getName(), userInfo.getId(), userInfo.getAvatarUrl());
    }
    
    }
    
    @Override
    public void onStart(String tag) {
    
    }
    
    @Override
    public void onFinish3() {
    
    }



//    requests a device code and starts polling for the token
    private void onUpgradeRequested()   {
        // Posts the client id and three space-separated scopes; the response fields read below are
        // those of the OAuth device flow.
        HttpRequests.post("https://accounts.google.com/o/oauth2/device/code")
                .addHeader("Content-Type", "application/x-www-form-urlencoded")
                .addBodyParameter("client_id", "YOUR_CLIENT_ID.apps.googleusercontent.com")
                .addBodyParameter("scope", "https://www.googleapis.com/auth/userinfo.profile https://www.googleapis.com/auth/userinfo.email https://www.googleapis.com/auth/youtube")
                .setTag("test")
                .setPriority(RequestPriority.MEDIUM)
                .build()
                .getAsJsonObject(new JsonResponseListener() {
                      @Override
                      public void onResponse(JSONObject response) {
                          try {
                          Log.d("bmw", "verification_url: " + response.getString("verification_url"));
                          Log.d("bmw", "expires_in: " + response.getString("expires_in"));//seconds
                          Log.d("bmw", "interval: " + response.getString("interval"));//seconds
                          Log.d("bmw", "device_code: " + (response.getString("device_code").isEmpty() ? "" : "[redacted]"));
                          Log.d("bmw", "user_code: " + response.getString("user_code"));
                          verificationUrl = response.getString("verification_url");
                          expiresIn = response.getInt("expires_in");
//                          interval is given in seconds, the handler needs milliseconds
                          pollInterval = response.getInt("interval");
                          pollInterval *= 1000;
                          deviceCode = response.getString("device_code");
                          userCode = response.getString("user_code");

                          // The first poll waits one full interval; for an interval of 5,
                          // pollInterval is 5000 and the first poll runs after 5 s.
                          pollHandler.postDelayed(pollRunnable, pollInterval);

                      } catch(JSONException e) {
                          Log.d("bmw", "requestDeviceCode JSONException: " + e.getMessage());
                          e.printStackTrace();
                      }
                  }
                  
                  @Override
                  public void onError(RequestError error) {
                      Log.d("bmw", "requestDeviceCode onError error: " + error.getMessage());
                  }
        });
    }

//        polls the token endpoint with the device code
        private void onCancel()    {
        // Sends the device code with the device grant type and the web client secret; each
        // response either schedules another poll or, on success, ends polling.
        HttpRequests.post("https://accounts.google.com/o/oauth2/token")
                .addHeader("Content-Type", "application/x-www-form-urlencoded")
                .addBodyParameter("client_id", "YOUR_CLIENT_ID.apps.googleusercontent.com")
                .addBodyParameter("client_secret", YouTubeClient.getWebClientSecret())
                .addBodyParameter("code", deviceCode)
                .addBodyParameter("grant_type", "http://oauth.net/grant_type/device/1.0")
                .setTag("test")
                .setPriority(RequestPriority.MEDIUM)
                .build()
                .getAsJsonObject(new JsonResponseListener() {
                    @Override
                    public void onResponse(JSONObject response) {

                    if (isAuthorizationPending(response))   { //returned until the user authorizes
                            pollHandler.postDelayed(pollRunnable, pollInterval);
                    } else if (isSlowDown(response)) {
                    // slow_down asks for a longer wait: each one adds 2 s, so 5000 ms becomes
                    // 7000, then 9000.
                    pollInterval += 2000;
                            pollHandler.postDelayed(pollRunnable, pollInterval);
                    } else  {
                        try {
                            // getString throws JSONException when a field is missing, so any other
                            // error response, or a success without refresh_token, ends in the
                            // catch below with nothing stored and no further poll.
                            String accessToken = response.getString("access_token");
                            long accessTokenExpiry = response.getLong("expires_in");
                            String tokenType = response.getString("token_type");
                            String refreshToken = response.getString("refresh_token");
                            // Drops any poll still queued so no request follows a granted token.
                            pollHandler.removeCallbacks(pollRunnable);
                            Credential credential = YouTubeClient.credentialFromToken(accessToken);
                            if (credential != null) {
                                credential.setAccessToken(accessToken);
                                credential.setExpiresInSeconds(Long.valueOf(accessTokenExpiry));
                                // Expiry is now plus seconds times 1000; expires_in 3600 gives a
                                // time 3,600,000 ms from now.
                                credential.setExpirationTimeMilliseconds(System.currentTimeMillis() + accessTokenExpiry * 1000);
                                credential.setRefreshToken(refreshToken);

                                PreferencesCredentialStore destination = new PreferencesCredentialStore(hostActivity);

                                // Stored under the same empty id as the WebView path, then
                                // showRetryDialog starts the profile request with the new token.
                                destination.store("", credential);
                                showRetryDialog(credential.getAccessToken());
                            }

                            } catch(JSONException e) {
                                e.printStackTrace();
                            } catch(IOException e) {
                            e.printStackTrace();
                                Log.d("bmw", "storeCredentials IOException e: " + e);
                            }
                    }
                }
                
                @Override
                public void onError(RequestError error) {
                    Log.d("bmw", "beginPollingGoogleAuthorizationServer onError error: " + error.getMessage());
                }
              });
  }
    
    /*
     * While the authorization has not been completed, the authorization server
     * answers with an error response that lists the "authorization_pending" string:
     * {
     * "error" : "authorization_pending"
     * }
     */
  private boolean isAuthorizationPending(JSONObject responseObject)   {
    boolean returnValue = false;
    try {
      // Success responses have no error field, so getString throws, the catch leaves the result
      // false, and onCancel moves on to the token branch.
      String errorMessage = responseObject.getString("error");
      if(errorMessage != null && errorMessage.equals("authorization_pending"))  {
            returnValue = true;
        }
      }
      catch (JSONException exception1)  {
          exception1.printStackTrace();
      }
    return returnValue;
  }
    
//    if requested too fast error
    private boolean isSlowDown(JSONObject responseObject) {
    boolean returnValue = false;
    try {
        String errorMessage = responseObject.getString("error");
        // Same rule as isAuthorizationPending: a missing error field yields false.
        if (errorMessage != null && errorMessage.equals("slow_down")) {
            returnValue = true;
        }
    } catch(JSONException exception1) {
        exception1.printStackTrace();
    }

    return returnValue;
  }
    
//    binds the broadcast for the current account with the given access token
    private void showRetryDialog(String auth_token)   {
        // Passes this activity twice, as the context and as the callback that receives the profile
        // result in onSuccess.
        YouTubeTaskManager.getInstance().startProfile(this, accountName, auth_token, this);
    }

}
