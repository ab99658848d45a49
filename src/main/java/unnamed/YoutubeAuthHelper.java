package unnamed;

import android.content.Context;

import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;

import java.io.IOException;

/**
 * Gets OAuth tokens for a Google account of the device.
 */
public class YoutubeAuthHelper {

    /** The Facebook task callback, as the pollers that serve both services name it. */
    public interface YoutubeCallback extends FacebookGraphTask.TaskCallback {
    }

    private Context context;

    public YoutubeAuthHelper(Context context) {
        this.context = context;
    }

    /**
     * Returns a token for the scope, or null with the reason in err (4001: authentication failed, 4003: other).
     */
    public String getAccessToken(String account, String scope, CountedItem err) {
        try {
            return GoogleAuthUtil.getToken(context, account, scope);
        } catch (GoogleAuthException e) {
            err.setTotalCount(ErrorCodes.ERROR_CODE_PRIMARY);
            err.setTitle(e.getMessage());
        } catch (IOException e) {
            err.setTotalCount(ErrorCodes.ERROR_CODE_SECONDARY);
            err.setTitle(e.getMessage());
        }
        return null;
    }
}
