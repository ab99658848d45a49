package unnamed;

import com.google.api.client.auth.oauth2.BearerToken;
import com.google.api.client.auth.oauth2.Credential;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.jackson2.JacksonFactory;
import com.google.api.services.youtube.YouTube;

/**
 * The YouTube Data API service that the tasks share, built for the signed-in account's token.
 */
public class YouTubeClient {

    private static final String APPLICATION_NAME = "live-broadcast";

    /** Where the API is reached; a run may point it at another server. */
    public static String rootUrl = YouTube.DEFAULT_ROOT_URL;

    public static YouTube youTubeService;

    public static String getWebClientSecret() {
        return "YOUR_CLIENT_SECRET";
    }

    public static Credential credentialFromToken(String accessToken) {
        return new Credential(BearerToken.authorizationHeaderAccessMethod()).setAccessToken(accessToken);
    }

    static YouTube buildService(Credential credential) {
        return new YouTube.Builder(new NetHttpTransport(), JacksonFactory.getDefaultInstance(), credential)
                .setRootUrl(rootUrl)
                .setApplicationName(APPLICATION_NAME)
                .build();
    }
}
