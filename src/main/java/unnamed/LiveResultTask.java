/*
 * Gathers a summary of a live broadcast and returns it as a SessionData: its elapsed running time,
 * a thumbnail URL, and the video's like, dislike and view counts. doInBackground delegates to
 * fetchLiveBroadcastResult. That method authorizes, reads the broadcast snippet and formats the
 * time from the actual start to the end (or to now). It then reads the video statistics through
 * YouTubeVideoClient. I/O failures become code 10, and a throwable whose message equals
 * ErrorCodes.INVALID_INDEX_MESSAGE becomes code 11. deliverResult clears the static
 * isStreamRunning flag after passing the result on.
 */
package unnamed;

import android.content.Context;

import com.google.api.client.util.DateTime;
import com.google.api.services.youtube.model.LiveBroadcast;
import com.google.api.services.youtube.model.Video;

import java.io.IOException;
import java.math.BigInteger;

public class LiveResultTask extends YouTubeAsyncTask {

    private String broadcastId;
    private String liveChatId;
    private BigInteger viewCount;
    private BigInteger likeCount;
    private BigInteger dislikeCount;
    private String elapsedTime;
    private String broadcastTitle;

    /**
     * Shared by all instances; this class only resets it to false, in deliverResult.
     */
    public static boolean isStreamRunning = false;

    protected LiveResultTask(Context context,
                               String accountName,
                               String broadcastId,
                               String liveChatId,
                               YouTubeAsyncTask.Callback callback) {
        super(context, accountName, true, callback);

        this.broadcastId = broadcastId;
        this.liveChatId = liveChatId;
        taskName = "GetLiveResult";
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected DataModel doInBackground(Void... params) {

        ErrorResponse errorResponse = new ErrorResponse();

        try {
            return fetchLiveBroadcastResult(errorResponse);

        } catch (IOException e) {
            errorResponse.setErrorCode(10);
            errorResponse.setErrorMessage(e.getMessage());
            e.printStackTrace();
        } catch (Throwable t) {
            // Other throwables leave errorResponse as authorize left it, with no code set here.
            if (ErrorCodes.INVALID_INDEX_MESSAGE.equals(t.getMessage())) {
                errorResponse.setErrorCode(11);
                errorResponse.setErrorMessage(ErrorCodes.INVALID_INDEX_MESSAGE);
            }
            t.printStackTrace();
        }

        return errorResponse;
    }

    @Override
    protected void deliverResult(DataModel data) {
        super.deliverResult(data);

        isStreamRunning = false;
    }

    private DataModel fetchLiveBroadcastResult(ErrorResponse errorResponse) throws IOException {

        if (!authorize(errorResponse)) {
            return errorResponse;
        }

        LiveBroadcast broadcast = fetchBroadcast(broadcastId, "snippet");
        // A missing broadcast or snippet gives a null result, with hasFullResult unset.
        if ((broadcast == null) || (broadcast.getSnippet() == null)) {
            return null;
        }

        if (broadcast.getSnippet().getThumbnails() != null) {
            if (broadcast.getSnippet().getThumbnails().getStandard() != null) {
                // Holds the standard thumbnail URL, and stays null when the broadcast has no
                // standard thumbnail.
                broadcastTitle = broadcast.getSnippet().getThumbnails().getStandard().getUrl();
            }
        }

        DateTime actualStartTime = broadcast.getSnippet().getActualStartTime();

        // A finished broadcast is measured up to its actual end time; a running one is measured up
        // to the current clock.
        DateTime nowTime = broadcast.getSnippet().getActualEndTime();
        if (nowTime == null) {
            nowTime = new DateTime(System.currentTimeMillis());
        }
        // If the snippet has no actual start time, this dereferences null, and the Throwable
        // handler in doInBackground catches the resulting exception.
        long elapsedMillis = nowTime.getValue() - actualStartTime.getValue();
        long elapsedTimeInSeconds = elapsedMillis / 1000L;

        // Formatted as hh:mm:ss
        int hours = (int) (elapsedTimeInSeconds / 3600);
        // Example: 3725 seconds gives 1 hour and a remainder of 125 seconds, which is 2 minutes
        // and 5 seconds, so the text is 01:02:05. Hours are not capped, so 100 hours or more
        // prints three hour digits.
        long remainingSeconds = elapsedTimeInSeconds % 3600;
        int minutes = (int) (remainingSeconds / 60);
        int seconds = (int) (remainingSeconds % 60);

        elapsedTime = String.format("%02d:%02d:%02d", hours, minutes, seconds);


        YouTubeVideoClient vClient = new YouTubeVideoClient();
        Video video = vClient.getVideo(broadcastId, "id,statistics");
        if (video == null || video.getStatistics() == null) {
            return null;
        }

        likeCount = video.getStatistics().getLikeCount();
        dislikeCount = video.getStatistics().getDislikeCount();
        viewCount = video.getStatistics().getViewCount();


        hasFullResult = true;

        // The values go into SessionData fields as follows: dislikes as the upper bound, likes as
        // the lower bound, views as the step size, elapsed time as the next page token, and the
        // thumbnail URL as the previous page token.
        SessionData sData = new SessionData();
        sData.setSessionId(broadcastId);
        sData.setUserName(liveChatId);
        sData.setUpperBound(dislikeCount);
        sData.setLowerBound(likeCount);
        sData.setStepSize(viewCount);
        sData.setNextPageToken(elapsedTime);
        sData.setPrevPageToken(broadcastTitle);

        return sData;
    }
}
