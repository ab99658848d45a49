/*
 * Builds Google's OAuth authorization-code flow for the profile, e-mail and YouTube scopes on the
 * first call and returns that same flow afterwards. The client secret comes from YouTubeClient.
 * Offline access asks Google for a refresh token as well.
 */
package unnamed;

import android.content.Context;

import com.google.api.client.googleapis.auth.oauth2.GoogleAuthorizationCodeFlow;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.jackson2.JacksonFactory;

import java.util.Arrays;

/**
 * The OAuth authorization-code flow of the app's Google client, made once.
 */
public class AuthFlowHolder {

    private static final String CLIENT_ID = "YOUR_CLIENT_ID.apps.googleusercontent.com";

    private static GoogleAuthorizationCodeFlow flow;

    /**
     * Synchronized so that two first calls cannot each build a flow; the context argument is not
     * used.
     */
    public static synchronized GoogleAuthorizationCodeFlow getFlow(Context context) {
        if (flow == null) {
            flow = new GoogleAuthorizationCodeFlow.Builder(new NetHttpTransport(), JacksonFactory.getDefaultInstance(),
                    CLIENT_ID, YouTubeClient.getWebClientSecret(),
                    Arrays.asList("https://www.googleapis.com/auth/userinfo.profile",
                            "https://www.googleapis.com/auth/userinfo.email",
                            "https://www.googleapis.com/auth/youtube"))
                    .setAccessType("offline")
                    .build();
        }
        return flow;
    }
}
