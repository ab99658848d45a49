/*
 * Lists live broadcasts of one status, one page at a time, in the background after authorizing.
 * The items, the next page token and the page info are returned in a BroadcastListResult. An I/O
 * failure returns an ErrorResponse with code 10 and the exception's message.
 */
package unnamed;

import android.content.Context;

import com.google.api.services.youtube.YouTube;
import com.google.api.services.youtube.model.LiveBroadcastListResponse;

import java.io.IOException;

public class GetBroadcastListTask extends YouTubeAsyncTask {

    private String broadcastStatus;
    private String part;
    private long maxResults;
    private String pageToken;

    protected GetBroadcastListTask(Context context, String accountName, String broadcastStatus, String part,
                                   long maxResults, String pageToken, Callback callback) {
        super(context, accountName, true, callback);

        this.broadcastStatus = broadcastStatus;
        this.part = part;
        this.maxResults = maxResults;
        this.pageToken = pageToken;
        taskName = "GetBroadcastList";
    }

    @Override
    protected DataModel doInBackground(Void... params) {
        ErrorResponse errorResponse = new ErrorResponse();

        if (!authorize(errorResponse)) {
            return errorResponse;
        }

        try {
            // part names the resource parts the API fills in. broadcastStatus filters the list,
            // maxResults caps the page size and pageToken picks the page.
            YouTube.LiveBroadcasts.List request = YouTubeClient.youTubeService.liveBroadcasts().list(part);
            request.setBroadcastStatus(broadcastStatus);
            request.setMaxResults(maxResults);
            request.setPageToken(pageToken);
            LiveBroadcastListResponse response = request.execute();

            BroadcastListResult result = new BroadcastListResult();
            result.setBroadcasts(response.getItems());
            // A null next page token means this is the last page.
            result.setNextPageToken(response.getNextPageToken());
            // The totals are copied only when the response has page info; otherwise they stay
            // unset.
            if (response.getPageInfo() != null) {
                result.setTotalResults(response.getPageInfo().getTotalResults());
                result.setResultsPerPage(response.getPageInfo().getResultsPerPage());
            }
            // Set only on this success path; every error return leaves it untouched.
            hasFullResult = true;
            return result;
        } catch (IOException e) {
            errorResponse.setErrorCode(10);
            errorResponse.setErrorMessage(e.getMessage());
            e.printStackTrace();
        }

        return errorResponse;
    }
}
