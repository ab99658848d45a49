/*
 * Reads a video's current concurrent viewer count after authorization and returns it as text in
 * the message field of a new ErrorResponse, with hasFullResult set.
 */
package unnamed;

import android.content.Context;

import com.google.api.services.youtube.model.Video;

public class ViewerCountTask extends YouTubeAsyncTask {

    String viewerCount;
    String videoId;

    protected ViewerCountTask(Context context,
                             String accountName,
                             String videoId,
                             YouTubeAsyncTask.Callback callback) {
        super(context, accountName, false, callback);

        this.videoId = videoId;
        taskName = "GetCurrentViewers";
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

        // Only the live streaming details part is requested. A missing video or missing details
        // returns the ErrorResponse from authorize with hasFullResult unset.
        Video videoToRetrieve = new YouTubeVideoClient().getVideo(videoId, "LiveStreamingDetails");

        if (videoToRetrieve == null || videoToRetrieve.getLiveStreamingDetails() == null) {
            return errorResponse;
        }

        if (videoToRetrieve.getLiveStreamingDetails().getConcurrentViewers() != null) {
            // The count is converted with toString; a video with no concurrent viewer count gives
            // an empty string rather than null.
            viewerCount = videoToRetrieve.getLiveStreamingDetails().getConcurrentViewers().toString();
        }
        else {
            viewerCount = "";
        }

        // The viewer count is delivered in the message field
        errorResponse = new ErrorResponse();
        errorResponse.setErrorMessage(viewerCount);

        hasFullResult = true;

        return errorResponse;
    }

    @Override
    protected void deliverResult(DataModel data) {
        super.deliverResult(data);
    }
}
