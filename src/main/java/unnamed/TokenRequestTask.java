/*
 * Runs a Google authorization-code token request on whatever thread executes it and keeps the
 * response for later reading. An IOException is only logged and leaves the response null.
 */
package unnamed;

import android.util.Log;

import com.google.api.client.googleapis.auth.oauth2.GoogleAuthorizationCodeTokenRequest;
import com.google.api.client.googleapis.auth.oauth2.GoogleTokenResponse;

import java.io.IOException;

/**
 * Exchanges an authorization code for tokens on the thread that runs it.
 */
public class TokenRequestTask implements Runnable {

    private GoogleAuthorizationCodeTokenRequest request;
    /**
     * The field is volatile so that a thread reading getResponse sees the value that run wrote on
     * another thread.
     */
    private volatile GoogleTokenResponse response;

    public TokenRequestTask(GoogleAuthorizationCodeTokenRequest request) {
        this.request = request;
    }

    @Override
    public void run() {
        try {
            response = request.execute();
        } catch (IOException e) {
            Log.d("bmw", "token request failed: " + e.getMessage());
        }
    }

    /**
     * This returns null until run completes successfully, and still null after a failed request.
     */
    public GoogleTokenResponse getResponse() {
        return response;
    }
}
