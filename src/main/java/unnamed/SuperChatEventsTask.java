/*
 * Fetches one page of Super Chat events for the authorized account and returns it as a
 * SuperChatBatch. doInBackground authorizes, then sends a superChatEvents list request for up to
 * 10 items, continuing from the constructor's page token when one is given. It copies the items,
 * the next token and the page info counts into the batch. API errors, I/O errors and any other
 * throwable each become an ErrorResponse.
 */
package unnamed;

import android.content.Context;

import com.google.api.client.googleapis.json.GoogleJsonResponseException;
import com.google.api.services.youtube.YouTube;
import com.google.api.services.youtube.model.SuperChatEventListResponse;

import java.io.IOException;

public class SuperChatEventsTask extends YouTubeAsyncTask {

    private String pageToken;

    protected SuperChatEventsTask(Context context,
                           String accountName,
                           String nextPageToken,
                           YouTubeAsyncTask.Callback callback) {
        super(context, accountName, false, callback);

        taskName = "GetSuperChatEventList";
        pageToken = nextPageToken;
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

        SuperChatBatch batch = new SuperChatBatch();

        try {
            YouTube.SuperChatEvents.List listRequest = YouTubeClient.youTubeService.superChatEvents().list("id,snippet");
            listRequest.setMaxResults(10L);

            // A null token requests the first page.
            if (pageToken != null) {
                listRequest.setPageToken(pageToken);
            }

            SuperChatEventListResponse eventListResponse = listRequest.execute();


            batch.setEvents(eventListResponse.getItems());
            batch.setNextPageToken(eventListResponse.getNextPageToken());
            // The offset takes the results-per-page count and the poll interval takes the
            // total-results count. A response without page info throws here and falls to the
            // Throwable handler with code 10.
            batch.setOffset(eventListResponse.getPageInfo().getResultsPerPage());
            batch.setPollInterval(eventListResponse.getPageInfo().getTotalResults());

            hasFullResult = true;

            return batch;

        } catch (GoogleJsonResponseException e1) {
            // This catch has to come before the IOException catch because
            // GoogleJsonResponseException extends IOException; API errors keep their HTTP status
            // code.
            errorResponse = new ErrorResponse();
            errorResponse.setErrorCode(e1.getStatusCode());
            errorResponse.setErrorMessage(e1.getMessage());
            e1.printStackTrace();
            return errorResponse;

        } catch (IOException e2) {
            errorResponse = new ErrorResponse();
            errorResponse.setErrorCode(10);
            errorResponse.setErrorMessage(e2.getMessage());
            e2.printStackTrace();
            return errorResponse;
        } catch (Throwable t) {
            // Catches runtime failures, such as a null service or missing page info, and reports
            // them with code 10 like I/O errors.
            errorResponse = new ErrorResponse();
            errorResponse.setErrorCode(10);
            errorResponse.setErrorMessage(t.getMessage());
            t.printStackTrace();
            return errorResponse;
        }

    }

    @Override
    protected void deliverResult(DataModel data) {
        super.deliverResult(data);
    }
}
