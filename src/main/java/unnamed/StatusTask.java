/*
 * Looks up a broadcast's status after authorization and returns the status in the message field of
 * a new ErrorResponse, setting hasFullResult. If getBroadcastStatus throws, the throwable is only
 * logged, and the ErrorResponse that was passed to authorize is returned instead with
 * hasFullResult unset.
 */
package unnamed;

import android.content.Context;

public class StatusTask extends YouTubeAsyncTask {

    String videoId = null;
    String status = null;

    protected StatusTask(Context context,
                                  String accountName,
                                  String videoId,
                                  YouTubeAsyncTask.Callback callback) {
        super(context, accountName, false, callback);

        this.videoId = videoId;
        taskName = "GetStatus";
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

        try {

            status = getBroadcastStatus(videoId);

            // The status is delivered in the message field
            errorResponse = new ErrorResponse();
            errorResponse.setErrorMessage(status);

            hasFullResult = true;

        }
        catch (Throwable t) {
            t.printStackTrace();
        }

        return errorResponse;
    }

    @Override
    protected void deliverResult(DataModel data) {
        super.deliverResult(data);
    }
}
