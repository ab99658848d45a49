/*
 * Runs authorization for the given account in a background task and returns the ErrorResponse
 * object that authorize was given.
 */
package unnamed;

import android.content.Context;

public class InsertCuepointsTask extends YouTubeAsyncTask {

    private String broadcastId;
    private String cueDuration;

    protected InsertCuepointsTask(Context context,
                                String accountName,
                                String broadcastId,
                                String cueDuration,
                                YouTubeAsyncTask.Callback callback) {
        super(context, accountName, false, callback);

        taskName = "InsertCuepoints";

        this.broadcastId = broadcastId;
        this.cueDuration = cueDuration;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected DataModel doInBackground(Void... params) {

        ErrorResponse errorResponse = new ErrorResponse();

        authorize(errorResponse);

        return errorResponse;
    }

    @Override
    protected void deliverResult(DataModel data) {
        super.deliverResult(data);
    }
}
