/*
 * Creates a live broadcast through BroadcastManager after authorization and returns the resulting
 * BroadcastInfo. doInBackground calls authorize, then dismissIfFinished. dismissIfFinished copies
 * the constructor's values into a BroadcastManager and calls createBroadcast. It turns API errors
 * into an ErrorResponse carrying the status code and the first error's text. Other IOException and
 * JSONException failures reach doInBackground and get code 10.
 */
package unnamed;

import android.content.Context;

import com.google.api.client.googleapis.json.GoogleJsonError;
import com.google.api.client.googleapis.json.GoogleJsonResponseException;

import java.io.IOException;

import org.json.JSONException;

public class InsertBroadcastTask extends YouTubeAsyncTask {

    String title;
    String description;
    String scheduledStartTime;
    String latencyPreference;
    boolean isAutoStart;

    protected InsertBroadcastTask(Context context,
                                String accountName,
                                String title,
                                String description,
                                String scheduledStartTime,
                                String latencyPreference,
                                boolean isAutoStart,
                                YouTubeAsyncTask.Callback callback) {
        super(context, accountName, true, callback);

        this.title = title;
        this.description = description;
        this.latencyPreference = latencyPreference;
        this.scheduledStartTime = scheduledStartTime;
        this.taskName = "InsertBroadcast";

        this.isAutoStart = isAutoStart;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected DataModel doInBackground(Void... params) {


        ErrorResponse errorResponse = new ErrorResponse();

        if (!authorize(errorResponse)) {
            return errorResponse;
        }
        else {

            try {
                // A null result from dismissIfFinished is returned as it is, with hasFullResult
                // unset.
                return dismissIfFinished();
            } catch (IOException e) {
                errorResponse.setErrorCode(10);
                errorResponse.setErrorMessage(e.getMessage());
                e.printStackTrace();
            } catch (JSONException e) {
                errorResponse.setErrorCode(10);
                errorResponse.setErrorMessage(e.getMessage());
                e.printStackTrace();
            }
        }

        return errorResponse;
    }

    @Override
    protected void deliverResult(DataModel data) {
        super.deliverResult(data);
    }

    private DataModel dismissIfFinished() throws IOException, JSONException {

        try {

            BroadcastManager bManager = new BroadcastManager();
            bManager.setTitle(title);
            bManager.setDescription(description);
            // createBroadcast receives the constructor arguments through exactly these setters,
            // and the scheduled start time is always sent empty.
            bManager.setPrivacyStatus(latencyPreference);
            bManager.setIngestionKey(scheduledStartTime);
            bManager.setStreamTitle(title);
            bManager.setScheduledStartTime("");
            bManager.setEnable360(isAutoStart);

            BroadcastInfo broadcastInfo = bManager.createBroadcast();
            // hasFullResult is set only when createBroadcast returns a non-null broadcast.
            if (broadcastInfo != null) {
                hasFullResult = true;
            }

            return broadcastInfo;

        } catch (GoogleJsonResponseException e) {

            // Reports the first error of the response with its help text
            GoogleJsonError jsonError = e.getDetails();
            String details;
            // Falls back to the exception's own message when the details hold no error entries.
            if (jsonError != null && jsonError.getErrors() != null && !jsonError.getErrors().isEmpty()) {
                GoogleJsonError.ErrorInfo err = jsonError.getErrors().get(0);
                details = err.getMessage();
                // An absent extendedHelp entry appears as null in this text, because Java string
                // concatenation writes null references that way.
                details += "\n( " + "extendedHelp: " + err.get("extendedHelp") + " )";
            } else {
                details = e.getMessage();
            }

            ErrorResponse errorResponse = new ErrorResponse();
            // Uses the code from the JSON details when present, and otherwise the HTTP status
            // code.
            errorResponse.setErrorCode(jsonError != null ? jsonError.getCode() : e.getStatusCode());
            errorResponse.setErrorMessage(details);
            e.printStackTrace();

            return errorResponse;
        }

    }
}
