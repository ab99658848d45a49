/*
 * Fetches one live broadcast in the background after authorizing the account. A found broadcast is
 * returned inside a BroadcastStreamPair; anything else returns an ErrorResponse.
 */
package unnamed;

import android.content.Context;

import com.google.api.services.youtube.model.LiveBroadcast;

import java.io.IOException;

public class GetBroadcastInfoTask extends YouTubeAsyncTask {

    private String broadcastId;
    private String part;

    protected GetBroadcastInfoTask(Context context, String accountName, String broadcastId, String part,
                                   Callback callback) {
        super(context, accountName, false, callback);

        this.broadcastId = broadcastId;
        this.part = part;
        taskName = "GatBroadcastInfo";
    }

    @Override
    protected DataModel doInBackground(Void... params) {
        ErrorResponse errorResponse = new ErrorResponse();

        // When authorization fails, the ErrorResponse passed to authorize is returned.
        if (!authorize(errorResponse)) {
            return errorResponse;
        }

        try {
            LiveBroadcast broadcast = fetchBroadcast(broadcastId, part);
            // A null broadcast is not treated as an I/O error: the ErrorResponse comes back
            // without any code or message set here.
            if (broadcast != null) {
                BroadcastStreamPair pair = new BroadcastStreamPair();
                pair.setBroadcast(broadcast);
                hasFullResult = true;
                return pair;
            }
        } catch (IOException e) {
            // I/O failures return code 10 with the exception's message.
            errorResponse.setErrorCode(10);
            errorResponse.setErrorMessage(e.getMessage());
            e.printStackTrace();
        }

        return errorResponse;
    }
}
