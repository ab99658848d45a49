package unnamed;

/**
 * Holds the YouTube task callback under the name that the sign-in activity and the pollers use.
 */
public class FacebookAuthHelper {

    public interface FacebookCallback extends YouTubeAsyncTask.Callback {
    }
}
