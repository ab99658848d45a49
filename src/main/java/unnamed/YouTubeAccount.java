package unnamed;

/**
 * A Google account as the account list shows it: its tokens stand in the name and picture slots.
 */
public class YouTubeAccount {
    private String accessToken;
    private String refreshToken;

    public YouTubeAccount(String accessToken, String refreshToken) {
        this.accessToken = accessToken;
        this.refreshToken = refreshToken;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getRefreshToken() {
        return refreshToken;
    }
}
