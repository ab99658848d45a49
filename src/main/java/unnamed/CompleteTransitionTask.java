/*
 * Asks in the background for the broadcast with broadcastId to move to the "complete" state, and
 * always reports the outcome as an ErrorResponse.
 */
package unnamed;

import android.content.Context;

import java.io.IOException;

public class CompleteTransitionTask extends YouTubeAsyncTask {

    private String broadcastId;

    protected CompleteTransitionTask(Context context, String accountName, String broadcastId, Callback callback) {
        super(context, accountName, true, callback);

        this.broadcastId = broadcastId;
        taskName = "CompleteTransition";
    }

    @Override
    protected DataModel doInBackground(Void... params) {
        ErrorResponse errorResponse = new ErrorResponse();

        if (!authorize(errorResponse)) {
            return errorResponse;
        }

        try {
            String status = new BroadcastTransitioner().requestTransition("complete", broadcastId);
            errorResponse.setErrorMessage(status);
            // The returned status is kept as the message even on success; only the exact status
            // "success" marks a full result.
            hasFullResult = "success".equals(status);
        } catch (IOException e) {
            errorResponse.setErrorCode(10);
            errorResponse.setErrorMessage(e.getMessage());
            e.printStackTrace();
        }

        return errorResponse;
    }
}
